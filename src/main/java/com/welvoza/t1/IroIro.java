/*
 * Holds a foreground and a background color for a name, stored as ints under "IroIro_<name>_Four"
 * and "IroIro_<name>_Back" in the default shared preferences. The constructor's colors are
 * defaults that Load replaces with saved values when present. Each setter saves both colors at
 * once, so a change persists without a separate Save call.
 */
package com.welvoza.t1;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.Log;

public class IroIro {

	static final String TAG = "IroIro";

	Context _context = null;
	String _name = "";
	int _colorFour = Color.WHITE;
	int _colorBack = Color.BLACK;

	public IroIro(Context context, String name, int colorFour, int colorBack) {
		Log.e(TAG, "%% ■ IroIro() name=" + name +
				" F=" + colorFour + " B=" + colorBack);

		_context = context;
		_name = name;

		_colorFour = colorFour;
		_colorBack = colorBack;

		Load();
	}

	public void Save() {
		Log.d(TAG, "%% ■ Save() name=" + _name +
				" F=" + _colorFour + " B=" + _colorBack);

		final SharedPreferences pref =
				PreferenceManager.getDefaultSharedPreferences(_context);
		final SharedPreferences.Editor prefEditor = pref.edit();

		final String foreKey = "IroIro" + "_" + _name + "_" + "Four";
		final String backKey = "IroIro" + "_" + _name + "_" + "Back";

		prefEditor.putInt(foreKey, _colorFour);
		prefEditor.putInt(backKey, _colorBack);

		// commit writes synchronously before returning.
		prefEditor.commit();
	}

	public void Load() {
		Log.d(TAG, "%% ■ Load() name=" + _name +
				" F=" + _colorFour + " B=" + _colorBack);

		final SharedPreferences pref =
				PreferenceManager.getDefaultSharedPreferences(_context);

		final String foreKey = "IroIro" + "_" + _name + "_" + "Four";
		final String backKey = "IroIro" + "_" + _name + "_" + "Back";

		// A key never saved yields the current field, so constructor defaults stay; built with
		// Color.RED and nothing stored, the foreground stays RED.
		_colorFour = pref.getInt(foreKey, _colorFour);
		_colorBack = pref.getInt(backKey, _colorBack);
	}

	public int getColorFour() {
		return _colorFour;
	}

	public int getColorBack() {
		return _colorBack;
	}

	public void setColorFour(int c) {
		Log.d(TAG, "%% ■ setColorFour() name=" + _name +
				" 前=" + _colorFour + " 後=" + c);
		_colorFour = c;

		Save();
	}

	public void setColorBack(int c) {
		Log.d(TAG, "%% ■ setColorBack() name=" + _name +
				" 前=" + _colorBack + " 後=" + c);
		_colorBack = c;

		Save();
	}
}
