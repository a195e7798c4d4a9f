/*
 * Settings page with a toggle bound to the application object's sendenNew field and four colour
 * swatches bound to its _iroRes and _iroResLink colour holders. onCreateView finds the views, then
 * setData copies the stored values into them. Flipping the toggle writes sendenNew to the default
 * SharedPreferences at once. Colour picks, made through ColorPickerDialog2 or the three preset
 * buttons, only update the swatches and the holders in memory. onStop then calls changedColor on
 * the application's F50 adapter after the page leaves view.
 */
package com.welvoza.d1;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.welvoza.a1.R;
import com.welvoza.a1.Souko;
import com.welvoza.t1.ColorPickerDialog2;

public class SettingFra40 extends Fragment
	implements
		CompoundButton.OnCheckedChangeListener,
		View.OnFocusChangeListener,
		View.OnClickListener
{
	static final String TAG = "S40";
	private Activity _activity = null;
	private Souko _souko = null;
	//-------------------------------------------------
	private ToggleButton _useSenden = null;
	private TextView _tv1 = null;
	private TextView _tv2= null;
	private TextView _tv3= null;
	private TextView _tv4= null;
	private Button _btn1= null;
	private Button _btn2= null;
	private Button _btn3= null;
	//=================================================
	public SettingFra40() {
		// Empty constructor required for fragment subclasses
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflating with a null parent means the layout's root layout parameters are not resolved
		// against container.
		View rootView = inflater.inflate(R.layout.setting40, null);
		Long stratTime = System.currentTimeMillis();
		_activity = getActivity();
		// The application object is fetched only once per fragment instance, so a recreated view
		// reuses the same Souko.
		if( _souko==null ) _souko = (Souko)_activity.getApplication();
		//---------------------------------------------
		findViews( rootView );
		setData();
		//---------------------------------------------
		TextView textView = (TextView) rootView.findViewById(R.id.section_label);
		if(textView!=null) textView.setText( this.getString(R.string.title_setting4) );
		//---------------------------------------------
		Long endTime = System.currentTimeMillis();
		Log.v(TAG, "%% onCreateView Time:"+(endTime-stratTime)+"ms");
		return rootView;
	}
	protected void setData(){
		Log.v(TAG, "%% setData() ");
		boolean b = true;
		// Any nonzero value counts as on, so 1 or 2 both check the toggle; only 0 leaves it off.
		if( _souko.sendenNew==0 )	b = false;
		// The change listener is already registered, so if this flips the toggle's state,
		// onCheckedChanged runs and writes the same value back to preferences.
		_useSenden.setChecked(b);
		setColor1();
	}
	protected void findViews(View v){
		_useSenden = (ToggleButton)v.findViewById( R.id.toggleButton1 );
		if( _useSenden == null )	Log.e(TAG, "%% findViews() _useSenden == null" );
		_useSenden.setOnCheckedChangeListener(this);
		_useSenden.setOnFocusChangeListener(this);
		_useSenden.requestFocus();
		//-----------------------------------
		_tv1 = (TextView) v.findViewById(R.id.textView1);
		if( _tv1 == null )	Log.e(TAG, "%% findViews() _tv1 == null" );
		_tv2 = (TextView) v.findViewById(R.id.textView2);
		if( _tv2 == null )	Log.e(TAG, "%% findViews() _tv2 == null" );
		_tv3 = (TextView) v.findViewById(R.id.textView3);
		if( _tv3 == null )	Log.e(TAG, "%% findViews() _tv3 == null" );
		_tv4 = (TextView) v.findViewById(R.id.textView4);
		if( _tv4 == null )	Log.e(TAG, "%% findViews() _tv4 == null" );
		_btn1 = (Button) v.findViewById(R.id.button1);
		if( _btn1 == null )	Log.e(TAG, "%% findViews() _btn1 == null" );
		_btn2 = (Button) v.findViewById(R.id.button2);
		if( _btn2 == null )	Log.e(TAG, "%% findViews() _btn2 == null" );
		_btn3 = (Button) v.findViewById(R.id.button3);
		if( _btn3 == null )	Log.e(TAG, "%% findViews() _btn3 == null" );

		// Each swatch and preset button goes to the single onClick below, which tells them apart
		// by view id.
		_tv1.setOnClickListener( this );
		_tv2.setOnClickListener( this );
		_tv3.setOnClickListener( this );
		_tv4.setOnClickListener( this );
		_btn1.setOnClickListener( this );
		_btn2.setOnClickListener( this );
		_btn3.setOnClickListener( this );
	}
	//==================================================
	//	事象ごとの処理
	//==================================================
	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
		Log.v(TAG, "%% onCheckedChanged() b="+b );
		// The stored value is normalised to 1 or 0, so an earlier nonzero value such as 2 becomes
		// 1 after the next toggle on.
		if( b ) _souko.sendenNew = 1;
		else    _souko.sendenNew = 0;
		Log.v(TAG, "%% onCheckedChanged() _souko.senden="+_souko.sendenNew );
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(_activity);
		SharedPreferences.Editor prefEditor = pref.edit();
		prefEditor.putInt("senden", _souko.sendenNew );
		// commit writes synchronously under the key "senden", so the preference is saved before
		// this listener returns.
		prefEditor.commit();
	}

	@Override
	public void onFocusChange(View view, boolean b) {
		Log.v(TAG, "%% onFocusChange() b="+b );
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		int fore=0,back=0;
		switch( id ){
		case R.id.textView1:
			Log.v(TAG, "%% onClick() textView1" );
			// Place code 101 is for the text colour and 201 for the background, 301 and 401 for the
			// two link colours; changeColor switches on the same numbers.
			doColorPick(101,_souko._iroRes.getColorFour());
			break;
		case R.id.textView2:
			Log.v(TAG, "%% onClick() textView2" );
			doColorPick(201,_souko._iroRes.getColorBack());
			break;
		case R.id.textView3:
			Log.v(TAG, "%% onClick() textView3" );
			doColorPick(301,_souko._iroResLink.getColorFour());
			break;
		case R.id.textView4:
			Log.v(TAG, "%% onClick() textView4" );
			doColorPick(401,_souko._iroResLink.getColorBack());
			break;
		case R.id.button1:
			Log.v(TAG, "%% onClick() button1" );
			// Each preset pair sets only the text and background colours of the first two swatches
			// and the _iroRes holder; the link colours stay as they are.
			fore=Color.WHITE;back=Color.BLACK;
			_tv1.setTextColor(fore);_tv1.setBackgroundColor(back);
			_tv2.setTextColor(fore);_tv2.setBackgroundColor(back);
			_souko._iroRes.setColorFour(fore);_souko._iroRes.setColorBack(back);
			break;
		case R.id.button2:
			Log.v(TAG, "%% onClick() button2" );
			fore=Color.BLACK;back=Color.WHITE;
			_tv1.setTextColor(fore);_tv1.setBackgroundColor(back);
			_tv2.setTextColor(fore);_tv2.setBackgroundColor(back);
			_souko._iroRes.setColorFour(fore);_souko._iroRes.setColorBack(back);
			break;
		case R.id.button3:
			Log.v(TAG, "%% onClick() button3" );
			fore=Color.BLACK;back=Color.LTGRAY;
			_tv1.setTextColor(fore);_tv1.setBackgroundColor(back);
			_tv2.setTextColor(fore);_tv2.setBackgroundColor(back);
			_souko._iroRes.setColorFour(fore);_souko._iroRes.setColorBack(back);
			break;
		default:
			break;
		}
	}
	//----------------------------------------------
	private void doColorPick(final int place,int orgColor){
		// The dialog opens at orgColor, and place is captured by the listener so changeColor knows
		// which holder the chosen colour belongs to.
		Log.v(TAG, "%% doColorPick() orgColor="+orgColor);
		ColorPickerDialog2 cpd = new ColorPickerDialog2(
				getActivity(),
				new ColorPickerDialog2.OnColorChangedListener(){
					@Override
					public void colorChanged(int color) {
						// The RGB split is used only for the debug log; changeColor receives the
						// full colour int, alpha included.
						int R = Color.red(color);
						int G = Color.green(color);
						int B = Color.blue(color);
						Log.d(TAG, "%% (R,G,B)=("+R+","+G+","+B+")");
						changeColor(place,color);
					}	
				},
				orgColor);
		cpd.show();
	}
	
	private void changeColor(int place,int color){
		Log.v(TAG, "%% changeColor() color="+color );
		// A place code with no case, such as 501, changes nothing. Code 201 sets the background of
		// only the first two swatches; the third and fourth keep their old background until
		// setColor1 runs on the next view creation.
		switch( place ){
		case 101:
			_tv1.setTextColor(color);
			_tv2.setTextColor(color);
			_souko._iroRes.setColorFour(color);
			break;
		case 201:
			_tv1.setBackgroundColor(color);
			_tv2.setBackgroundColor(color);
			_souko._iroRes.setColorBack(color);
			break;
		case 301:
			_tv3.setTextColor(color);
			_souko._iroResLink.setColorFour(color);
			break;
		case 401:
			_tv4.setTextColor(color);
			_souko._iroResLink.setColorBack(color);
			break;
		}
	} 
	private void setColor1(){
		Log.v(TAG, "%% setColor1() " );
		_tv1.setTextColor( _souko._iroRes.getColorFour() );
		_tv2.setTextColor( _souko._iroRes.getColorFour() );
		// The third swatch shows the link holder's Four colour and the fourth shows its Back
		// colour as text colour, matching what changeColor writes for places 301 and 401. All four
		// backgrounds come from _iroRes.
		_tv3.setTextColor( _souko._iroResLink.getColorFour() );
		_tv4.setTextColor( _souko._iroResLink.getColorBack() );
		//-----------------------------------
		_tv1.setBackgroundColor( _souko._iroRes.getColorBack() );
		_tv2.setBackgroundColor( _souko._iroRes.getColorBack() );
		_tv3.setBackgroundColor( _souko._iroRes.getColorBack() );
		_tv4.setBackgroundColor( _souko._iroRes.getColorBack() );
		_tv1.invalidate();
	}

	//==================================================
	@Override
	public void onStop() {
		super.onStop();
		Log.d(TAG, "%% onStop()" );
		// This runs on every stop, whether or not a colour changed, so the adapter is notified
		// after any edits made on this page.
		_souko.getF50adapter().changedColor();
	}
	//--------------------------------------------------
}
