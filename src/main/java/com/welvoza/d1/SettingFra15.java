package com.welvoza.d1;

import android.app.Activity;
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
import com.welvoza.session.Maru;

/**
 * マルのセッティング
 */
public class SettingFra15 extends Fragment
    implements
        CompoundButton.OnCheckedChangeListener,
        View.OnClickListener,
        TextView.OnEditorActionListener,
        Maru.MaruEventListener
        {
	static final String TAG = "S15";
	/**
	 * Static, so one Maru is shared by every instance of this fragment. It is built only once,
	 * with the activity present at the first onCreateView, and later instances reuse it.
	 */
	private static Maru _maru = null;
	private Activity _activity = null;
	private Souko _souko = null;
	private ToggleButton _useP2 = null;
	private EditText _p2ID = null;
	private EditText _p2PW = null;
	private Button _login = null;
	private TextView _DMDM = null;
	private TextView _MDMD = null;


	/**Fragmentが生成されたときに呼ばれる
	*/
	@Override
	public View onCreateView(LayoutInflater inflater,
						ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.setting15, null);
		if(rootView == null)
		{
			return null;
		}
		Long stratTime = System.currentTimeMillis();

		_activity = getActivity();
		if(null == _souko)
		{
			_souko = (Souko)_activity.getApplication();
		}
		if(null == _maru)
		{
			_maru = new Maru(_activity);
		}

		// findViews must run first: setData writes only into the views it found and skips any left
		// null.
		findViews(rootView);
		setData();

		//Viewの設定
		TextView textView = (TextView)rootView.findViewById(R.id.section_label);
		if(null != textView)
		{
			textView.setText(getString(R.string.title_setting15));
		}
		else
		{
			Log.e(TAG,"%% onCreateView() textView == null");
		}

		Long endTime = System.currentTimeMillis();
		Log.v(TAG,"%% onCreateView Time:" + (endTime - stratTime) + "ms");
		return rootView;
	}
	/**データーをセットする 共通関数
	 */
    protected void setData()
    {
		if(null != _p2ID)
		{
			_p2ID.setText(_maru.getID());
		}
		if(null != _p2PW)
		{
			_p2PW.setText(_maru.getPW());
		}
		if(null != _DMDM)
		{
			// The fixed prefixes "csrfid=" and "cid=" label the raw values shown.
			_DMDM.setText("csrfid=" + _maru.getCsrfid());
		}
		if(null != _MDMD)
		{
			_MDMD.setText("cid=" + _maru.getCid());
		}
    }
	/**View 群をさがす
 	Viewへのイベント関連付け
	*/
    protected void findViews(View v)
    {
		_useP2 = (ToggleButton)v.findViewById(R.id.toggleButton);
		if(_useP2 == null)
		{
			Log.e(TAG,"%% onCreateView() _useP2 == null");
		}
		_p2ID = (EditText)v.findViewById(R.id.p2ID);
		if(_p2ID == null)
		{
			Log.e(TAG,"%% onCreateView() _p2ID == null");
		}
		_p2PW = (EditText)v.findViewById(R.id.p2PW);
		if(_p2PW == null)
		{
			Log.e(TAG,"%% onCreateView() _p2PW == null");
		}
		_login = (Button)v.findViewById(R.id.button1);
		if(_login == null)
		{
			Log.e(TAG,"%% onCreateView() _login == null");
		}
		_MDMD = (TextView)v.findViewById(R.id.MDMD);
		if(_MDMD == null)
		{
			Log.e(TAG,"%% onCreateView() _MDMD == null");
		}
		_DMDM = (TextView)v.findViewById(R.id.DMDM);
		if(_DMDM == null)
		{
			Log.e(TAG,"%% onCreateView() _DMDM == null");
		}
		// The check state is set before the listener is attached, so restoring it from _maru does
		// not call onCheckedChanged and write the same value back through setUse.
		if(null != _useP2)
		{
			_useP2.setChecked(_maru.isUse());
			_useP2.setOnCheckedChangeListener(this);
		}
		if(null != _login)
		{
			_login.setOnClickListener(this);
		}
		if(null != _p2ID)
		{
			_p2ID.setOnEditorActionListener(this);
		}
		if(null != _p2PW)
		{
			_p2PW.setOnEditorActionListener(this);
		}
		// Registered each time the view is built, so onMaruEvent can refresh these views.
		_maru.setMaruEventListener(this);
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean b) 
	{
		Log.v(TAG,"%% onCheckedChanged() b=" + b);
		_maru.setUse(b);
	}

	//クリックイベントリナー
	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
			case R.id.button1:
			{
				Log.v(TAG,"%% onClick() button1");
				// The values typed are copied into _maru before Login is called, so Login works on
				// what is on screen.
				String id = String.valueOf(_p2ID.getText());
				String pw = String.valueOf(_p2PW.getText());
				_maru.setID(id);
				_maru.setPW(pw);
				//直接ログインする
				_maru.Login();
			}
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
		// Only p2ID and p2PW consume the action and return true. Any other view returns false and
		// leaves the action to default handling. actionId is not checked.
		switch(textView.getId())
		{
			case R.id.p2ID:
			{
				Log.v(TAG,"%% onEditorAction() keyEvent=[" + keyEvent + "]");
				_maru.setID(String.valueOf(_p2ID.getText()));
				_maru.Save();
			}
			result = true;
			break;
			case R.id.p2PW:
			{
				Log.v(TAG,"%% onEditorAction() keyEvent=[" + keyEvent + "]");
				_maru.setPW(String.valueOf(_p2PW.getText()));
				_maru.Save();
			}
			result = true;
			break;
		}
		return result;
	}
	/* Maru.MaruEventListener */
	@Override
	public void onMaruEvent(int eventid,int position) 
    {
		// Every event, whatever eventid or position, rereads _maru into the views and shows the
		// toast.
		Log.v(TAG,"%% onMaruEvent() eventid=[" + eventid + "]");
		setData();
		Toast.makeText(_activity,"Login しました",Toast.LENGTH_LONG).show();
	}
}
