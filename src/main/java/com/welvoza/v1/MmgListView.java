/*
 * A ListView that passes item clicks, item long clicks and pull-style over-scrolls to a single
 * mlvEventListener, and reads the orientation sensor while it is attached to a window.
 * Over-scrolls go through onOverScrolled, which throttles them with a static timestamp, to
 * PullToUpdate, which maps the scroll direction to EVENT_UP or EVENT_DOWN. The sensor listener is
 * registered in onAttachedToWindow and removed in onDetachedFromWindow. Both use the SensorManager
 * fetched in setListener, so setListener must already have run, which the constructors do outside
 * edit mode.
 */
package com.welvoza.v1;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

public class MmgListView extends ListView
 	implements 
		View.OnLongClickListener, 
		AdapterView.OnItemLongClickListener,
		AdapterView.OnItemClickListener,
		SensorEventListener
{
	static final String TAG = "ListView";
	static final float GO_KATAMUKI = 0.5f;
	private float mScaleFactor = 1.f;
	/**
	 * Holds the last pitch reading. A value of 0 means no reading has been seen yet, so
	 * onSensorChanged only records the first value it gets.
	 */
	private float mKatamuki = 0.f;
	/**
	 * This field is static, so an over-scroll on one list also throttles every other instance.
	 */
	private static long eTime = 0;
	private static Context mContext = null;
	private static final int DELAY = ViewConfiguration.getDoubleTapTimeout();
	private static boolean mFirstTap = false;
	private ScaleGestureDetector mScaleDetector;
	private mlvEventListener _mlvEventListener = null;
	private SensorManager manager;
	
	/**
	 * Codes sent as onEvent's event argument. PullToUpdate sends EVENT_UP or EVENT_DOWN, always
	 * with param 888.
	 */
	public interface mlvEventListener {
		int EVENT_NONE = 1;
		int EVENT_DOWN = 3;
		int EVENT_UP   = 2;
		int DOUBLE_TAP = 4;
		int SINGLE_TAP = 5;
		int KATAMUKI_DOWN = 802;
		int KATAMUKI_UP = 801;
		public void onEvent(View view, int event, int param);
		public void onMoMoListItemClick(AdapterView parent, View view, int position, long id);
		public boolean onMoMoListItemLongClick(AdapterView<?> parent, View view, int position, long id);
	}
	
//####################################################################################
	
	@Override
	protected void onOverScrolled( int scrollX, int scrollY, boolean clampedX, boolean clampedY)
	{
		long ima = System.currentTimeMillis();
		// Allows at most one PullToUpdate per second. Because eTime starts at 0, the first
		// over-scroll always passes; a second one 600 ms later is dropped.
		if(( ima - eTime ) > 1000 ){
			eTime = ima;

			this.PullToUpdate( scrollY );
		}

		super.onOverScrolled( scrollX, scrollY, clampedX, clampedY );
	}
	
	public void PullToUpdate(int scrollY)
	{
		if( _mlvEventListener != null ){

			// A scrollY below -20 (pulled past the top) reports EVENT_UP, and one above 8 reports
			// EVENT_DOWN. Values from -20 to 8 send nothing.
			if( scrollY < -20 ){
			  	_mlvEventListener.onEvent(this, mlvEventListener.EVENT_UP, 888);
			} else if( scrollY > 8 ){		
			  	_mlvEventListener.onEvent(this, mlvEventListener.EVENT_DOWN, 888);
			}
		}
	}

//####################################################################################
	
	public MmgListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// In edit mode (layout preview) the context and listener setup are skipped, so manager
		// stays null. The attach and detach overrides check the same flag.
		if( isInEditMode() == false ){
			mContext = context;
			setListener();
		}
	}
	
	public MmgListView(Context context)
	{
		super(context);
		if( isInEditMode() == false ){
			mContext = context;
			setListener();
		}
	}
	
//################################################################	
	

	private void setListener()
	{
		setOverScrollMode(OVER_SCROLL_ALWAYS );
		
		setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		setOnLongClickListener( this );
		setOnItemLongClickListener( this );
		setOnItemClickListener( this );
		
		// Uses the static mContext, which is set by whichever instance was constructed most
		// recently.
		manager = (SensorManager)mContext.getSystemService(Context.SENSOR_SERVICE);
	}

	
	/* onLongClick - android.view.View.OnLongClickListener */

	@Override
	public boolean onLongClick(View view)
	{
		Log.w(TAG, "mlv%% onLongClick()");
		
		// Returning false leaves the long click unconsumed.
		return false;
	}
	
    //######ItemLongClick
    
	@Override
	public boolean onItemLongClick(AdapterView<?> parent,
    	View view, int pos, long id) {
 
    	// Without a listener the item long click is not consumed, so it gets default handling.
    	if(_mlvEventListener == null) return false;
    	
    	return _mlvEventListener.onMoMoListItemLongClick(parent, view, pos, id);
    }
	
	//######ItemClick
	@Override
	public void onItemClick(AdapterView<?> parent,
			View view, int position, long id) {
		
		int id1 = view.getId();
	
		if(_mlvEventListener != null)
		{
			_mlvEventListener.onMoMoListItemClick(parent, view, position, id);
		}
	}

//####################################################
    
    @Override
    public void onSensorChanged( SensorEvent event )
    {
    	if(_mlvEventListener == null) return;
    	if(event.sensor.getType() != Sensor.TYPE_ORIENTATION ) return;
    	
    	// For TYPE_ORIENTATION, values[1] is the pitch in degrees.
    	float katamuki = event.values[ 1 ];
		// An exact 0 reading is treated as "no reading yet". Every later event only replaces the
		// stored pitch.
		if(mKatamuki == 0){
			mKatamuki = katamuki;
		} else {
    		float henka = mKatamuki - katamuki;
    		int first = this.getFirstVisiblePosition();
    		int last = this.getLastVisiblePosition();
    		
    		mKatamuki = katamuki;
    	}
    }
    
    public void onAccuracyChanged(Sensor sensor, int accuracy){
    	
    }
    
    @Override
    protected void onAttachedToWindow() {
    	super.onAttachedToWindow();
    	
    	if(isInEditMode() == false){

			@SuppressWarnings("deprecation")
			List<Sensor> sensors = manager.getSensorList(Sensor.TYPE_ORIENTATION);
			// Only the first orientation sensor, if there is one, is registered. With none, the
			// view gets no sensor events.
			if(sensors.size()>0) {
				Sensor s = sensors.get(0);
				manager.registerListener(this, s, SensorManager.SENSOR_DELAY_UI);
			}
    	}
    }

    @Override
    protected void onDetachedFromWindow(){
    	super.onDetachedFromWindow();
    	if(isInEditMode() == false){
    		// Removes this listener from all sensors, matching the registration made in
    		// onAttachedToWindow.
    		manager.unregisterListener(this);
    	}
    }

    //####################################################
    
    public void setMlvEventListener( mlvEventListener listener )
    {
    	_mlvEventListener = listener;
    	// Runs setListener again, which reapplies the modes and click listeners and fetches the
    	// SensorManager again.
    	setListener();
    }
    
    @Override
    protected boolean overScrollBy( int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent)
    {
    	// Drops horizontal movement and caps vertical over-scroll at 100 px, so scrollY stays
    	// within -100 to scrollRangeY+100. That range is enough to cross PullToUpdate's -20 and 8
    	// thresholds.
    	return super.overScrollBy(0, deltaY, 0, scrollY, 0, scrollRangeY, 0, 100, isTouchEvent);
    }
    
    
}
