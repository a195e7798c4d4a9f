/*
 * Builds the settings page for the p2 login and for the Kushiro HAP value. onCreateView creates
 * the shared static P2 once, then findViews binds the widgets and registers this fragment as
 * listener, and setData fills the widgets from P2 and Kushiro. Editor actions save the ID or
 * password through P2.Save(), and the login button passes both to P2.Login(). Login results come
 * back through onP2Event, which refills the fields. The HAP buttons copy and share the shown
 * value, accept a new value of at least 30 characters, or paste the clipboard into the edit field.
 */
package com.welvoza.d1;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.welvoza.a1.R;
import com.welvoza.a1.Souko;
import com.welvoza.p1.Kushiro;
import com.welvoza.session.P2;

public class SettingFra10 extends Fragment implements
	CompoundButton.OnCheckedChangeListener,
	View.OnClickListener,
	TextView.OnEditorActionListener,
	P2.P2EventListener
{
	static final String TAG = "S10";
	private Activity _activity = null;
	private Souko _souko = null;
	// p2
	private ToggleButton _useP2 = null;
	private EditText _p2ID    = null;
	private EditText _p2PW    = null;
	private Button   _login = null;
	private TextView _DMDM = null;
	private TextView _MDMD = null;

	// クシロ
	private static P2 _p2 = null;
	private TextView _tv21  = null;
	private TextView _tv22  = null;
	private Button   _btn21 = null;
	private Button   _btn22 = null;
	private Button   _btn23 = null;
	private EditText _et21  = null;

	public SettingFra10() {
		// 画面回転すると、これが走る
	}

	/**
	 * Fragment は一度 finish() すると newされるが、回転しても復活する
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.setting10, null);
		{
			Long stratTime = System.currentTimeMillis();
			// ↓処理…
			_activity = getActivity();
			if(_souko == null)
				_souko = (Souko) _activity.getApplication();
			// Must be created before findViews, which registers the listener on _p2, and before
			// setData, which reads from it.
			if(_p2 == null)
				_p2 = new P2(_activity);

			findViews(rootView);

			setData();

			TextView textView = (TextView) rootView.findViewById(R.id.section_label);
			if (textView != null) {
				textView.setText(getString(R.string.title_setting1));
			}
			else {
				Log.e(TAG, "%% onCreateView() textView == null");
			}
			Long endTime = System.currentTimeMillis();
			Log.v(TAG, "%% onCreateView Time:" + (endTime - stratTime) + "ms");
		}

		return rootView;
	}
	/**
	 */
	protected void setData() {
		if(_p2ID != null)
			_p2ID.setText(_p2.getID());
		if(_p2PW != null)
			_p2PW.setText(_p2.getPW());
		if(_DMDM != null)
			_DMDM.setText("csrfid=" + _p2.getCsrfid());
		if(_MDMD != null)
			_MDMD.setText("cid="    + _p2.getCid());
		// Unlike the p2 fields this one is not null-checked, so it needs findViews to have found
		// textView22.
		_tv22.setText(Kushiro.getHAP());
	}
	/**
	 * @see setting10.xml
	 */
	protected void findViews(View v) {
		// p2
		_useP2   = (ToggleButton)v.findViewById(R.id.toggleButton);
		if(_useP2 == null)
			Log.e(TAG, "%% onCreateView() _useP2 == null");
		_p2ID     = (EditText)v.findViewById(R.id.p2ID);
		if(_p2ID == null)
			Log.e(TAG, "%% onCreateView() _p2ID == null");
		_p2PW     = (EditText)v.findViewById(R.id.p2PW);
		if(_p2PW == null)
			Log.e(TAG, "%% onCreateView() _p2PW == null");
		_login    = (Button  )v.findViewById(R.id.button1);
		if(_login == null)
			Log.e(TAG, "%% onCreateView() _login == null");
		_MDMD     = (TextView)v.findViewById(R.id.MDMD);
		if(_MDMD == null)
			Log.e(TAG, "%% onCreateView() _MDMD == null");
		_DMDM     = (TextView)v.findViewById(R.id.DMDM);
		if(_DMDM == null)
			Log.e(TAG, "%% onCreateView() _DMDM == null");
// p2use Setting
		if(_useP2 != null) {
			// The saved state is applied before the listener is attached, so restoring the toggle
			// does not call setUse again.
			_useP2.setChecked(P2.isUse());
			_useP2.setOnCheckedChangeListener(this);
		}

// Login
		if(_login != null)
			_login   .setOnClickListener(this);
		if(_p2ID != null)
			_p2ID .setOnEditorActionListener(this);
		if(_p2PW != null)
			_p2PW .setOnEditorActionListener(this);

// p2Login EventListener
		_p2.setP2EventListener(this);

		//
		// クシロ
		//
		this._tv21 = (TextView)v.findViewById(R.id.textView21);
		if(_tv21 == null)
			Log.e(TAG, "%% findViews() _tv21 == null");
		this._tv22 = (TextView)v.findViewById(R.id.textView22);
		if(_tv22 == null)
			Log.e(TAG, "%% findViews() _tv22 == null");

		this._btn21 = (Button)v.findViewById(R.id.button21);
		if(_btn21 == null)
			Log.e(TAG, "%% findViews() _btn21 == null");
		this._btn22 = (Button)v.findViewById(R.id.button22);
		if(_btn22 == null)
			Log.e(TAG, "%% findViews() _btn22 == null");
		this._btn23 = (Button)v.findViewById(R.id.button23);
		if(_btn23 == null)
			Log.e(TAG, "%% findViews() _btn23 == null");

		this._et21  = (EditText)v.findViewById(R.id.editText21);
		if(_et21 == null)
			Log.e(TAG, "%% findViews() _et21 == null");

		// The three Kushiro buttons are used without null checks; the layout must contain them.
		_btn21.setOnClickListener(this);
		_btn22.setOnClickListener(this);
		_btn23.setOnClickListener(this);
	}

	// p2 **********************************************************************************************
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean b) {
		Log.v(TAG,"%% onCheckedChanged() b=" + b);
		// Forwards the toggle state straight to P2 on every change.
		_p2.setUse(b);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button1:
			Log.v(TAG,"%% onClick() button1");
			// The fields are copied into P2 just before logging in, so edits not yet confirmed
			// with the editor action still take effect.
			String p2id = String.valueOf(this._p2ID.getText());
			String p2pw = String.valueOf(this._p2PW.getText());
			_p2.setID(p2id);
			_p2.setPW(p2pw);
			_p2.Login();
			break;
		// クシロ **********************************************************************************************
		case R.id.button21:
			Log.v(TAG,"%% onClick() button21");
			// コピー
			doClipHAP();
			break;
		case R.id.button22:
			Log.v(TAG,"%% onClick() button22");
			if(this._et21 != null) {
				String hap = String.valueOf(this._et21.getText());
				// Values under 30 characters are rejected with a toast and neither shown nor
				// stored.
				if(hap.length() < 30) {
					Toast.makeText(_activity, "その HAP は短すぎやしないかい?", Toast.LENGTH_SHORT).show();
				}
				else
				{
					this._tv22.setText(hap);
					// The new value is shown in the view and stored through Kushiro, so it matches
					// what getHAP() returns in setData.
					Kushiro.setHAP(hap);
				}
			}
			break;
		case R.id.button23:
			Log.v(TAG,"%% onClick() button23");
			if(this._et21 != null) {
				ClipboardManager cm = null;
				ClipData cd = null;
				cm = (ClipboardManager)_activity.getSystemService(_activity.CLIPBOARD_SERVICE);
				if(cm == null)
					break;

				cd = cm.getPrimaryClip();
				if(cd == null)
					break;

				// Only the first clip item is used; a missing clipboard service, clip or item each
				// leaves the edit field unchanged.
				ClipData.Item item = cd.getItemAt(0);
				if(item == null)
					break;
				this._et21.setText( item.getText() );
			}
			break;
		default:
			Log.v(TAG,"%% onClick() button?????");
			break;
		}
	} // public void onClick(

	private void doClipHAP() {
		if(_tv22 != null) {
			// The value copied is the one currently displayed, which setData or button22 put
			// there.
			String hap = (String) _tv22.getText();

			// クリップボードへコピー
			ClipData.Item item = new ClipData.Item(hap);
			String[] mimeType = new String[1];
			mimeType[0] = ClipDescription.MIMETYPE_TEXT_PLAIN;
			ClipDescription desc = new ClipDescription("text_data", mimeType);
			ClipData cd = new ClipData(desc, item);
			ClipboardManager cm = (ClipboardManager) _activity
					.getSystemService(_activity.CLIPBOARD_SERVICE);
			// The text is both put on the clipboard and offered below through a share chooser.
			cm.setPrimaryClip(cd);


			// 送信
			{
				// 送信する Intent オブジェクトを用意
				Intent intent = new Intent();

				// Intent に アクション設定
				intent.setAction(Intent.ACTION_SEND);

				// Intent にデータ設定
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, hap);

				// 設定した Intent を公開する(ユーザーが選択した Activity に配信される
				startActivity(intent);
			}


		}
	}

	@Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
		// Returning true for the two p2 fields consumes the editor action; any other view returns
		// false so default handling runs.
		boolean rv = true;
		Log.v(TAG,"%% onEditorAction() actionId=[" + actionId + "]");
		switch(view.getId()) {
		case R.id.p2ID:

			Log.v(TAG, "%% onEditorAction() keyEvent=[" + keyEvent + "]");
			_p2.setID(String.valueOf(_p2ID.getText()));
			// Each field is saved on its own, as soon as its editor action fires.
			_p2.Save();
			break;
		case R.id.p2PW:

			Log.v(TAG, "%% onEditorAction() keyEvent=[" + keyEvent + "]");
			_p2.setPW(String.valueOf(_p2PW.getText()));
			_p2.Save();
			break;
		default:
			rv = false;
			break;
		}
		return rv;
	}
	/**
	 * NOTE P2 からログインの結果として呼ばれる
	 */
	@Override
	public void onP2Event(int eventid, int position) {
		Log.v(TAG,"%% onP2Event() eventid=[" + eventid + "]");
		// Every event refreshes the widgets from P2 and shows the login toast, whatever the
		// eventid.
		setData();
		Toast.makeText(_activity, "Login しました", Toast.LENGTH_LONG).show();
	}

} // public class SettingFra10
