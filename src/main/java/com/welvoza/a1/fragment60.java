/*
 * Shows a list of threads through an adapter that Souko holds, and opens the tapped thread through
 * the main activity. onCreateView gets Souko, finds the list and title views, hands them to Souko
 * and clears the text Souko stores. Item clicks then ask Souko for the thread at that position.
 */
package com.welvoza.a1;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.welvoza.ch2.Ch2Dat;
import com.welvoza.v1.MmgListView;

public class fragment60 extends Fragment 
		implements MmgListView.mlvEventListener
		,TextView.OnEditorActionListener
{
	static final String TAG="F60";
	
	private MmgListView mKensakuKekka = null;
	
	private TextView mSubjectTitle = null;
	
	private MainActivity _activity = null;
	
	private Souko _souko = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
	View rootView = inflater.inflate(R.layout.fragment60, null);
 Long stratTime = System.currentTimeMillis();
 
			
		// Souko is looked up only while the field is still null.
		if (_souko == null){
			_souko = (Souko)getActivity().getApplication();
		}
		
		_activity = _souko.getMainActivity();
		
		findViews(rootView);
		
		_souko.setF60adapter(mKensakuKekka,mSubjectTitle);
		// The text stored in Souko is reset to null each time the view is created.
		_souko.setF60textMoji(null);

    Long endTime = System.currentTimeMillis();
   
     Log.v(TAG, "%% onCreateView Time:" + (endTime - stratTime) + "ms");


		
		return rootView;
	}
	
	/**
	*レイアウト内のビューを取得
	*/
	protected void findViews(View v){
		mKensakuKekka = (MmgListView)v.findViewById(R.id.kensakuKekka);
		if(mKensakuKekka==null){
			 Log.e(TAG,"%% mKensakuKekka == null");
		}
		
		mSubjectTitle = (TextView)v.findViewById(R.id.subjectTitle);
		if(mSubjectTitle==null){
			 Log.e(TAG,"%% mSubjectTitle == null");
		}
		
		// Registers this fragment so that list clicks reach onMoMoListItemClick.
		mKensakuKekka.setMlvEventListener(this);
	}
	
	@Override
	public void onEvent(View v, int eventid, int param){
		
	}

	/*
	 * リスト項目のクリック
	 */
	@Override
	public void onMoMoListItemClick(AdapterView parent, View view,int position, long id) 
	{
		_activity.Dengon("でろでろでろ～ スレ取りに行くぞ position="+position);
		
		// Listの中身のデータを取得
		_activity.setCurrentItemWithPush(5,4);
		 
		Ch2Dat dat = _souko.getItemF60(position);
	
		if (dat == null) {
			Log.v(TAG,"%% dat == null どうすべか");
		}else{
			  Log.v(TAG,"%% dat != null adapter1.getItem("+position+");");
	
			String url = dat.getUrl();
			String sub = dat.getSubject();
			
			Log.v(TAG,"%% スレ取りに行くぞ sub = "+sub + "url = " + url);
			
			// Opens the thread with both flags true, unlike the previous and next links in
			// fragment50, which pass true, false.
			_activity.setDat(dat,true,true);
		}

		
		
	}

	/*
	 *  長押し
	 */
	@Override
	public boolean onMoMoListItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Long presses are not consumed.
		return false;
	}

	@Override
	public boolean onEditorAction(TextView textView, int actionId,KeyEvent keyEvent) 
	{
		Log.e(TAG,"%% onEditorAction() actionId=[" + actionId+"]");
		return false;
	}
	
}
