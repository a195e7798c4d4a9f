/*
 * Reads a whole text file on a background thread and hands its contents to an AsyncCallback on the
 * UI thread. execute must get five strings in this order: mode, file name, directory, host and
 * board. doInBackground stores them in fields so that onPostExecute can pass them back with the
 * result. A missing or zero-length file gives an empty string, and a caught read error gives the
 * text "AsyncFileRead".
 */
package com.welvoza.w1;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

public class AsyncFileRead extends AsyncTask<String, Integer, String> {
    static final String TAG = "AsyncFileRead";
	private AsyncCallback _asyncCallback = null;
	private String _charset = "UTF-8";
	private String _mode = "";
	private String _file = "";
	private String _dir = "";
	private String _host = "";
	private String _board = "";

	/**
	 * A null or empty charset keeps the UTF-8 default; the activity argument is not stored.
	 */
	public AsyncFileRead( Activity activity , String charset ,
			AsyncCallback asyncCallback) {
		// カスタムコンストラクタ

		_asyncCallback = asyncCallback;
		if (charset == null || charset.equals("")) {
			return;
		}
		_charset = charset;
	}

	@Override
    protected String doInBackground(String... params) {

		_mode = params[0];
		_file = params[1];
		_dir = params[2];
		_host = params[3];
		_board = params[4];

		FileInputStream fis = null;
		BufferedReader reader = null;

        // Text is read in chunks of 1,048,576 chars, so a 3,000,000-char file takes three appends
        // followed by a read that returns -1.
        final int bufferSize = 1024*1024;
        char[] buffer = new char[bufferSize];

		Long stratTime = System.currentTimeMillis();

		try {
			File f = new File(_dir , _file);
			// Both early returns skip opening any stream, so the finally block finds reader and
			// fis still null.
			if( ! f.exists() ){
				return("");
			}
			if( f.length() < 1 ){
				return("");
			}

			fis = new FileInputStream( f );
			reader = new BufferedReader( new InputStreamReader(fis, _charset));
            StringBuilder sb = new StringBuilder();
            int readLength = 0;
            // The loop ends only when read reports end of stream with -1; every non-negative count
            // is appended as read.
            while( readLength != -1){
                readLength = reader.read(buffer, 0, buffer.length );
                if( readLength != -1){
                    sb.append( buffer,0,readLength);
                }
            }
			Long endTime = System.currentTimeMillis();
			Log.e( TAG , "%% read時間:" + (endTime - stratTime) + "ms " + "_charset=" + _charset + " _p2=" + _file );

			return(String.valueOf(sb));
        } catch (FileNotFoundException e) {
            Log.d( TAG , "%%  doInBackground() FileNotFoundException: = " + e.getMessage() );
        } catch (IOException e) {
				Log.d( TAG , "%%  doInBackground() IOException: = " + e.getMessage() );
		}finally {
	        if (reader != null) {
                try {
                    reader.close();
	    		} catch (IOException e) {
		    		Log.d( TAG , "%%  doInBackground(reader) IOException: = " + e.getMessage() );
    			}
	    	}
	        if (fis != null) {
                try {
                    fis.close();
	    		} catch (IOException e) {
		    		Log.d( TAG , "%%  doInBackground(fis) IOException: = " + e.getMessage() );
    			}
	    	}
		}

		// Reached only after a caught exception, so the callback receives this marker instead of
		// file text.
		return("AsyncFileRead");
	}


	@Override
    protected void onPostExecute(String result) {
		super.onPostExecute(result);

		// Runs on the UI thread after doInBackground, so the fields it set are filled here and
		// passed back in their original order.
		_asyncCallback.onPostExecute( result, _mode , _file , _dir, _host , _board );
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
