/*
 * A WebView that loads the URL supplied by the Souko application object and, while attached to a
 * window, reloads it every five minutes. The Timer fires on its own thread, so SendenTimerTask
 * posts through a Handler to reload on the thread that created the task. It stops the timer
 * instead when Souko.IsA1Fox() returns false. A load error replaces the page with a fixed HTML
 * body.
 */
package com.welvoza.v1;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welvoza.a1.Souko;

import java.util.Timer;
import java.util.TimerTask;

public class SendenView extends WebView {

	static final String TAG = "SendenView";
	static final int interval = 1000 * 60 * 5; //5分ごとに
	private Context mContext = null;
	private Timer _timer = null;
	
	public SendenView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Only this constructor applies the settings and loads the page straight away. mContext
		// must be an Activity whose Application is a Souko.
		if( isInEditMode() == false ){
			mContext = context;
			setFocusable(true);
			getSettings().setBuiltInZoomControls(true);
			getSettings().setAppCacheEnabled(true);
			// Serves a cached copy when one exists and fetches from the network only otherwise.
			getSettings().setCacheMode(
					WebSettings.LOAD_CACHE_ELSE_NETWORK);
			setWebViewClient(new SendenWebViewClient(mContext));
			
			setUrl();
		}
	}

	public SendenView(Context context) {
		super(context);
		if( isInEditMode() == false ){
			mContext = context;
			setWebViewClient(new SendenWebViewClient(mContext));
		}
	}

	@Override
	public WebSettings getSettings() {
		return super.getSettings();
	}
	
	public void setUrl(){
		Activity act = (Activity)mContext;
		
		Souko souko = (Souko)act.getApplication();
		String url = souko.getSendenUrl();
		loadUrl(url);
	}

	private class SendenWebViewClient extends WebViewClient {

		public SendenWebViewClient(Context context){}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
		}

		@Override
		public void onPageFinished(WebView view, String url) {
		}

		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			view.loadDataWithBaseURL(null,"<html><body>あらま</body></html>","text/html","utf-8",null);
		}
	}
	
	
	//#########################################
	private void startTimer(){
		// The guard keeps a single timer. The first run waits a full interval of 300000 ms, since
		// the constructor has already loaded the page.
		if(_timer == null){
			_timer = new Timer();
			
			TimerTask timerTask = new SendenTimerTask(mContext);
			_timer.scheduleAtFixedRate(timerTask, interval, interval );
		}
	}
	
	private void endTimer(){
		if(_timer != null){
			// A cancelled Timer cannot be reused, so the field is cleared and startTimer builds a
			// new one on the next attach.
			_timer.cancel();
			_timer = null;
		}
	}

    @Override
    protected void onAttachedToWindow() {
    	
    	super.onAttachedToWindow();
    	
    	startTimer();

    }

    @Override
    protected void onDetachedFromWindow() {
    	endTimer();
    	
    	super.onDetachedFromWindow();

    }
    
	//#########################################
	
	public class SendenTimerTask extends TimerTask{
		
		/**
		 * Created on the thread that constructs the task, the UI thread when called from
		 * onAttachedToWindow, so posted work runs there.
		 */
		private Handler handler = new Handler();
		private Context context;
		
		public SendenTimerTask( Context context ) {
			this.context = context;
		}
		
		@Override
		public void run()
		{
			handler.post( new Runnable() {
				public void run(){
					if (mContext != null) {
						// getApplicationContext() is cast to Souko here, whereas setUrl casts
						// getApplication().
						Souko souko = (Souko) mContext
								.getApplicationContext();
						if ((souko != null)
								&& (souko.IsA1Fox() == false)) {
							endTimer();
							return;
						}
					}
					setUrl();
				}
			});
		}

	}

}
