/*
 * Settings page that lists the words held by NGWord and lets the user edit them. An ArrayAdapter
 * over NGWord.getList feeds the ListView. Pressing Enter or the keyboard action in the text field
 * adds the typed word. A long press plays an animation on the row and removes its word when the
 * animation ends. The clear button empties the list and rebuilds the adapter, and NGWord.Save runs
 * in onStop after any of these edits.
 */
package com.welvoza.d1;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welvoza.a1.R;
import com.welvoza.a1.Souko;
import com.welvoza.session.NGWord;

import java.util.List;

public class SettingFra50 extends Fragment
	implements
		View.OnClickListener,
		TextWatcher,
    	TextView.OnEditorActionListener,
    	AdapterView.OnItemLongClickListener
{
	static final String TAG = "S50";
	/**
	 * The animation of the last long press; each long press loads its own, so its end listener
	 * stays with its row.
	 */
	private static Animation _anim1 = null;
	private Activity _activity = null;
	private Souko _souko = null;
	//-------------------------------------------------
	private EditText _newNgWord = null;
	private ListView _listView = null;
	private Button _clear = null;
	//-------------------------------------------------
	private ArrayAdapter<String> _adapter = null;
	//=================================================
	public SettingFra50() {
		// Empty constructor required for fragment subclasses
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.setting50, null);
		Long stratTime = System.currentTimeMillis();
		_activity = getActivity();
		// The application object is fetched once per instance, so a recreated view keeps the same
		// Souko.
		if( _souko==null ) _souko = (Souko)_activity.getApplication();
		//---------------------------------------------
		findViews( rootView );
		// findViews must come first, since setData sets the adapter on the _listView that
		// findViews assigns.
		setData();
		//---------------------------------------------
		TextView textView = (TextView) rootView.findViewById(R.id.section_label);
		if(textView!=null) textView.setText( this.getString(R.string.title_setting5) );
		//---------------------------------------------
		Long endTime = System.currentTimeMillis();
		Log.e(TAG, "%% onCreateView Time:"+(endTime-stratTime)+"ms");
		return rootView;
	}
	protected void setData(){
		List<String> list = NGWord.getList();
		_adapter = new ArrayAdapter<String>(
				getActivity(), 
				android.R.layout.simple_expandable_list_item_1,
				list);
		// setData runs on each view creation, so the list shown always comes from a fresh
		// NGWord.getList call.
		_listView.setAdapter( _adapter );
	}
	protected void findViews(View v){
		_newNgWord = (EditText)v.findViewById( R.id.editText );
		if( _newNgWord == null )	Log.e(TAG, "%% _newNgWord == null" );
		_newNgWord.addTextChangedListener(this);
		_newNgWord.setOnEditorActionListener(this);
		//-----------------------------------
		_listView = (ListView)v.findViewById(R.id.list);
		if( _listView == null )	Log.e(TAG, "%% _listView == null" );
		_listView.setOnItemLongClickListener(this);
		//-----------------------------------
		_clear = (Button)v.findViewById( R.id.clear );
		if( _clear == null )	Log.e(TAG, "%% _clear == null" );
		_clear.setOnClickListener(this);
	}
	//==================================================
	//	事象ごとの処理
	//==================================================
	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch( id ){
		case R.id.clear:
			Log.v(TAG, "%% onClick() _clear" );
			NGWord.Clear();
			List<String> list = NGWord.getList();
			// After Clear, a new adapter is built from a fresh getList call instead of reusing the
			// old one, and later adds and long-press removals notify this new adapter through
			// _adapter.
			_adapter = new ArrayAdapter<String>(
					getActivity(), 
					android.R.layout.simple_expandable_list_item_1,
					list);
			_listView.setAdapter( _adapter );
			_adapter.notifyDataSetChanged();
			break;
        default:
            break;
		}
	}
	//-----------------------------------------
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		Log.v(TAG, "%% onEditorAction() actionId="+actionId );
		// A null event comes from an editor action such as Done with no key event. A non-null
		// event adds a word only for the Enter key, so other keys that reach here are ignored.
		if( event==null || ( event!=null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) ){
			addNgWord();
		}
		// Returning false leaves the action unconsumed, so the editor's default handling still
		// runs.
		return false;
	}
	//------------------------------------------
    private void addNgWord(){
    	// The text is passed on as typed, even if it is empty; the field is then cleared so the
    	// next word starts blank.
    	String s = _newNgWord.getText().toString();
		Log.v(TAG, "%% onEditorAction() s="+s );
		NGWord.add( s );
		_adapter.notifyDataSetChanged();
    	_newNgWord.setText( "" );
    }
    //==================================================
    @Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// The word is captured before the animation starts, and removal is by this string rather
		// than by position, so rows that shift during the animation don't change which word is
		// removed.
		final String item = (String)parent.getItemAtPosition(position); 
		Log.d(TAG, "%% onItemLongClick() item="+item );
		//---------------------------------------------
		// 選択された行をアニメーションさせ、終了後に削除
		_anim1 = AnimationUtils.loadAnimation(getActivity(), R.anim.f40anim1);
		_anim1.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationEnd(Animation a) {
				// アニメーション終了時の処理
				NGWord.remove( item );
				_adapter.notifyDataSetChanged();
			}		
			@Override public void onAnimationRepeat(Animation a) {}			
			@Override public void onAnimationStart(Animation a) {}
		});
		view.startAnimation( _anim1 );
		// Returning false leaves the long press unconsumed.
		return false;
	}
    //==================================================

	@Override
	public void onStart() {
		super.onStart();
		Log.d(TAG, "%% onStart()" );
	}
	@Override
	public void onStop() {
		super.onStop();
		Log.d(TAG, "%% onStop()" );
		// The word list is saved once per stop, not after each add, removal or clear.
		NGWord.Save();
	}

}
