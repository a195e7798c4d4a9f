/*
 * Shows a list whose data lives in the shared Souko application object, and lets the user refresh
 * it from the web or open one of its entries. onCreateView inflates the layout, gets MainActivity
 * and Souko, wires the button and list in findViews, then hands the list to Souko so it can attach
 * its adapter. The button asks MainActivity to fetch a remote ranking page. Tapping a row reads
 * that row's text from Souko and passes it to MainActivity's keyword search.
 */
package com.welvoza.a1;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;


public class fragment70 extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener{

	final static String TAG="F70";

	// Viewとの結び付き
	private Button mKensakuButton = null;
	private ListView mKensakuKekka = null;

	private MainActivity mMainActivity = null;
	private Souko _souko = null;

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment70, null);

		Long stratTime=null;
		stratTime = System.currentTimeMillis();

		mMainActivity = (MainActivity) getActivity();
		// _souko is fetched once per fragment instance and reused when the view is recreated; the
		// cast needs the app's Application class to be Souko.
		if (_souko == null) {
			_souko = (Souko) mMainActivity.getApplication();
		}

		findViews(rootView);
		// Must come after findViews, because mKensakuKekka is only set there.
		_souko.setF70adapter(mMainActivity,mKensakuKekka);

		Long endTime=null;
		endTime=System.currentTimeMillis();
		Log.v(TAG, "%% onCreateView Time:"+(endTime - stratTime)+"ms");

		return rootView;
	}

	protected void findViews(View v){
		mKensakuButton = (Button) v.findViewById(R.id.kensakuButton);
		if (mKensakuButton == null) {
			Log.e(TAG, "%% mKensakuButton == null");
		}

		mKensakuKekka = (ListView) v.findViewById(R.id.listView1);
		if (mKensakuKekka == null) {
			Log.e(TAG, "%% mKensakuKekka == null");
		}

		mKensakuButton.setOnClickListener(this);
		mKensakuKekka.setOnItemClickListener(this);
	}

	@Override
	public void onStop() {
		mMainActivity.trackStop();
		super.onStop();
	}

	@Override
	public void onStart() {
		super.onStart();
		// trackStart runs after super.onStart, mirrored by trackStop running before super.onStop.
		mMainActivity.trackStart();
	}

	@Override
	public void onClick(View view) {

		int id = view.getId();
		switch (id) {

		case  R.id.kensakuButton: {

			Log.e(TAG, "%% onClick() kensakuButton ");

			String host="searchranking.yahoo.co.jp";
			String path="/rt_burst_ranking/";
			mMainActivity.Dengon("yahooに聞いてみよう");
			// The title, message, host, path and the last three arguments all go to
			// MainActivity.getWeb unchanged; how they are used is decided there.
			mMainActivity.getWeb("注目の言葉 TOP10", "yahooに問い合わせ中\nあるかな?",
					host,path,
					"kotobaTop10", "kotobaTop10.dat", "all");

		}
		default: break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long l) {
		mMainActivity.Dengon("でろでろでろ～ スレ取りに行くぞ position="+position);
		// position is the tapped row index, used to look up the matching entry in Souko's list
		// data.
		String moji=_souko.getItemF70(position);
		mMainActivity.findKeywordFromBekkanko(moji);
	}


}
