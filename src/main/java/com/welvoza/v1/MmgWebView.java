/*
 * A WebView that turns presses, taps and clicked links into numeric mwvEventListener events or
 * calls on the hosting MainActivity. Touches go from onTouch into a GestureDetector, whose
 * callbacks send 777 on a show-press and 555 on a single tap. MmgWebViewClient intercepts every
 * navigation. It sends 333 with the number after the in-app link prefix, routes URLs recognised by
 * Is2chThre and Is2chIta to the activity, and opens everything else in an external app. The client
 * casts its context to MainActivity, so the view must be created from that activity.
 */
package com.welvoza.v1;

import android.content.Context;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welvoza.a1.MainActivity;
import com.welvoza.ch2.Ch2Dat;

public class MmgWebView extends WebView
  implements View.OnTouchListener, GestureDetector.OnGestureListener
{
	
	//#######v1定数
			
	static final String TAG = "WebView";
	private static Context mContext = null;

	private GestureDetector _gestureDetector;
	private mwvEventListener _mwvEventListener = null;

	
	
//#################################################################	
	
	public interface mwvEventListener
	{
		void onMwvEvent(View view, int event, int param);
	}
	
//############################################################
		
	public MmgWebView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		if( isInEditMode() == false ){

			mContext = context;
			setWebViewClient(new MmgWebViewClient( mContext ));
		}
		// These settings turn off caching and delete the WebView cache databases, so every load
		// comes from the network.
		WebSettings settings = getSettings();
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		clearCache(true);
		settings.setAppCacheEnabled(false);
		mContext.deleteDatabase("webview.db");
		mContext.deleteDatabase("webviewCache.db");
		// The view takes no focus; touches arrive through the onTouch listener set below.
		setFocusable(false);
		setFocusableInTouchMode(false);
		setOnTouchListener(this);
		_gestureDetector = new GestureDetector(mContext, this);
	}
	
	public MmgWebView(Context context)
	{
		// Unlike the two-argument constructor, this one sets no touch listener, gesture detector
		// or cache settings.
		super(context);
		if( isInEditMode() == false ){
			mContext = context;
			setWebViewClient(new MmgWebViewClient( mContext ));
		}
	}
	
//##################################################################
	
	@Override
	public boolean onTouch(View view, MotionEvent event){
		int action = event.getAction();
		float x = event.getX();
		float y = event.getY();
		long downTime = event.getDownTime();
		long eventTime = event.getEventTime();
		float pressure = event.getPressure();
		// Feeds the detector before normal handling, so gesture callbacks fire alongside ordinary
		// scrolling and link clicks. The result of super.onTouchEvent decides whether the touch is
		// consumed.
		_gestureDetector.onTouchEvent(event);
		
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent event)
	{
		return false;
	}
	
	@Override
	public void onShowPress(MotionEvent event)
	{ //ロングプレスするほど押し続けなくても反応する
		if( _mwvEventListener != null ){
			_mwvEventListener.onMwvEvent( this, 777, 0 );
		}
	}

	@Override
	public boolean onSingleTapUp(MotionEvent event)
	{
		if( _mwvEventListener != null ){
			// Unlike the 777 event, this one is sent with a null view.
			_mwvEventListener.onMwvEvent( null, 555, 2 );
		}
		
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// TODO: 未実装
		return false;
	}

	@Override
	public void onLongPress(MotionEvent event)
	{
		// TODO: 未実装
		
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		// TODO: 未実装
		return false;
	}

	public void setMwvEventListener( mwvEventListener listener ){
		_mwvEventListener = listener;
	}
	
	
	
	private class MmgWebViewClient extends WebViewClient {

		Context mContext = null;
		static final String TAG = "WebClient";
		
		public MmgWebViewClient(){}
		public MmgWebViewClient( Context context)
		{
			mContext = context;
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url){
			if(url.startsWith("a1fox://WelvoZa/")){
				
				String resNo = url.replace("a1fox://WelvoZa/","");
				View mview = (View)view.getParent();

				if( _mwvEventListener != null ){
					_mwvEventListener.onMwvEvent( view, 333, Integer.parseInt(resNo) );
				}
				
			} else if(url.startsWith("a1fox://2chDatOchi/")){

				((MainActivity) mContext).setDatOchi(url, true);
					
			} else if( !Is2chThre( url ).equals("")){
				
				Log.d(TAG, "%% ●Is2chThre() url = "+url);
				
				((MainActivity)mContext).setDat( url, true);

			} else if( !Is2chIta( url ).equals("")){
				
				Log.d(TAG, "%% ●Is2chIta() url = "+url);
				
				((MainActivity)mContext).setCurrentItem( 3 );
				((MainActivity)mContext).setIta( "まだ板名わかんない～" , url, true );
				
			} else {
				
				// Any other URL stops loading and goes to ACTION_VIEW. If no app can handle it,
				// the activity's Dengon shows a message instead.
				view.stopLoading();
				
				Log.d(TAG, "%% ブラウザ起動だ url = "+url);
				
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				try {
					mContext.startActivity(i);
				} catch (ActivityNotFoundException e) {
					((MainActivity)mContext).Dengon("このリンクを開けるアプリがないよ");
				}
				
			}
			// Returning true for every URL means the WebView never navigates by itself; each load
			// goes through one of the branches above.
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon){

			super.onPageStarted(view, url, favicon);
			
		}

		@Override
		public void onPageFinished(WebView view, String url){

			super.onPageFinished(view, url);
			
			// After each page load, reports the current scroll position again as an unchanged
			// scroll.
			MmgWebView.this.onScrollChanged(MmgWebView.this.getScrollX(), 
					MmgWebView.this.getScrollY(), 
					MmgWebView.this.getScrollX(),
					MmgWebView.this.getScrollY()
					);
			
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl){
			Log.d(TAG, "%% ●onReceivedError() failingUrl = "+failingUrl);
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

	}
	
	/**
	 * Runs three regexes through Ch2Dat.extractMatchString: one for the host, one for the first
	 * path segment and one for a numeric segment that runs to the end. It returns the path-segment
	 * match only when neither the host match nor the segment match equals "are" and the numeric
	 * match does equal "are"; in every other case it returns an empty string.
	 */
	public static String Is2chIta( String url ){
		String ita = "";
		
		String ser = Ch2Dat.extractMatchString("^http\\:\\/\\/([a-zA-Z0-9]+)\\.(2ch\\.net|bbspink\\.com)\\/",url);
		       ita = Ch2Dat.extractMatchString("\\/([a-zA-Z0-9]+)\\/",url);
		String key =  Ch2Dat.extractMatchString("\\/([0-9]+)\\/.*$",url);
		
		if(ser.equals("are")) ita = "";
		else if(ita.equals("are")) ita = "";
		else if(key.equals("are") == false ) ita = "";
		
		return ita;
	}

	/**
	 * Returns the numeric match only when none of the host, read.cgi board and numeric matches
	 * equals "are"; otherwise it returns an empty string. shouldOverrideUrlLoading treats a
	 * non-empty result as a link to pass to setDat.
	 */
	public static String Is2chThre( String url )
	{
		Log.d(TAG, "%% Is2chThre() url = ["+url+"]");
		
		String ita = ""; String key = "";
		
		String ser = Ch2Dat.extractMatchString("^http\\:\\/\\/([a-zA-Z0-9]+)\\.(2ch\\.net|bbspink\\.com)\\/",url);
		       ita = Ch2Dat.extractMatchString("\\/test\\/read\\.cgi\\/([a-zA-Z0-9]+)\\/",url);
		       key = Ch2Dat.extractMatchString("\\/([0-9]+)\\/.*$",url);
		
		if(ser.equals("are")) key = "";
		else if(ita.equals("are")) key = "";
		else if(key.equals("are")) key = "";
		
		return key;
	}
}
