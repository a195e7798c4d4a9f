/*
 * Writes a string to a file on a background thread and reports completion to an AsyncCallback.
 * execute takes five strings: two values that are only passed back, then directory, file name and
 * content. The append flag chosen in the constructor decides whether the file is extended or
 * replaced. Success yields "end" and a caught I/O failure yields "AsyncFileWrite", and either one
 * goes to onPostExecute along with the five strings.
 */
package com.welvoza.w1;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class AsyncFileWrite extends AsyncTask<String, Integer, String> {
    static final String TAG = "AsyncFileWrite";
	private AsyncCallback _asyncCallback = null;
	private Activity _activity = null;
	private String _charset = "UTF-8";
	private boolean _append = false;

	private String _empty1 = "";
	private String _dir = "";
	private String _file = "";
	private String _empty2 = "";
	private String _content = "";

	public AsyncFileWrite(Activity activity , boolean append , String charset ,
		AsyncCallback asyncCallback) {
		// カスタムコンストラクタ

		_asyncCallback = asyncCallback;
		_activity = activity;
		_append = append;
		// A null or empty charset keeps UTF-8.
		if (charset == null || charset.equals("")) {
			return;
		}
		_charset = charset;
	}

	@Override
    protected String doInBackground(String... params) {

		_empty1 = params[0];
		_dir = params[1];
		_file = params[2];
		_empty2 = params[3];
		_content = params[4];

		BufferedWriter writer = null;
		Long stratTime = System.currentTimeMillis();
		
		try {
			File f = new File(_dir,_file);
			// With _append false an existing file is truncated; a missing directory makes this
			// throw FileNotFoundException, which is caught below.
			FileOutputStream fos = new FileOutputStream(f,_append);

			OutputStreamWriter out = new OutputStreamWriter(fos, _charset);
			writer = new BufferedWriter(out);
			writer.write(_content);
			// flush pushes the buffered characters to the file before the result "end" is
			// returned; closing the writer in finally also closes the streams it wraps.
			writer.flush();
			Long endTime = System.currentTimeMillis();
			Log.e( TAG , "%% write 時間:" + (endTime - stratTime) + "ms " + "_charset=" + _charset + " _p3=" + _file );

			return("end");

        } catch (FileNotFoundException e) {
            Log.d( TAG , "%%  doInBackground() FileNotFoundException: = " + e.getMessage() );
        } catch (IOException e) {
				Log.d( TAG , "%%  doInBackground() IOException: = " + e.getMessage() );
		}finally {
	        if (writer != null) {
                try {
                    writer.close();
	    		} catch (IOException e) {
		    	}
    		}
		}
		return("AsyncFileWrite");
	}

	@Override
    protected void onPostExecute(String result) {
		super.onPostExecute(result);

		// The arguments follow the order of the params, so the written content arrives in the last
		// slot.
		_asyncCallback.onPostExecute( result , _empty1 , _dir , _file , _empty2 , _content );
	}

	@Override
    protected void onPreExecute() {
		super.onPreExecute();

		_asyncCallback.onPreExecute();
	}

	@Override
    protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);

		_asyncCallback.onProgressUpdate( values[0] );
	}

	@Override
    protected void onCancelled() {
		super.onCancelled();
	}
}
