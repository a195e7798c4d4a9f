package com.welvoza.d1;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.welvoza.a1.R;
import com.welvoza.a1.Souko;
import com.welvoza.p1.Kushiro;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SettingFra20 extends Fragment 
    implements 
        CompoundButton.OnCheckedChangeListener,
        View.OnClickListener,
        TextView.OnEditorActionListener
{
	static final String TAG="S20";
	/**
	 * Static, so one Kushiro is shared by all instances of this fragment. It is built once, with
	 * the first activity and Souko, and later instances reuse it.
	 */
	private static Kushiro _kushiro = null;
	private SettingActivity _activity = null;
	private Souko _souko = null;
	private ToggleButton switch1 = null;
	private ListView listView1 = null;
	private Button button1 = null;
	private Button button2 = null;
	private Button button21 = null;
	private Button button22 = null;
	private Button button23 = null;
	private Button button24 = null;
	private Button button25 = null;
	private EditText editText31 = null;
	private TextView denden = null;
	/**Fragment が生成されたときに呼ばれる
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, 
								ViewGroup container, Bundle savedInstanceState) 
	{
		View rootView = inflater.inflate(R.layout.setting20, null);
		Long stratTime = System.currentTimeMillis();

		// The hosting activity must be a SettingActivity; any other host fails this cast.
		_activity = (SettingActivity)this.getActivity();
		if(null == _souko)
		{
			_souko = (Souko)_activity.getApplication();
		}
		if(null == _kushiro)
		{
			_kushiro = new Kushiro(_activity, _souko);
		}

		findViews(rootView);
		setData();

		//Viewの設定
		TextView textView = null;
		if(null != rootView)
		{
			textView = (TextView)rootView.findViewById(R.id.section_label);
		}
		if(null != textView)
		{
			textView.setText(getString(R.string.title_setting2));
		}

		Long endTime = System.currentTimeMillis();
		Log.v(TAG,"%% onCreateView Time:" + (endTime - stratTime) + "ms");
		return rootView;
	}
	/**データーをセットする 共通関数
	 */
    protected void setData()
    {
    	// Fixed arguments; button2 calls this again to refresh the screen.
    	_kushiro.Kikou("魚釣りだ","太平洋");
    }

	/**View 群をさがす
 	Viewへのイベント関連付け
	*/
    @TargetApi(14)
    @SuppressLint("NewApi")
    protected void findViews(View v)
    {
		switch1 = (ToggleButton)v.findViewById(R.id.toggleButton);
		if(switch1 == null)
		{
			Log.e(TAG,"%% onCreateView() switch1 == null");
		}
		button1 = (Button)v.findViewById(R.id.button1);
		if(button1 == null)
		{
			Log.e(TAG,"%% onCreateView() button1 == null");
		}
		button2 = (Button)v.findViewById(R.id.button2);
		if(button2 == null)
		{
			Log.e(TAG,"%% onCreateView() button2 == null");
		}
		listView1 = (ListView)v.findViewById(R.id.listView1);
		if(listView1 == null)
		{
			Log.e(TAG,"%% onCreateView() listView1 == null");
		}
		// The check state is set before the listener is attached, so the initial setChecked does
		// not reach setUse.
		if(null != switch1)
		{
			switch1.setChecked(_kushiro.isUse());
			switch1.setOnCheckedChangeListener(this);
		}
		if(null != listView1)
		{
			_kushiro.setAdapter(listView1);
		}
		button21 = (Button)v.findViewById(R.id.button21);
		if(button21 == null)
		{
			Log.e(TAG,"%% onCreateView() button21 == null");
		}
		button22 = (Button)v.findViewById(R.id.button22);
		if(button22 == null)
		{
			Log.e(TAG,"%% onCreateView() button22 == null");
		}
		button23 = (Button)v.findViewById(R.id.button23);
		if(button23 == null)
		{
			Log.e(TAG,"%% onCreateView() button23 == null");
		}
		button24 = (Button)v.findViewById(R.id.button24);
		if(button24 == null)
		{
			Log.e(TAG,"%% onCreateView() button24 == null");
		}
		button25 = (Button)v.findViewById(R.id.button25);
		if(button25 == null)
		{
			Log.e(TAG,"%% onCreateView() button25 == null");
		}
		editText31 = (EditText)v.findViewById(R.id.editText31);
		if(editText31 == null)
		{
			Log.e(TAG,"%% onCreateView() editText31 == null");
		}
		denden = (TextView)v.findViewById(R.id.denden);
		if(denden == null)
		{
			Log.e(TAG,"%% onCreateView() denden == null");
		}

		if(null != button1)
		{
			button1.setOnClickListener(this);
		}
		if(null != button2)
		{
			button2.setOnClickListener(this);
		}
		if(null != button21)
		{
			button21.setOnClickListener(this);
		}
		if(null != button22)
		{
			button22.setOnClickListener(this);
		}
		if(null != button23)
		{
			button23.setOnClickListener(this);
		}
		if(null != button24)
		{
			button24.setOnClickListener(this);
		}
		if(null != button25)
		{
			button25.setOnClickListener(this);
		}
		if(null != denden)
		{
			denden.setOnClickListener(this);
		}
		//デンデントールのTextView を置いておく
		_kushiro.setDenDenTextView(denden);
		
		if(null != editText31)
		{
			editText31.setOnEditorActionListener(this);
		}
	}
	@Override
	public void onStart()
	{
		super.onStart();
		// onStop takes the TextView from _kushiro; a start with the same view gives it back.
		_kushiro.setDenDenTextView(denden);

		if(listView1 == null)
		{
			Log.e(TAG,"%% onStart() listView1 == null");
			return;
		}
		// Every onStart resets the list to single choice, with the first row checked and scrolled
		// into view, whatever was chosen before.
		listView1.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView1.setItemChecked(0, true);
		listView1.setSelection(0);
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				Log.w(TAG, "●onItemClick() listView1 position=" + position);
				// Marks the tapped row, so the single checked row follows the last tap.
				listView1.setItemChecked(position, true);
			}
		});
	}
	/**デンデントールの TextView を外す
	 */
	@Override
	public void onStop() {
		super.onStop();
		// Keeps the static _kushiro from holding this fragment's view while it is stopped. onStart
		// sets it again.
		_kushiro.setDenDenTextView(null);
	}

	/**Switch(MOS)のチェックを処理する
	 * CompoundButton.OnCheckedChangeListener
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean b) 
	{
		Log.v(TAG,"%% onCheckedChanged() b=" + b);
		_kushiro.setUse(b,_activity,_souko);
	}
	/**クライックイベントリナー View.OnClickListener
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
			case R.id.denden:
			//　デンデントールのメッセージを消す
			denden.setVisibility(View.GONE);
			break;
			case R.id.button1:
				Log.v(TAG,"%% onClick() button1");
				_kushiro.Ryo("放流","url");
			break;
			case R.id.button2:
				//画面の情報を更新
				setData();
			break;
			case R.id.button21:
				Log.v(TAG,"%% onClick() button21");
				// Buttons 1 and 21 to 25 pass the literal "url" as the second argument; only
				// doFishing passes a real address to Ryo.
				_kushiro.Ryo("太平洋","url");
			break;
			case R.id.button22:
				Log.v(TAG,"%% onClick() button22");
				_kushiro.Ryo("OKHOTSK","url");
			break;
			case R.id.button23:
				Log.v(TAG,"%% onClick() button23");
				_kushiro.Ryo("釧路川","url");
			break;
			case R.id.button24:
				Log.v(TAG,"%% onClick() button24");
				_kushiro.Ryo("春採湖","url");
			break;
			case R.id.button25:
				Log.v(TAG,"%% onClick() button25");
				_kushiro.Ryo("末広町","url");
			break;
			default:
				Log.v(TAG,"%% onClick() button?????");
			break;
		}	
	}
	/**エディットテキストの完了イベント
		* TextView.OnEditorActionListener
		*/
	@Override
	public boolean onEditorAction(TextView textView, int actionId,KeyEvent keyEvent) {
		boolean result = false;
		Log.v(TAG,"%% onEditorAction() actionId=[" + actionId + "]");
		// Only editText31 consumes the action. actionId is not checked, so any editor action
		// there, not only search, runs doFishing; a hardware Enter runs it on key down only.
		switch(textView.getId())
		{
			case R.id.editText31:
			{
				Log.v(TAG,"%% onEditorAction() keyEvent=[" + keyEvent + "]");
				result = true;
				//検索アクションのため (ハードウェアキーの Enter は押したときだけ)
				if (keyEvent == null || keyEvent.getAction() == KeyEvent.ACTION_DOWN) doFishing();
			}
			break;
		}
		return result;
	}
	/** 検索すべき文字列を取得して
	 * 	検索にかける
	 */
	public void doFishing()
	{
		if(editText31 != null)
		{
			String url = String.valueOf(editText31.getText());
			Log.v(TAG,"%% doFishing() url=[" + url + "]");
	
			//本物か？
			String line = null; 
			Pattern pattern1 = Pattern.compile("([\\d]+\\.[\\d]+\\.[\\d]+\\.[\\d]+:[\\d]+)");
			Matcher matcher1 = pattern1.matcher(url);
			if(matcher1.find())
			{
				line = matcher1.group(1);
				Log.v(TAG,"%% doFishing() さんまだ line=[" + line + "]");
				_kushiro.AddSanma(line);
				setData();
	
				//テキストを削除する
				editText31.setText("");
			}
			else
			{
				Pattern pattern2 = Pattern.compile("(http:\\/\\/.+)");
				Matcher matcher2 = pattern2.matcher(url);
				if(matcher2.find())
				{
					line = matcher2.group(1);
					Log.v(TAG,"%% doFishing() 船だ line=[" + line + "]");
					_kushiro.Ryo("一本釣り",line);
				}
				else
				{
					Log.v(TAG,"%% doFishing() なにもしない");
				}
			}
		}
	}
}
