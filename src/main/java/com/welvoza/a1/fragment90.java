/*
 * Shows a fixed remote page in a WebView. onCreateView inflates the layout, gets MainActivity and
 * the shared Souko object, and binds views in findViews. setData then loads the page only if the
 * WebView was found.
 */
package com.welvoza.a1;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

public class fragment90 extends Fragment{

	final static String TAG="F90";

	private WebView _webView = null;
	private TextView _titleView = null;
	private MainActivity mMainActivity = null;
	private Souko _souko = null;

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment90, null);

		Long stratTime=null;
		stratTime = System.currentTimeMillis();

		mMainActivity = (MainActivity) getActivity();
		if (_souko == null) {
			_souko = (Souko) mMainActivity.getApplication();
		}

		findViews(rootView);

		setData();

		Long endTime=null;
		endTime=System.currentTimeMillis();
		Log.v(TAG, "%% onCreateView Time:"+(endTime - stratTime)+"ms");

		return rootView;
	}

	//WebViewにページを読み込む
	protected void setData(){

		 // Loading is skipped when the layout has no webViewX; _titleView is looked up but never
		 // given text here.
		 if (_webView != null) {
			 _webView.loadUrl("http://tako8.ula.cc/?guid=ON");

		}
	}

	protected void findViews(View v){
		_webView=(WebView)v.findViewById(R.id.webViewX);
		if (_webView == null) {
			Log.e(TAG, "%% _webView == null");
		}

		_titleView=(TextView)v.findViewById(R.id.subjectTitle);
		if (_titleView == null) {
			Log.e(TAG, "%% _titleView == null");
		}

		// Relies on _souko already being set, which onCreateView does before it calls findViews;
		// Souko receives the whole root view.
		_souko.sendenON(v);
	}
}
