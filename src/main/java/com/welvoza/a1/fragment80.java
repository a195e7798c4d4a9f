/*
 * Displays HTML held by the shared Souko object in a WebView and offers a color picker button.
 * onCreateView inflates the layout, gets MainActivity and Souko, and binds views in findViews. It
 * then calls setData, which needs both _webView and _souko to be set. The picker only logs the
 * red, green and blue parts of the chosen color; nothing else in this class reads them.
 */
package com.welvoza.a1;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.welvoza.t1.ColorPickerDialog;

public class fragment80 extends Fragment implements View.OnClickListener{

	final static String TAG="F80";

	private WebView _webView = null;
	private TextView _titleView = null;
	private MainActivity mMainActivity = null;
	private Souko _souko = null;
	private Button _shipButton = null;

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment80, null);

		Long stratTime=null;
		stratTime = System.currentTimeMillis();

		mMainActivity = (MainActivity) getActivity();
		// Fetched once per fragment instance and reused when the view is recreated.
		if (_souko == null) {
			_souko = (Souko) mMainActivity.getApplication();
		}

		findViews(rootView);

		// Runs after findViews so _webView is bound; since it is called from onCreateView, the
		// page is rebuilt each time the view is created.
		setData();

		Long endTime=null;
		endTime=System.currentTimeMillis();
		Log.v(TAG, "%% onCreateView Time:"+(endTime - stratTime)+"ms");

		return rootView;
	}

	//WebViewにdataを渡す
	protected void setData(){

		 if (_webView != null) {
			// A null base URL loads the HTML string with no base for relative references; the
			// markup comes from Souko.getF60Data.
			_webView.loadDataWithBaseURL(null
					, _souko.getF60Data(), "text/html", "utf-8",null);

		}
	}

	protected void findViews(View v){
		_webView=(WebView)v.findViewById(R.id.webViewA1);
		if (_webView == null) {
			Log.e(TAG, "%% _webView == null");
		}
		_titleView=(TextView)v.findViewById(R.id.subjectTitle);
		if (_titleView == null) {
			Log.e(TAG, "%% _titleView == null");
		}

		_shipButton = (Button) v.findViewById(R.id.sip);
		if (_shipButton == null) {
			Log.e(TAG, "%% _shipButton == null");
		}
		_shipButton.setOnClickListener(this);
		// The label is set in code, replacing whatever text the layout gives the button.
		_shipButton.setText("Color Picker");

	}


	@Override
	public void onClick(View view) {

		int id = view.getId();
		switch (id) {

		case R.id.sip: {
			doColorPick();
		}
		default: break;
		}
	}

	private void doColorPick(){
		  ColorPickerDialog cpd = new com.welvoza.t1.ColorPickerDialog(
				  getActivity(),
				  new ColorPickerDialog.OnColorChangedListener(){
				      @Override
				      public void colorChanged(int color) {

				    	  // 選択された色に分割
				    	  int R = Color.red(color);
				    	  int G = Color.green(color);
				    	  int B = Color.blue(color);

				    	  Log.d(TAG, "%% (R,G,B)=("+R+","+G+","+B+")");
				      }
				  },865000);

		  cpd.show();
	}

}
