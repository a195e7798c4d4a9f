/*
 * Keeps a newest-first log of at most DENDEN lines in static fields shared by every instance, and
 * shows it in whichever TextView was set last. postFromBG needs the constructor to have created
 * the Handler first. It queues post on the thread that built that Handler; post then prepends the
 * message, trims the log and refreshes the view.
 */
package com.welvoza.v1;

import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;

public class DenDen
{
	static final String TAG = "DenDen";
	static final int DENDEN = 16;
	private static TextView _tv = null;
	private static String _den = "";
	private static Handler _handler = null;

	public DenDen()
	{
		Log.v(TAG, "%% - DenDen()");
		// A no-argument Handler binds to the calling thread's Looper, so postFromBG later runs
		// post on the thread that constructed this object.
		_handler = new Handler();

	}
	
	public void postFromBG(final String mes)
	{
		if( _handler == null ){
			Log.e(TAG, "%% - postFromBG()"+" _handler == null");
		} else {
			_handler.post(new Runnable(){
				public void run()
				{
					post(mes);
				}
			});
		}
	}
	
	public void post(String mes)
	{
		Log.e(TAG, "%% post()"+" "+mes);
		addDenden( mes );
		if( _tv != null ){
			_tv.setText(_den);
			_tv.setVisibility(TextView.VISIBLE);
		} else {
			Log.e(TAG, "%% post()"+" "+"_tv == null"+" mes="+mes);
		}
	}
	
	private void addDenden(String mes)
	{
		// The message is prepended and the log then trimmed. With 17 lines, only the first 16 (the
		// newest) are kept, each rebuilt with a trailing newline.
		_den = mes + "\n" + _den;
		String[] lines = _den.split("\n");
		if( lines.length > DENDEN ){
			_den = "";
			for( int i=0; i<DENDEN; i++){
				_den += lines[i]+"\n";
			}
		}
	}
	
	public void setTextView(TextView tv)
	{
		
		if( tv == null ){
			Log.w(TAG, "%% setTextView(null) ");
		} else {
			Log.w(TAG, "%% setTextView(new) ");
		}
		_tv = tv;
		if( _tv != null ){
			_tv.setTextColor(Color.BLACK);
		}
	}
	
}
