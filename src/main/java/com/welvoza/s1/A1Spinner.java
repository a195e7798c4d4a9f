/*
 * Backs a spinner with an ArrayAdapter of recent strings saved as "A1Spinner_<name>_<index>" in
 * the default shared preferences. Clear or Load must run before Add, getCount or getAdapter,
 * because the adapter is created only in Clear. Load rebuilds it from up to five saved values and
 * then puts one empty entry first.
 */
package com.welvoza.s1;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ArrayAdapter;

import com.welvoza.a1.Souko;

public class A1Spinner {
	static final String TAG = "A1Spinner";

	static final int MAX_COUNT = 5;

	private String _name = "abc";
	private Context _context = null;
	private Souko _souko = null;

	private ArrayAdapter<String> _adapter = null;

	public A1Spinner(Context context, Souko souko, String name) {
		_context = context;
		_souko = souko;
		_name = name;
	}

	/**
	 * Removing before inserting keeps a single copy of each value; a null is ignored.
	 */
	public void Add(String str) {
		if (str != null) {
			// 重複時には古いほうを削除
			_adapter.remove(str);
			// 先頭に
			_adapter.insert(str, 0);
		}
	}

	public void Clear() {
		_adapter = new ArrayAdapter<String>(_context,
				android.R.layout.simple_spinner_item);
		_adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}

	public void Save() {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(_context);

		SharedPreferences.Editor prefEditor = pref.edit();

		// The empty entry is saved too, at index 0, and the next Load reads it like a missing
		// value, still ending with one empty entry at the front.
		final int num = _adapter.getCount();
		// IDの逆順で充填
		for (int i = num - 1; i >= 0; i--) {
			final String name = "A1Spinner" + "_" + _name + "_" + i;
			prefEditor.putString(name, _adapter.getItem(i));
		}

		prefEditor.commit();
	}

	public void Load() {
		Clear();
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(_context);

		// Add puts each at the front, so the last key is read first and the saved order stays.
		for (int i = MAX_COUNT - 1; i >= 0; i--) {
			final String name = "A1Spinner" + "_" + _name + "_" + i;
			final String value = pref.getString(name, "");
			// Missing keys give "", which Add moves rather than duplicates, so saved [x,y] loads
			// as ["", x, y].
			Add(value);
		}
		Add("");
	}

	public int getCount() {
		return _adapter.getCount();
	}

	public ArrayAdapter<String> getAdapter() {
		return _adapter;
	}
}
