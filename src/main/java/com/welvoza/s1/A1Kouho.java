/*
 * Keeps a most-recent-first list of strings under a name, persisted in the default shared
 * preferences as keys "A1Kouho_<name>_<index>". The constructor loads up to five saved entries,
 * Add moves a string to the front, and Save writes the list back, so callers add and then save.
 */
package com.welvoza.s1;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

public class A1Kouho {
	static final String TAG = "A1Kouho";

	static final int MAX_COUNT = 5;

	private Context _context = null;

	private String _name = "A1";

	private List<String> _List = null;

	public A1Kouho(Context context, String name) {
		_context = context;
		_name = name;

		Load();
	}

	public List<String> getList() {
		return _List;
	}

	public void Clear() {
		_List = new ArrayList<String>();
	}

	public void Save() {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(_context);

		SharedPreferences.Editor prefEditor = pref.edit();

		// Every entry is written, even past MAX_COUNT, but Load reads back only indices 0 to 4.
		final int num = _List.size();
		// IDの逆順で充填
		for (int i = num - 1; i >= 0; i--) {
			final String name = "A1Kouho" + "_" + _name + "_" + i;
			prefEditor.putString(name, _List.get(i));
		}

		prefEditor.commit();
	}

	public void Load() {
		Clear();
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(_context);

		for (int i = MAX_COUNT - 1; i >= 0; i--) {
			final String name = "A1Kouho" + "_" + _name + "_" + i;
			final String value = pref.getString(name, "");
			// Each Add goes to the front, so reading from the last key keeps the stored order
			// a,b,c. Missing keys read as "" and are skipped.
			if (!value.equals("")) Add(value);
		}
	}

	/**
	 * A null string is ignored; an equal entry is removed first, so adding "b" to [a,b,c] gives
	 * [b,a,c].
	 */
	public void Add(String str) {
		if (str != null) {
			// 重複時には古いほうを削除して先頭に
			_List.remove(str);
			_List.add(0, str);
		}
	}

	public int size() {
		return _List.size();
	}
}
