/*
 * A fragment that shows a list kept by the shared Souko application object, with a filter field,
 * sort buttons and a form for making a new post. onCreateView finds the widgets and hands the list
 * and title view to _souko. onStart restores the checked row, attaches the listeners and installs
 * a text watcher that filters the adapter and switches the screen layout. Post() opens the form,
 * the post button checks it and submits through _souko._currentIta, and onPause saves both
 * auto-complete candidate lists.
 */
package com.welvoza.a1;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvoza.ch2.Ch2Dat;
import com.welvoza.ch2.Ch2DatAdapter;
import com.welvoza.s1.A1Kouho;
import com.welvoza.v1.MmgListView;

public class fragment40 extends Fragment implements View.OnClickListener, MmgListView.mlvEventListener ,TextView.OnEditorActionListener{
	static final String TAG = "F40";
	/**
	 * Static, so every instance of this fragment shares it; it is taken from the Application in
	 * onCreateView, which requires the app's Application class to be Souko.
	 */
	private static Souko _souko = null;	
    private MmgListView listView1 = null;//掲示板リスト
    private TextView _titleView = null;//掲示板タイトル

    private View mRootView = null;
	private MainActivity mMainActivity = null;

	private EditText _edit=null;
	//掲示ボタンＧ
	private LinearLayout mTool =null;//全体

	private Button mBikioi = null;
	private Button mBshinchaku = null;
	private Button mBokini = null;
	private Button mBsuretate = null;
	//掲示ボタンＥ
	//２ちゃん書き込みＧ
	private LinearLayout _postFrame=null;
	private Button mButton = null;
	private AutoCompleteTextView mName = null;
	private AutoCompleteTextView mEmail = null;
	private EditText mTitle = null;
	private EditText mMessage = null;
	//２ちゃん書き込みＥ
    //自動補完Ｇ
	private A1Kouho _kouhoName=null;
	private A1Kouho _kouhoMail=null;
	//自動補完Ｅ
    private TextView mDenden = null;
	private TextWatcher _watcher = null; // 絞込の監視 (onStart ごとに付け替える)

	/**
	 * _souko must be set before findViews, because findViews calls _souko.sendenON. findViews must
	 * run before setF40adapter, because it fills listView1 and _titleView.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
	    // Inflate the layout for this fragment
	    View rootView = inflater.inflate(R.layout.fragment40, null);
		// Used only to log how long view creation took.
		Long stratTime=System.currentTimeMillis();
	    mRootView = rootView;
		mMainActivity = (MainActivity) getActivity();		
		if (_souko==null){
			_souko=(Souko)mMainActivity.getApplication();
			}		
			findViews(rootView);//(1)フォームの設定・・ラベル、文字色など
	
			_souko.setF40adapter(listView1, _titleView);//(2)板リストアダ－の設定(Ch2DatAdapter can)

		Long endTime=System.currentTimeMillis();
		Log.v(TAG,"%% onCreateView Time:"+(endTime-stratTime)+"ms");
		return rootView;
	}

	public void onStop() 
	{
		mMainActivity.trackStop();
		super.onStop();	
	}

	/**
	 * Runs each time the fragment becomes visible, so the checked row and the listeners are
	 * re-applied to the current views.
	 */
	public void onStart()
	{
		super.onStart();
		mMainActivity.trackStart();
		
		if (listView1==null){
				Log.e(TAG,"%% --- listView1 == null");
			}else{
			// The position comes from _souko, which onMoMoListItemClick updates, so the last
			// tapped row is checked and scrolled to again.
			int pos=_souko.getF40pos();
			listView1.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);//リストをチェックできる感じに・・・
			listView1.setMlvEventListener(this);
			listView1.setItemChecked(pos , true);//                                        リストのｘ番目をチェックする感じに・・・
			listView1.setSelection(pos);
			

			// With no current item the title shows a placeholder text and the activity title is
			// left unchanged.
			if (_souko._currentIta != null){
				if (_titleView != null){
					_titleView.setText(_souko._currentIta.getSubject()+" 板");
					}
										
					mMainActivity.setA1Title(3, 18f, ColorStateList.valueOf(Color.BLACK),_souko._currentIta.getSubject());
				}else{
					_titleView.setText("今取ってくるからねー");
					}
			
			if (_titleView != null){_titleView.setOnClickListener(this);;}
			if (mBikioi != null){mBikioi.setOnClickListener(this);}
			if (mBshinchaku != null){mBshinchaku.setOnClickListener(this);}
			if (mBokini != null){mBokini.setOnClickListener(this);}
			if (mBsuretate != null){mBsuretate.setOnClickListener(this);}
			mButton.setOnClickListener(this);
			mDenden.setOnClickListener(this);


			_edit.setOnEditorActionListener(this);			
			// The previous watcher is removed first; otherwise every onStart would add one more,
			// and each keystroke would filter and switch the layout several times.
			if (_watcher != null) _edit.removeTextChangedListener(_watcher);
			_edit.addTextChangedListener(_watcher = new TextWatcher(){

				public void afterTextChanged(Editable s) {
					
				}

				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
					
				}

				// Any non-empty text calls expandArea and empty text calls biyonArea. The text is
				// then stored through Ch2Dat and used as the adapter's filter. For example, typing
				// "a" expands the area and filters by "a", and deleting it calls biyonArea and
				// filters by "".
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					
					if (s != null){
						Log.w(TAG, "%% onTextChanged() _edit s="+s);
						if (s.length()>0) {
							expandArea();
							}else{
								biyonArea();
								}
						
						Ch2Dat.set_selectedString(s.toString());
						Ch2DatAdapter adapter=_souko.getF40adapter();
						adapter.getFilter().filter(s.toString());
					}
					
				}
				
			});		
	
		}
	}

	/**
	 * Stores the tapped position in _souko so that onStart can check the same row after the view
	 * is rebuilt.
	 */
	public void onMoMoListItemClick(AdapterView parent,View view, int position, long id){	
			Log.v(TAG, "%% onMoMoListItemClick() position=" + position);
			_souko.setF40pos(position);
			listView1.setItemChecked(position , true);//リストのｘ番目をチェックする感じに・・・
	}

	/**
	 * Returning true consumes the long click, so no other handling runs; nothing else is done with
	 * it.
	 */
	public boolean onMoMoListItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
			Log.v(TAG, "%% onMoMoListItemLongClick() position=" + position);

			return true;
	}
	
		/**
		 * Each lookup logs an error when the view is missing and then carries on to the next one.
		 */
		protected void findViews(View v){
			// 各種ウィジェットの参照を取得
			if (v == null){
				Log.e(TAG,"%% rootView == null");
				}else {
		
		    listView1 = (MmgListView)v.findViewById(R.id.listView1);
		    if (listView1 == null){
						Log.e(TAG,"%% listView1 == null");
					}
		
		    _titleView = (TextView)v.findViewById(R.id.f40Itatitle);
				if (_titleView == null){
						Log.e(TAG,"%% _titleView == null");
				}
		
				//掲示用ボタンのインスタンス------------
			mBikioi = (Button)v.findViewById(R.id.ikioi);
					if (mBikioi == null){
							Log.e(TAG,"%% mBikioi == null");
					}
		
			mBshinchaku = (Button)v.findViewById(R.id.shinchaku);
					if (mBshinchaku == null){
							Log.e(TAG,"%% mBshinchaku == null");
						}
		
			mBsuretate = (Button)v.findViewById(R.id.suretate);
					if (mBsuretate == null){
							Log.e(TAG,"%% mBsuretate == null");
						}
					
			mBokini = (Button)v.findViewById(R.id.okini);
					if (mBokini == null){
							Log.e(TAG,"%% mBokini == null");
						}
			// Called with the root view, so this needs _souko to be set already.
			_souko.sendenON(v);
			//-----ここまで掲示板用ボタンのインスタンス
			//掲示ボタンのレイアウト
			mTool = (LinearLayout)v.findViewById(R.id.f40bottom);
					if (mTool == null){
							Log.e(TAG,"%% mTool == null");
					}
			//２ちゃんねる用書き込みです。G
			//１．書き込み画面のレイアウトを認識
	        _postFrame = (LinearLayout)v.findViewById(R.id.postFrame);
	        if (_postFrame == null){
						Log.e(TAG,"%% _postFrame == null");
					}

			mButton = (Button) v.findViewById(R.id.post);
					if (mButton == null){
							Log.e(TAG,"%% mButton == null");
						}
	        
			mName = (AutoCompleteTextView) v.findViewById(R.id.name);
			if (mName == null){Log.e(TAG,"%% mName == null");}

			mEmail = (AutoCompleteTextView) v.findViewById(R.id.email);
			if (mEmail == null){Log.e(TAG,"%% mEmail == null");}

	        mTitle = (EditText) v.findViewById(R.id.title);
			if (mTitle == null){Log.e(TAG,"%% mTitle == null");}

	        mMessage = (EditText) v.findViewById(R.id.message);
			if (mMessage == null){Log.e(TAG,"%% mMessage == null");}
			//２ちゃんねる用書き込みです。E

		        //名前・メールアドレス用の自動補完機能[G]
	    	// Kept apart from page 4's lists: under the same names, the page saved last would
	    	// overwrite the other's candidates.
	    	if (_kouhoName==null){ _kouhoName=new A1Kouho(mMainActivity,"name40");}
	    	// An empty name list is seeded with these four entries; once it holds any entry,
	    	// nothing is added here.
	    	if (_kouhoName.size()<1){
				_kouhoName.Add("#2chTripKey");
				_kouhoName.Add("fusianasan");
				_kouhoName.Add("!ninja!nanja");
				_kouhoName.Add("tasukeruyo");
	    		}
	    	if (_kouhoMail==null){ _kouhoMail=new A1Kouho(mMainActivity,"email40");}
	    	// In the same way, an empty mail list gets a single default entry.
	    	if (_kouhoMail.size()<1){
									_kouhoMail.Add("sage");
									}
		        //名前・メールアドレス用の自動補完機能E]
				mDenden = (TextView)v.findViewById(R.id.denden);
				if (mDenden == null){
						Log.e(TAG,"mDenden == null");
					}
				_edit = (EditText)v.findViewById(R.id.editText1);
				if (_edit == null){
							Log.e(TAG,"%% _edit == null");
						}
	
		}
}
	
		/**
		 * Event 2 reloads the current item through the activity unless busyItaLoad reports true.
		 * Event 3 is only logged, and any other event id is ignored.
		 */
		public void onEvent(View v,int eventid,int param) { 
			switch(eventid){
			case 2://EVENT_DOWN
					Log.v(TAG, "%% EVENT_DOWN 引っぱって更新を作るぞー");
					if (_souko.busyItaLoad(mMainActivity)==false) {
							mMainActivity.setIta(_souko._currentIta,false);
							}
					break;
			case 3://EVENT_UP
					Log.v(TAG, "%% onEvent() EVENT_UP");
					break;
			}
		}


	/**
	 * Saves both candidate lists, including the name and email added by the post button.
	 */
	public void onPause(){
		super.onPause();
		_kouhoName.Save();//変更の保存
		_kouhoMail.Save();//変更の保存
	}

	/**
	 * Dispatches on the id of the tapped view; ids not listed here do nothing.
	 */
	public void onClick(View v){
		switch(v.getId()){
		case R.id.shinchaku:
			_souko.sortF40New(listView1);
			break;
		case R.id.okini:
			Log.v(TAG, "%% ● onClick() okini");
			// Goes through the static Souko.itaOkini with the current item.
			Souko.itaOkini.AddKakunin(mMainActivity, _souko._currentIta);
			
			
			break;
		case R.id.denden:
			mDenden.setVisibility(View.GONE);
			break;
		case R.id.suretate:
			Log.v(TAG, "%% ● onClick() suretate");
			Post();
			break;
		case R.id.ikioi:
			_souko.sortF40Ikioi(listView1);
			break;
		case R.id.f40Itatitle:
			Log.v(TAG, "%% ● onClick() f40title");
			mMainActivity.Dengon("いつもの並び順　お気に入りは上に出したい");
			// Clearing the filter text fires the watcher, which calls biyonArea and filters by "",
			// so the whole list is back before sortF40No runs.
			_edit.setText("");
			_souko.sortF40No(listView1);
			break;
		case R.id.post:
			Log.e(TAG, "%% onClick() post Button");


			final String name=String.valueOf(mName.getText());
			final String email=String.valueOf(mEmail.getText());
			final String title= String.valueOf(mTitle.getText());
			final String message= String.valueOf(mMessage.getText());
			// An empty title or message shows a notice and leaves the switch without posting. Name
			// and email may be empty.
			if (title.length()<1){
				mMainActivity.Dengon("タイトルが入力されてないぞ");
				break;
			}
			if (message.length()<1){
				mMainActivity.Dengon("本文が入力されてないぞ");	
				break;
			}

			// These are added before posting, so the next time Post() builds its adapters the
			// entries appear as suggestions.
			_kouhoName.Add(name);
			_kouhoMail.Add(email);
			// The keyboard is closed before NewPost runs, and post mode is turned off only after
			// NewPost returns.
			biyonArea();
			_souko._currentIta.NewPost(name, email, title, message);
			_souko.setPostMode(false, _postFrame, mTool);
			break;
		}
	}

	/**
	 * Hides the keyboard using the message field's window token, shows the action bar and calls
	 * sendenON on the root view. It is used both by the watcher when the text is empty and by the
	 * post button.
	 */
	private void biyonArea(){
		Log.e(TAG, "%% biyonArea() ");

		InputMethodManager imm = (InputMethodManager) mMainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mMessage.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		mMainActivity.ActionBarShow();
		_souko.sendenON(mRootView);
	}
	/**
	 * The counterpart of biyonArea: it hides the action bar and calls sendenOFF while filter text
	 * is present.
	 */
	private void expandArea(){
		mMainActivity.ActionBarHide();
		_souko.sendenOFF(mRootView);
	}

	/**
	 * Does nothing while _souko has no current item. Otherwise it turns post mode on and makes the
	 * form visible.
	 */
	private void Post(){
			//スレ立て関連
		if (_souko._currentIta!=null){
			_souko.setDendenTV(mDenden);
			_souko.setPostMode(true, _postFrame, mTool);
		    
		    // Adapters are rebuilt on every call from the current candidate lists. A threshold of
		    // 1 shows suggestions after one typed character, and the focus listener opens the
		    // drop-down as soon as the field gains focus.
		    ArrayAdapter<String> adapterName = new ArrayAdapter<String>(mMainActivity,R.layout.combo_name, _kouhoName.getList());			
				mName.setAdapter(adapterName);
				mName.setThreshold(1);
				mName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if(hasFocus) {mName.showDropDown(); }
						}
					});
		
			ArrayAdapter<String> adapterEmail = new ArrayAdapter<String>(mMainActivity,R.layout.combo_name, _kouhoMail.getList());
		    mEmail.setAdapter(adapterEmail);
		    mEmail.setThreshold(1);
		    mEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		    	@Override
			    public void onFocusChange(View v, boolean hasFocus) {
			    	if(hasFocus) {mEmail.showDropDown(); }
			    	}
			    });
    	   _postFrame.setVisibility(View.VISIBLE);
	

    	   //途中の本文があればそのまま残し、カーソルを末尾に置く
    	   String message= String.valueOf(mMessage.getText());
    	   // Setting the same text again and then selecting its length puts the cursor at the end;
    	   // for "abc" the selection is 3.
    	   mMessage.setText(message);
    	   mMessage.setSelection(message.length());
    	   // The message field is made focusable both by key and by touch, so it can be edited
    	   // straight away.
    	   mMessage.setFocusable(true); 
    	   mMessage.setFocusableInTouchMode(true); 
		}		
	}

	/**
	 * Returning false leaves the action to the default editor handling.
	 */
	@Override
	public boolean onEditorAction(TextView textView, int actionId,
			KeyEvent keyEvent) {
		// キーイベントはログに出すだけで処理はしない
		if (keyEvent != null){
			Log.v(TAG, "%% onEditorAction() keyEvent = "+keyEvent.toString());
		}
		return false;
	}

}
