/*
 * Runs a background job on the service's worker thread and then announces that it is done. It
 * reads the job's string extras, hands umi and url to a Kushiro built from this service and the
 * application, then broadcasts an "A1_ACTION" intent that echoes those extras. The application is
 * fetched again inside onHandleIntent, where the service is attached to it.
 */
package com.welvoza.s1;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.welvoza.a1.Souko;
import com.welvoza.p1.Kushiro;

public class A1IntentService extends IntentService {

	static final String TAG = "A1IntentS";

	private Context _context = null;
	private Souko _souko = null;

	public A1IntentService() {
		super("A1IntentService");
		Log.e(TAG, "%% A1IntentService(0)");
		_context = this;
		_souko = (Souko) this.getApplication();
	}

	public A1IntentService(String name) {
		super(name);
		Log.e(TAG, "%% A1IntentService(1) name = " + name);
		_context = this;
		_souko = (Souko) this.getApplication();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Log.e(TAG, "%% onHandleIntent()");
		String result = intent.getStringExtra("result");
		String umi = intent.getStringExtra("umi");
		String host = intent.getStringExtra("host");
		String path = intent.getStringExtra("path");
		String url = intent.getStringExtra("url");

		String JOB = intent.getStringExtra("JOB");

		// A missing "result" becomes the text "NULL", so the length log below cannot hit a null.
		if (result == null) {
			result = "NULL";
		}
		Log.d(TAG, "%% result.length()=" + result.length());
		Log.d(TAG, "%% umi=" + umi);
		Log.d(TAG, "%% host=" + host);
		Log.d(TAG, "%% path=" + path);
		Log.d(TAG, "%% url=" + url);
		Log.d(TAG, "%% JOB=" + JOB);

		_context = this;
		_souko = (Souko) this.getApplication();
		// When no application is returned, the Kushiro work is skipped, but the completion
		// broadcast below is still sent.
		if (_souko == null) {
			Log.e(TAG, "%% onHandleIntent() _souko == null");
		} else {
			Kushiro kushiro = new Kushiro(_context, _souko);
			kushiro.Fune(umi, url);
		}

		// 終わったら防波堤に知らせる
		Log.d(TAG, "%% JOB=" + JOB
				+ "終わった sendBroadcastだ");
		Intent broadcastIntent = new Intent();
		// "message" joins host and path; a null part is concatenated as the text "null".
		broadcastIntent.putExtra("message", host + path);
		broadcastIntent.putExtra("JOB", JOB);
		broadcastIntent.putExtra("umi", umi);
		broadcastIntent.putExtra("host", host);
		broadcastIntent.putExtra("path", path);
		broadcastIntent.putExtra("url", url);

		// A receiver only gets this if it registered for this exact action; A1Receiver reads these
		// extras by the same keys.
		broadcastIntent.setAction("A1_ACTION");
		getBaseContext().sendBroadcast(broadcastIntent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "%% onDestroy()");
	}
}
