/*
 * Shows the responses of the current thread in a list and lets the user filter them, move to the
 * previous or next thread, and write a post. The shared application object Souko owns the list
 * adapter, the current thread and the info bar. onCreateView looks up the views and hands them to
 * Souko, onStart attaches the click, scroll and text listeners, and onPause saves the name and
 * email candidate lists. The filter box, the post form and the adapter's reply event move the
 * screen between two modes through expandArea and biyonArea: an expanded mode with the action bar
 * and toolbar hidden, and the normal mode.
 */
package com.welvoza.a1;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welvoza.ch2.Ch2Dat;
import com.welvoza.ch2.Ch2Res;
import com.welvoza.ch2.Ch2ResAdapter;
import com.welvoza.ch2.DatOkiniHelper;
import com.welvoza.s1.A1Kouho;

/**
 * The fragment is its own listener for list scrolling, button clicks, response adapter events and
 * editor actions, so a single onClick switch handles every toolbar and form button.
 */
public class fragment50 extends Fragment 
	implements OnScrollListener
	, OnClickListener
	, Ch2ResAdapter.resAdapterListener
	, TextView.OnEditorActionListener 
	{
	static final String TAG="F50";
	
	/**
	 * Set from Souko in onCreateView; the filter in onTextChanged asks Souko for the adapter again
	 * instead of reading this field.
	 */
	private Ch2ResAdapter _adapter = null;
	private ListView listView1 = null;
	private TextView _titleView = null; // スレタイ
	private EditText _edit = null; // 絞込用Edittext
	
	private LinearLayout _postFrame = null; // 書き込み用ツール類
	private Button mButton = null;
	private Button mInfo = null;
	private AutoCompleteTextView mName = null;
	private AutoCompleteTextView mEmail = null;
	private EditText mMessage = null;
	private LinearLayout mNewTool0 = null;
	private Button mNewTool1 = null;
	private Button mNewTool2 = null;
	private Button mNewTool3 = null;
	private Button mNewTool4 = null;
	private Button mNewTool5 = null;
	private Button mNewTool6 = null;
	/**
	 * mB1 and mB2 are looked up in findViews and their clicks go through onClick; all three are
	 * passed to Souko as the info bar.
	 */
	private TextView mB1 = null;
	private TextView mB2 = null;
	private TextView mB3 = null;
	private A1Kouho _kouhoName = null; // Name欄の候補リスト
	private A1Kouho _kouhoMail = null; // email欄の候補リスト
	private TextWatcher _watcher = null; // 絞込の監視 (onStart ごとに付け替える)
	
	/**
	 * Links that open the previous and next thread through goA and goZ.
	 */
	private TextView _goA = null;
	private TextView _goZ = null;
	
	private TextView mDenden = null;
	
	private View mRootView = null;
	private MainActivity mMainActivity = null;
	/**
	 * Application-wide store, the same object fragment60 uses; it holds the current thread, the
	 * adapter and the post mode.
	 */
	private Souko _souko = null;
	
	/**
	 * Scroll container for the response popup; tapping the popup text clears it and hides this
	 * container.
	 */
	private ScrollView _resPopScroll = null;
	private TextView _resPop = null; // res Popの表示

	/* 
	 * fragment50 - <<dat View>> スレの中身を見るフラグメント
	 */
		@Override
		public View onCreateView(LayoutInflater inflater , ViewGroup container, Bundle savedInstanceState)
		{
			View rootView = inflater.inflate(R.layout.fragment50, null);

			 // Start time for the duration logged at the end of onCreateView.
			 Long stratTime = System.currentTimeMillis();
			
			
			
			// 記憶変数
			mRootView = rootView;
			mMainActivity = (MainActivity)this.getActivity();
			// The application is looked up only while _souko is still null, so a recreated view
			// keeps the same reference.
			if (_souko == null){
				_souko = (Souko)mMainActivity.getApplication();
			}
			
			// Layoutのfind
			findViews(rootView);
			
			// findViews must run before these calls, because they pass the view fields it assigns.
			_souko.setF50infoBar(mB1, mB2, mB3);
			
			// Souko builds or reuses the adapter for listView1; when it returns null, no listener
			// is set and this fragment gets no reply or image events.
			_adapter = _souko.setF50adapter(mMainActivity,listView1,_titleView);
			
			if (_adapter != null){
				_adapter.setResAdapterListener(this);
			}
			
			// Refreshes the thread title; most toolbar buttons in onClick repeat this call.
			_souko.showSubjectF50();
			
			 Long endTime = System.currentTimeMillis();
		   
		     Log.v(TAG, "%% onCreateView Time:" + (endTime - stratTime) + "ms");
		     return rootView;
		}

		/**
		 *　読み込み追加
		 */
		private void goNext(){
			// More responses are requested only when busyDatLoad reports that no thread load is
			// running; otherwise nothing happens.
			if (!_souko.busyDatLoad(mMainActivity)) {
				mMainActivity.Dengon("続き取りに行きまーす");
				_souko.getMoreDat();
			}
		}

		/*
		 *
		 * おまけ情報の追加
		 */
		private void addInfo(){
			
		  Log.v(TAG,"%% addInfo() ");
		  
 		// Does nothing if findViews did not find the message box.
 		if (mMessage != null){
				// 情報追加
			String androidVersion;
			
			// Maps the API level to a release name, e.g. 19 gives 4.4; a level with no case here,
			// such as 5 or 20, gives ?.?.
			switch	(android.os.Build.VERSION.SDK_INT){
				case 4 : androidVersion = "1.6";
				break;
				case 7 : androidVersion = "2.1";
				break;
				case 8 : androidVersion = "2.2";
				break;
				case 9 : androidVersion = "2.3";
				break;
				case 10: androidVersion = "2.3.3";
				break;
				case 11: androidVersion = "3.0";
				break;
				case 12: androidVersion = "3.1";
				break;
				case 13: androidVersion = "3.2";
				break;
				case 14: androidVersion = "4.0";
				break;
				case 15: androidVersion = "4.0.3";
				break;
				case 16: androidVersion = "4.1";
				break;
				case 17: androidVersion = "4.2";
				break;
				case 18: androidVersion = "4.3";
				break;
				case 19: androidVersion = "4.4";
				break;
				
				default: androidVersion = "?.?";
				break;
			}
			
			// Keeps the text typed so far, then appends two newlines, the app name and version,
			// the maker, the model and the API level, e.g. ending in android-19(4.4) and a space.
			CharSequence cs = mMessage.getText();
			String mes = "";
			mes = mes + cs;
			mes = mes + "\n\n";
			String appName = mMainActivity.getString(R.string.app_name);
			mes = mes + appName + "(" + _souko.versionName+ ")";
			
			mes = mes + android.os.Build.MANUFACTURER + " ";
			mes = mes + "(" + android.os.Build.MODEL + ") ";
			mes = mes + "android-" + android.os.Build.VERSION.SDK_INT + 
						"(" + androidVersion +")" + " ";
			mMessage.setText(mes);
 		}
		}
		@Override
		public void onClick(View view) {
			// クリックされたボタン
			int id = view.getId();
			
			
			// A view with no parent is ignored before any button is handled.
			View parent = (View)view.getParent();
			if (parent == null){
				Log.e(TAG,"%% onClick() parent == null");
				return;
			}
			
			switch (id){
			case R.id.post:
				Log.e(TAG,"%% onClick() post Button");
				// Posting needs a current thread; without one the button does nothing and the form
				// stays open.
				if (_souko.getCurrentDat() != null){
					// 書き込みを行う >> サーバーへのPOST実行
					
					// 情報を取得
					String name = String.valueOf(mName.getText());
					String email = String.valueOf(mEmail.getText());
					String message = String.valueOf(mMessage.getText());
					
					
					Log.e(TAG,"%% onClick() post Button name=" + name);
					
					// 候補リストに追加
					_kouhoName.Add(name);
					// Name and email are stored as candidates before sending, so Post lists them
					// in the drop-downs the next time it opens the form.
					_kouhoMail.Add(email);
					
					message = message + "\n";
					// 後片付け
					
					biyonArea();
					
					// By this point the keyboard and normal layout have been restored; the post is
					// sent next, and then Souko leaves post mode, given the form and toolbar
					// views.
					_souko.getCurrentDat().Post(name, email, message);
					_souko.setPostMode(false,_postFrame,mNewTool0);
				}
			break;
			case R.id.denden:
				Log.w(TAG,"%% onClick() denden");
				mDenden.setVisibility(View.GONE);
			break;
			
			case R.id.textViewB1:
				Log.w(TAG,"%% onClick() B1");
				
				Ch2Dat dat = _souko.getCurrentDat();
				
				// Without a current thread, a B1 tap only switches pages with
				// setCurrentItemWithPush(4, 2).
				if (dat == null){
					mMainActivity.setCurrentItemWithPush(4, 2);
					break;
				}
				// 板名取得
				String itaUrl = _souko.getCurrentDat().getBrdUrl();
				String itaName = _souko.getItaName(itaUrl);
				Log.w(TAG,"%% ●onItemClick nam1e = " + itaName );

				// The board is opened only when no board load is running; otherwise the tap is
				// ignored.
				if(!_souko.busyItaLoad(mMainActivity)){
					mMainActivity.setCurrentItemWithPush(4,3);
					mMainActivity.setIta(itaName, itaUrl,true);
				}
			break;
			case R.id.textViewB2:
				Log.w(TAG,"%% onClick() B2");
			break;
			case R.id.goA:
				Log.w(TAG,"%% onClick() goA");
				// The reading position is saved before another thread opens, as it also is before
				// reloads and the jump to the last row.
				_souko.saveF50Kokomade();
				goA();
			break;
			case R.id.goZ:
				Log.w(TAG,"%% onClick() goZ");
				_souko.saveF50Kokomade();
				goZ();
			break;
			case R.id.resPop2:
				// INVISIBLE hides the popup but keeps its space in the layout.
				_resPop.setText("");
				_resPopScroll.setVisibility(View.INVISIBLE);
			break;
			case R.id.button1: // 上へ
				listView1.setSelection(0);
				_souko.showSubjectF50();
			break;
			case R.id.button2: //　最新取得
				_souko.showSubjectF50();
				_souko.saveF50Kokomade();
					// Reloads the whole thread, unlike button3, which fetches more only when no
					// load is running.
					_souko.getAllDat();
			break;
			case R.id.button3:// 続き取得
				_souko.showSubjectF50();
				_souko.saveF50Kokomade();
		
					goNext();

			break;
			case R.id.button4: // 書き込み
				Log.w(TAG,"%% onClick() t3");
				// resno 0 opens the form and keeps the draft text; replies from the adapter pass a
				// response number instead.
				Post(0);

			break;
			case R.id.button5: // お気に入り
				Log.w(TAG,"%% お気に入り登録");
				
				// 再表示
				_souko.showSubjectF50();

				// お気に入り登録
				Souko.datOkini.AddKakunin(mMainActivity,_souko.getCurrentDat());
			break;
			case R.id.button6: // 下へ
				// count minus one is the last row, e.g. with 120 rows index 119 is selected.
				listView1.setSelection((listView1.getCount())-1);
				_souko.showSubjectF50();
				_souko.saveF50Kokomade();
			break;
			case R.id.info:// おまけ情報を追加
				Log.w(TAG,"%% onClick() info");
				addInfo(); // おまけ情報の追加
			break;
			}
			
			
		}
	
		
		/**
		 *  < A UPの処理 > 前のスレを開く
		 */
		private void goA(){
			// Stays empty when no thread is open.
			String url = "";
			
			if (_souko.getCurrentDat() != null) {
				url = _souko.getCurrentDat().getUrl();
			}
			// 取り合ず、前のスレを出そう
			DatOkiniHelper helper = new DatOkiniHelper(mMainActivity,_souko);

			Ch2Dat dat = helper.getPrevDat(url);
			// The helper is closed right after the one lookup, so it is not kept between taps.
			helper.close();
			
			if(dat != null){
				// Opens the found thread through the activity with flags true, false; fragment60
				// passes true, true.
				mMainActivity.setDat(dat, true, false);
			}else{
				mMainActivity.Dengon("その前はもうないんだ");
			}
			
		}

		/**
		 *  < A Zの処理 > 次のスレを開く
		 */
		private void goZ(){
			String url = "";
			
			if (_souko.getCurrentDat() != null) {
				url = _souko.getCurrentDat().getUrl();
			}

			// Same steps as goA, but asks for the following thread.
			DatOkiniHelper helper = new DatOkiniHelper(mMainActivity,_souko);

			// 取り合ず、次のスレを出そう
			Ch2Dat dat = helper.getNextDat(url);
			helper.close();
			if(dat != null){
				mMainActivity.setDat(dat, true, false);
			}else{
				mMainActivity.Dengon("その次はもうないんだ");
			}
			
		}
		
	@Override
	public void onStop(){
		// Tracking stops before the super call, the reverse of onStart, which starts it after
		// super.
		mMainActivity.trackStop(); // トラッキング終了
		super.onStop();
	}	
		
		@Override
		public void onStart(){
			super.onStart();
			
			mMainActivity.trackStart(); // トラッキング開始

			// Without the list, every listener below is skipped, including the filter watcher.
			if (listView1 == null){
				
				Log.e(TAG,"%% --- listView1 == null");
				return;
			}
			
	        listView1.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	        // In single-choice mode, marks row 1 as checked.
	        listView1.setItemChecked(1, true);
	        listView1.setOnScrollListener(this);

			mButton.setOnClickListener(this);
			
			// おまけ情報追加ボタン
			mInfo.setOnClickListener(this);
	
			// The toolbar background is set to black each time the fragment starts.
			mNewTool0.setBackgroundColor(Color.BLACK);
			mNewTool1.setOnClickListener(this);
			mNewTool2.setOnClickListener(this);
			mNewTool3.setOnClickListener(this);
			mNewTool4.setOnClickListener(this);
			mNewTool5.setOnClickListener(this);
			mNewTool6.setOnClickListener(this);
			
			mDenden.setOnClickListener(this);
			
			_goA.setOnClickListener(this);
			_goZ.setOnClickListener(this);
			
			mB1.setOnClickListener(this);
			mB2.setOnClickListener(this);
			
			_resPopScroll.setOnClickListener(this);
			_resPop.setOnClickListener(this);
			
				
			// 絞込用エディットボックス
			_edit.setOnEditorActionListener(this);
			// The old watcher is removed first; onStart can run many times for one view, and each
			// run would otherwise add another watcher that filters the list again.
			if (_watcher != null) _edit.removeTextChangedListener(_watcher);
			_edit.addTextChangedListener(_watcher = new TextWatcher() {
				
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,int after) {
						   
					}          
					@Override       
						public void onTextChanged(CharSequence s, int start, int before, int count) 
					{           
						if (s != null){
							Log.w(TAG,"%% onTextChanged() _edit s="+s);
							// テキストの異動がある場合
							if (s.length() > 0){
								// アクションバー、IME, ツールバーを隠す
								expandArea();
							}else{
								// アクションバー、IME, ツールバーを戻す
								biyonArea();
							}

							// The filter text is stored through a static call on Ch2Res before
							// filtering.
							Ch2Res.set_selectedString(s.toString());
							// The adapter is fetched from Souko on every change instead of from
							// _adapter.
							Ch2ResAdapter adapter = _souko.getF50adapter();
							Filter filter = adapter.getFilter();
							// Android filters run asynchronously, so the list updates after this
							// call returns.
							filter.filter(s.toString()); // 実際のフィルタ処理
						}
					}          
	                       
					@Override       
						public void afterTextChanged(Editable s) {     
						}       
				});
		}
		
			
		// アクションバー、IME, ツールバーを元に戻す
		private void biyonArea(){
			Log.e(TAG,"%% biyonArea() ");
			InputMethodManager imm = (InputMethodManager)
				this.mMainActivity.getSystemService(this.mMainActivity.INPUT_METHOD_SERVICE);
		    	imm.hideSoftInputFromWindow(mMessage.getWindowToken(), 
		    			InputMethodManager.HIDE_NOT_ALWAYS);
		    	

		    	// アクションバーを元で表示
		    	mMainActivity.ActionBarShow();
		    	
		    	_souko.sendenON(mRootView); // 隠し電電を復活
		    	// Brings back the toolbar that expandArea made invisible.
		    	mNewTool0.setVisibility(View.VISIBLE);
		}
	
		// アクションバー、ツールバーを隠して表示領域を広げる
		private void expandArea(){
			// アクションバーを隠す
			mMainActivity.ActionBarHide();
			_souko.sendenOFF(mRootView);// 電電を表示させないようにする
			// INVISIBLE keeps the toolbar's space; biyonArea sets it back to VISIBLE.
			mNewTool0.setVisibility(View.INVISIBLE);
		}
		
		// スレに書き込みをする
		private void Post(int resno){

			
			// The form opens only when a thread is current.
			if (_souko.getCurrentDat() != null){
				// 名前欄
				ArrayAdapter<String> adapterName = new ArrayAdapter<String>(mMainActivity,R.layout.combo_name, _kouhoName.getList());
				mName.setAdapter(adapterName);  // コンボボックスにアレイアタプターをセット
	        	// Threshold 1 shows suggestions after one typed character; the focus listener
	        	// shows them even when the field is empty.
	        	mName.setThreshold(1);
	        	
	        	// フォーカスが当たった場合、コンボ候補を表示
	        	mName.setOnFocusChangeListener(new OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus){
							mName.showDropDown();
						}
					}
	        	});
	        	
				// メール欄
	        	ArrayAdapter<String> adapterEmail = new ArrayAdapter<String>(mMainActivity,R.layout.combo_name, _kouhoMail.getList());
				mEmail.setAdapter(adapterEmail);  // コンボボックスにアレイアダプターをセット
	        	mEmail.setThreshold(1);
	        	
	        	// フォーカスが当たった場合、コンボ候補を表示
	        	mEmail.setOnFocusChangeListener(new OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus){
							mEmail.showDropDown();
						}
						
					}
	        	});
				
				_souko.setDendenTV(mDenden);
				_souko.setPostMode(true,_postFrame,mNewTool0);
				
				// The layout is expanded before the form is made visible.
				expandArea();
				_postFrame.setVisibility(View.VISIBLE);
				
				String message = String.valueOf(mMessage.getText());
				// A reply replaces any draft, e.g. resno 12 gives >>12 and a newline, and the
				// cursor goes after it at offset 5.
				if (resno > 0){
					message = ">>"+resno+"\n";
				}
				
	
				mMessage.setText(message);
				mMessage.setSelection(message.length()); // カーソル移動
				mMessage.setFocusable(true);
				mMessage.setFocusableInTouchMode(true);
			}

		}
		
		
		/**
		*レイアウト内のビューを取得
		*/
		protected void findViews(View v){
			// Each lookup logs a missing view and carries on, so later uses of that field get
			// null.
			_postFrame = (LinearLayout)v.findViewById(R.id.postFrame);
			if (_postFrame == null){
				Log.e(TAG,"F50%% _postFrame == null");
			}
			
			_resPopScroll = (ScrollView)v.findViewById(R.id.resPopScroll2);
			if (_resPopScroll == null){
				Log.e(TAG,"%% _resPopScroll == null");
			}
			
			_resPop = (TextView)v.findViewById(R.id.resPop2);
			if (_resPop == null){
				Log.e(TAG,"%% _resPop == null");
			}
			
			mButton = (Button)v.findViewById(R.id.post);
			if (mButton == null){
				Log.e(TAG,"%% mButton == null");
			}
			
			mInfo = (Button)v.findViewById(R.id.info);
			if (mInfo == null){
				Log.e(TAG,"%% mInfo == null");
			}
			
			_edit = (EditText)v.findViewById(R.id.editText1);
			if (_edit == null){
				Log.e(TAG,"%% _edit == null");
			}
			
			mName = (AutoCompleteTextView)v.findViewById(R.id.name);
		
			if (mName == null){
				Log.e(TAG,"%% mName == null");
			}
			
			// 名前欄記録オブジェクトの初期化
			if (_kouhoName == null){
				_kouhoName = new A1Kouho(mMainActivity,"name");
			}
			
			// 名前欄初期データの追加
			if (_kouhoName.size() < 1) {
				_kouhoName.Add("#2chA1fox");
				_kouhoName.Add("fusianasan");
				_kouhoName.Add("!ninja!nanja");
				_kouhoName.Add("tasukeruyo");
			}

			
			mEmail  = (AutoCompleteTextView)v.findViewById(R.id.email);
			if (mEmail == null){
				Log.e(TAG,"%% mEmail == null");
			}

			// メール欄記録オブジェクトの初期化
			if (_kouhoMail == null){
				_kouhoMail = new A1Kouho(mMainActivity,"email");
			}
			
			// メール欄初期データの追加
			if (_kouhoMail.size() < 1) {
				_kouhoMail.Add("sage");
			}


			
			mMessage = (EditText)v.findViewById(R.id.message);
			if (mMessage == null){
				Log.e(TAG,"%% mMessage == null");
			}
			// The message box is also handed to Souko.
			_souko.setF50PostTV(mMessage);

	
			listView1 = (ListView)v.findViewById(R.id.listView1);
			if(listView1==null){
				Log.e(TAG,"%% listView1 == null");
			}
			
			_titleView = (TextView)v.findViewById(R.id.subjectTitle);
			if(_titleView==null){
				 Log.e(TAG,"_titleView == null");
			}
			
			mNewTool0 = (LinearLayout)v.findViewById(R.id.NTool);
			if (mNewTool0 == null){
				Log.e(TAG,"mNewTool0 == null");
			}
			
			mNewTool1 = (Button)v.findViewById(R.id.button1);
			if (mNewTool1 == null){
				Log.e(TAG,"mNewTool1 == null");
			}
			
			mNewTool2 = (Button)v.findViewById(R.id.button2);
			if (mNewTool2 == null){
				Log.e(TAG,"mNewTool2 == null");
			}
			
			mNewTool3 = (Button)v.findViewById(R.id.button3);
			if (mNewTool3 == null){
				Log.e(TAG,"mNewTool3 == null");
			}
			
			mNewTool4 = (Button)v.findViewById(R.id.button4);
			if (mNewTool4 == null){
				Log.e(TAG,"mNewTool4 == null");
			}
			
			mNewTool5 = (Button)v.findViewById(R.id.button5);
			if (mNewTool5 == null){
				Log.e(TAG,"mNewTool5 == null");
			}
			
			mNewTool6 = (Button)v.findViewById(R.id.button6);
			if (mNewTool6 == null){
				Log.e(TAG,"mNewTool6 == null");
			}
			
			_goA = (TextView)v.findViewById(R.id.goA);
			if (_goA == null){
				Log.e(TAG,"_goA == null");
			}
			
			_goZ = (TextView)v.findViewById(R.id.goZ);
			if (_goZ == null){
				Log.e(TAG,"_goZ == null");
			}
			
			
			
			// 隠しツール
			 _souko.sendenON(v);
			 
			mDenden = (TextView)v.findViewById(R.id.denden);
			if (mDenden == null){
				Log.e(TAG,"mDenden == null");
			}
	
			mB1 = (TextView)v.findViewById(R.id.textViewB1);
			if (mB1 == null){
				Log.e(TAG,"mB1 == null");
			}
			
			mB2 = (TextView)v.findViewById(R.id.textViewB2);
			if (mB2 == null){
				Log.e(TAG,"mB2 == null");
			}
		}
		
		/**
		 * <<状態ステート>>
		 */
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) { }
		

		/**
		 * <<リストビューがスクロールされた>>
		 */
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) { }
		
	
		
		@Override
		public void onActivityCreated(Bundle savedInstanceState) 
		{
			super.onActivityCreated(savedInstanceState);
		}
	
		@Override
		public void onPause(){
			super.onPause();
			// Both candidate lists are saved each time the fragment pauses, keeping the entries
			// that posts added.
			_kouhoName.Save();	// 名前欄データの保存
			_kouhoMail.Save();	// メール欄データの保存
		}
		
		/**
		 *  レスのアダプタからのイベント
		 */
	@Override
	public void onResAdapterEvent(int eventid, Ch2Res res,
			int pos, View v, ListView parent) 
	{
		Log.v(TAG,"%% onResAdapterEvent() pos = " + pos); 
		// A negative pos from the adapter means a reply, and the number of res opens the form;
		// otherwise res and pos go to the image viewer.
		if (pos < 0){
			// 書き込みモード
			Post(res.getNoI());
		}else{
			// 画像表示
			mMainActivity.startGazou(res, pos);
		}
	}


	@Override
	public boolean onEditorAction(TextView textView,
			int actionId, KeyEvent keyEvent) {
		if (keyEvent != null){
			Log.v(TAG,"%% onEditorAction() keyEvent = " + keyEvent.toString());
		}
		// Returning false leaves the action to the editor's default handling.
		return false;
	}
}
