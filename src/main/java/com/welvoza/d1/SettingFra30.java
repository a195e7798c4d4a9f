package com.welvoza.d1;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.welvoza.a1.R;
import com.welvoza.a1.Souko;

/**説明用の webView 
 */

public class SettingFra30  extends Fragment implements  View.OnClickListener {
	static final String TAG = "S30";
	private WebView _webView = null;
	private Activity _activity = null;
	private Souko _souko = null;
	
	private Button mButton1;
	private Button mButton2;
	private Button mButton3;

	/**Fragmentが生成されたときに呼ばれる
	*/
	@Override
	public View onCreateView(LayoutInflater inflater, 
						ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.setting30, null);
		Long stratTime = System.currentTimeMillis();

		_activity = getActivity();

		if(null == _souko)
		{
			_souko = (Souko)_activity.getApplication();
		}

		findViews(rootView);
		setData();

		//Viewの設定 
		TextView textView = (TextView)rootView.findViewById(R.id.section_label);
		if(null != textView)
		{
			textView.setText(getString(R.string.title_setting3));
		}

		Long endTime = System.currentTimeMillis();
		Log.v(TAG,"%% onCreateView Time:" + (endTime - stratTime) + "ms");
		return rootView;
	}
	/**データーをセットする
	 */
    protected void setData()
    {
		if(null != _webView)
		{
			// Fixed page; button3 calls this again to load it anew.
			_webView.loadUrl("http://www.docs-site.example/setsumei.html");
		}
    }

	/**View 群をさがす
 	Viewへのイベント関連付け
	*/
    protected void findViews(View v)
    {
		_webView = (WebView)v.findViewById(R.id.webViewX);
		if(_webView == null)
		{
			Log.e(TAG,"%% _webView == null");
		}
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// another app. That way the pages build the history that button1 and button2 step through.
		_webView.setWebViewClient(new WebViewClient());
		
		mButton1 = (Button) v.findViewById(R.id.button1);
		if(mButton1 == null)
		{
			Log.e(TAG,"%% mButton1 == null");
		}
        
		mButton2 = (Button) v.findViewById(R.id.button2);
		if(mButton2 == null)
		{
			Log.e(TAG,"%% mButton2 == null");
		}
        
		mButton3 = (Button) v.findViewById(R.id.button3);
		if(mButton3 == null)
		{
			Log.e(TAG,"%% mButton3 == null");
		}
        
        mButton1.setOnClickListener(this);
        mButton2.setOnClickListener(this);
        mButton3.setOnClickListener(this);
	}
	//クリックイベントリナー
	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
		    case R.id.button1:
		      Log.v(TAG,"%% onClick() button1");
		      // At either end of the history, button1 and button2 do nothing.
		      if (_webView.canGoBack()) 
		      {
		        _webView.goBack();
		      }
		      break;
		    case R.id.button2:
			  Log.v(TAG,"%% onClick() button2");
		      if (_webView.canGoForward()) 
		      {
		        _webView.goForward();
		      }
		      break;
		    case R.id.button3:
			  Log.v(TAG,"%% onClick() button3");
		      setData();
		    break;
			default:
				Log.v(TAG,"%% onClick() button?????");
			break;
		}
	}
}
