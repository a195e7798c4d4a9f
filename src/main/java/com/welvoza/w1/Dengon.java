package com.welvoza.w1;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welvoza.a1.R;

/**
 * Static helpers that put a message into a TextView found near a given view and start
 * UIAnimation.startAlpha on it.
 */
public class Dengon {
    static final String TAG = "Dengon";
	
	static Animation _anim1 = null;

	/**
	 * kouku is looked up in the grandparent of v, which must be a RelativeLayout or the cast in
	 * getViewById fails.
	 */
	public static void show( int kouku , View v , String m ){
		if( v == null ){
			Log.d ( TAG ,"DV%% ●Dengon.show(11) v == null");
			return;
		}
		
		TextView d = (TextView)getViewById( v, kouku );
		if( d == null ){
			Log.d ( TAG ,"DV%% ●Dengon.show(13) d == null");
			return;
		}

		d.setText(m);
		UIAnimation.startAlpha( d, 0.f, 2000L );
	}

	public static void show2( int kouku , ViewPager vp , String m ){
		if( vp == null ){
			Log.e( TAG, "DV%% ●Dengon.show(21) vp == null" );
			return;
		}
		
		int page = vp.getCurrentItem();
		int c = vp.getChildCount();
		// This writes to every page the pager currently holds as a child, not only the current
		// one.
		for(int n = 0 ; n < c ; n++ ){
			View v = vp.getChildAt( n );
			if( v == null ){
				Log.e( TAG, "DV%% ●Dengon.show(22) v == null" );
				continue;
			}

			TextView d = (TextView)v.findViewById( kouku );
			if( d == null ){
				Log.e( TAG, "DV%% ●Dengon.show(23) d == null" );
				continue;
			}

			d.setText(m);
			UIAnimation.startAlpha( d, 0.f, 2500L );
		}
	}

	public static void show3( int id , View v , String m ){
		if( v == null ){
			Log.d ( TAG ,"DV%% ●Dengon.show(31) v == null");
			return;
		}

		View vv = v;
		for(;;){ 
			if(vv == null){
				break;
			}
			
			// The match is by simple class name only, so a ViewPager subclass with another name is
			// walked past.
			if( vv.getClass().getSimpleName().equals("ViewPager")){
				show2( id , (ViewPager)vv , m);
				return;
			}
			// The window's top view has no View parent: the lookup below starts there.
			if( !(vv.getParent() instanceof View) ){
				break;
			}
			vv = (View) vv.getParent();
		}
		if( vv == null ){
			Log.d ( TAG , "%% ●Dengon.show(32) vvv == null" );
			return;
		}

		TextView d = (TextView) vv.findViewById(id );
		if( d == null ){
			Log.d ( TAG , "%% ●Dengon.show(33) d == null" );
			return;
		}
		
		Log.d ( TAG , "%% ●Dengon.view みっけ m=" + m);
		d.setText(m);
		UIAnimation.startAlpha( d, 0.f, 2200L );
	}

	/**
	 * Returns v itself or the nearest ancestor whose simple class name equals className. Returns
	 * null if none matches.
	 */
	public static View findParent( View v , String className ){
		View vv = v;
		for(;;){
			if(vv == null){
				break;
			}
			
			String cl = vv.getClass().getSimpleName();
			if( cl.equals(className)){
				return(vv);
			}
			
			ViewParent vp = vv.getParent();
			// Above the window's top view there is no View: nothing matched.
			vv = (vp instanceof View) ? (View) vp : null;
		}
		Log.d ( TAG ,"%% ●findParent 見つからなかった = " + className);
		return(null);
	}

	public static void ShowRes( Context c , View v , CharSequence m ){
		if( v == null ){
			Log.d ( TAG ,"%% ●Dengon.ShowRes() v == null");
			return;
		}
		
		//v を頭に cls = RelativeLayout であるParent を探す。	-> View parent | null
		View parent = findParent( v , "RelativeLayout" );
		if( parent == null ){
			Log.d ( TAG ,"%% ●Dengon.ShowRes() parent == null");
			return;
		}

		final TextView tv = (TextView)parent.findViewById(R.id.resPop2);
		if( tv == null ){
			Log.d ( TAG ,"%% ●Dengon.ShowRes() tv == null");
			return;
		}
		
		// This assumes resPop2 sits directly inside a ScrollView.
		ScrollView sv = (ScrollView)tv.getParent();
		if( sv == null ){
			Log.d ( TAG ,"%% ●Dengon.ShowRes() sv == null");
			return;
		}

		String mes = tv.getText().toString();
		if( mes == null ){
			return;
		}
		// This toggles the popup: the same text again hides and clears it, and anything else shows
		// it. equals is true only when m is a String with the same characters; the shown text may be
		// styled, so it is read as plain characters.
		if( mes.equals(m) ){
			sv.setVisibility( View.INVISIBLE );
			tv.setText("");
		}else{
			sv.setVisibility( View.VISIBLE );
			tv.setText( m );
		}
		// This runs in both branches. doAnim1 makes tv visible with alpha 1 even when the
		// ScrollView was just hidden.
		doAnim1( c , tv );
	}
	
	private static void doAnim1( Context c , View v ){
		if( v == null ){
			return;
		}
		// The animation is loaded once from the first caller's Context and shared by every later
		// call.
		if( _anim1 == null ){
			_anim1 = AnimationUtils.loadAnimation( c , R.anim.popup );
		}

		if( _anim1 != null ){
			v.setScaleY( 1.0F );
			v.setVisibility( View.VISIBLE);
			v.setAlpha( 1.0F );
			v.startAnimation( _anim1 );
		}
	}

	/**
	 * Searches id from v's grandparent. Returns null if v, its parent or its grandparent is
	 * missing.
	 */
	public static View getViewById( View v , int id ){
		if(v == null ){
			//親Viewや親Parentを得られなかった場合に null 
			Log.d ( TAG ,"DV%% ●getViewById.show() v == null");
			return(null);
		}
		ViewParent p = v.getParent();
		if(p == null ){
			//親Viewや親Parentを得られなかった場合に null 
			Log.d ( TAG ,"DV%% ●getViewById.show() p == null");
			return(null);
		}
		RelativeLayout pp = (RelativeLayout)p.getParent();
		if(pp == null ){
			//親の親を得られなかった場合に null 
			Log.d ( TAG ,"DV%% ●getViewById.show() pp == null");
			return(null);
		}
		//親の親(RelativeLayout)から指定のViewをIDから得る。
		return( pp.findViewById(id));
	}
}
