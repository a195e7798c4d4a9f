/*
 * Reacts to completion broadcasts by their "JOB" extra. "魚釣り" hands umi to Kushiro.Kikou, and
 * "書き込み" and "P2Login" show a toast and ask Souko for more data. "setPage" parses umi and host as
 * two integers for the main activity. The activity is reached through the application object, so
 * Souko must already hold a MainActivity.
 */
package com.welvoza.s1;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.welvoza.a1.MainActivity;
import com.welvoza.a1.Souko;
import com.welvoza.p1.Kushiro;

public class A1Receiver extends BroadcastReceiver {

	static final String TAG = "A1Receiver";
	private MainActivity _activity = null;
	private Souko _souko = null;

	@Override
	public void onReceive(Context context, Intent intent) {

		// まず Intent から Extras を取り出します
		Bundle extras = intent.getExtras();
		// Extrasからキーを指定して値を取得
		String sText = extras.getString("message");
		String sJOB = extras.getString("JOB");
		String sUMI = extras.getString("umi");
		String sHOST = extras.getString("host");
		String sPATH = extras.getString("path");
		String sURL = extras.getString("url");

		// The receiver is registered by MainActivity; its context may be the activity's base context.
		_activity = ((Souko) context.getApplicationContext()).getMainActivity();
		_souko = (Souko) _activity.getApplication();
		if (_souko == null) {
			Log.e(TAG, "%% ■ onReceive() _souko == null");
			return;
		}

		// A null JOB and "板のロード" fall through with no action, while unknown jobs are only logged.
		if (sJOB == null) {

		} else if (sJOB.equals("板のロード")) {
			// 何もしない
		} else if (sJOB.equals("魚釣り")) {
			Log.w(TAG, "%% ■ onReceive(魚釣り) = " + sJOB + " " + sText);
			Kushiro kushiro = new Kushiro(_activity, _souko);
			kushiro.Kikou(sJOB, sUMI);

		} else if (sJOB.equals("書き込み")) {
			Log.w(TAG, "%% ■ onReceive(書き込み) = " + sJOB + " " + sText);
			Toast.makeText(_activity, "書き込みました", Toast.LENGTH_LONG).show();
			_souko.clearF50PostTV();
			_souko.getMoreDat();
		} else if (sJOB.equals("P2Login")) {
			Log.w(TAG, "%% ■ onReceive(P2Login) = " + sJOB + " " + sText);
			Toast.makeText(_activity, "P2 にLoginしました", Toast.LENGTH_LONG)
					.show();
			_souko.getMoreDat();
		} else if (sJOB.equals("setPage")) {
			// Here umi and host carry numbers, not names; a non-numeric value makes parseInt throw
			// NumberFormatException.
			Log.e(TAG, "%% ■ onReceive(setPage) = " + sUMI + " " + sHOST);
			// 強制ページ制定の受付
			_activity.setCurrentItemWithPush(Integer.parseInt(sUMI), Integer
					.parseInt(sHOST));
		} else {
			Log.w(TAG, "%% ■ onReceive() " + sText);
		}
	}
}
