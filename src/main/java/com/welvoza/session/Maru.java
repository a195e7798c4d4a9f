/*
 * Keeps login state for one remote service in static fields shared by every instance, persists it
 * in the default SharedPreferences, and posts the login form through BgPost. The constructor
 * stores the Context and calls Load. Login sends ID and PW, broadcasts an A1_ACTION intent and
 * notifies the listener straight away. onBgPostEvent handles BgPost results: it keeps the csrfid
 * from event 888, saves, and notifies the listener through the Handler. getCookieA assembles a
 * cookie string from the stored ps, cid and check_cip values.
 */
package com.welvoza.session;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import com.welvoza.w1.BgPost;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Maru implements BgPost.BgPostListener
{
	final static String	MARU_HOST	= "2chv.tora3.net";
	final static String	MARU_loginPATH = "/futen.cgi";
	
	private BgPost		_BgPost		= null;
	/**
	 * Bound to the constructing thread's Looper; onBgPostEvent posts listener calls through it so
	 * they run on that thread.
	 */
	private Handler		_handler	= null;
	private MaruEventListener	_listener = null;
	
	final static String TAG 		= "Maru";  
    /**
     * Static and replaced by each new instance; Save reads it, so a constructor must run before
     * Save is called.
     */
    private static Context _context = null;
    final static String MARU_USE	= "MARU_USE";
    final static String MARU_ID		= "MARU_ID";
    final static String MARU_PW		= "MARU_PW";
    final static String MARU_DMDM	= "MARU_DMDM";
    final static String MARU_MDMD	= "MARU_MDMD";
    final static String MARU_PS		= "MARU_PS";
    final static String MARU_CID	= "MARU_CID";
    final static String MARU_CSRFID	= "MARU_CSRFID";
    final static String MARU_CIP	= "MARU_CIP";
    static boolean			_use		= false;
    static String			_DMDM		= "";
    static String			_MDMD		= "";
    static String			_maruID		= "";
    static String			_maruPW		= "";
    private static String	_cid		= "";
    private static String	_ps			= "";
    private static String	_csrfid		= "";
    private static String	_check_cip	= "";
    
	public Maru(Context context)
	{
		_context  = context;
		Load();
		_BgPost   = new BgPost();
		_BgPost.setBgPostListener(this);
		_handler  = new Handler();
	}

	/**
	 * Event 777 only saves, and event 888 stores the csrfid parsed from the body (empty if none)
	 * and saves. Other ids save nothing. Every event then posts onMaruEvent(800,300) to the
	 * Handler.
	 */
	@Override
	public void onBgPostEvent(int eventid, String result)
	{
		Log.w(TAG, "%% onBgPostEvent() eventid="+eventid);
		
		if(eventid == 777)
		{
			Log.w(TAG, "%% onBgPostEvent() result="+result);
			Save();
		}else
		if(eventid == 888)
		{
			Log.w(TAG, "%% onBgPostEvent() result="+result);
			_csrfid = getCsrfid(result);
			Log.w(TAG, "%% onBgPostEvent() _csrfid="+_csrfid);		
			Save();
		}
			
		if(_listener != null)
		{
			_handler.post(new Runnable() {
				@Override
				public void run () {
					_listener.onMaruEvent(800,300);
				}
			});
		}			
	}
	
	/**
	 * Returns the value following "csrfid=" on the first line that has one, or "".
	 */
	private String getCsrfid(final String html)
	{
		String csrfid = "";
		
		String[] aline = html.split("\n");
		for (String line : aline)
		{
			if(line.contains("csrfid="))
			{
		        // The token must be letters or digits, so a line holding csrfid=ab12&y=1 yields
		        // ab12. If csrfid= is followed by another character, the loop tries the next line.
		        Pattern pattern = Pattern.compile("csrfid=([a-zA-Z0-9]+)");
		        Matcher matcher = pattern.matcher(line);			
		        if(matcher.find()) 
		        {
		        	csrfid = matcher.group(1);
		        	break;
		        }
			}
		}

		return csrfid;
	}
	public void setMaruEventListener(MaruEventListener listener)
	{
		Log.w(TAG, "%% setMaruEventListener");
		_listener = listener;
	}	
	/**
	 * Posts the loaded ID and PW even when they are empty. It then broadcasts, overwrites MDMD and
	 * DMDM with fixed strings, saves, and calls the listener directly with (100,200).
	 */
	public void Login()
	{
		Log.v(TAG, "%% Login() ");
		
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("ID",_maruID));
		params.add(new BasicNameValuePair("PW",_maruPW));
		
		_BgPost.postHttps("Shift_Jis", "", 0, MARU_HOST, MARU_loginPATH, null, params);

		Intent broadcastIntent = new Intent();
		broadcastIntent.putExtra("message", "Hello, BroadCast!");
		broadcastIntent.putExtra("JOB", "MaruLogin");
		broadcastIntent.setAction("A1_ACTION");
		_context.sendBroadcast(broadcastIntent);


		_MDMD	= " login MDMD";
		_DMDM	= " login DMDM";
		Save();
		if(_listener != null)
		{
			_listener.onMaruEvent(100,200);
		}	
	}
	/**
	 * ID and PW are Base64-encoded from default-charset bytes; Load decodes them with new String,
	 * which uses the same charset.
	 */
	public static void Save()
	{
	    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(_context);
		SharedPreferences.Editor prefEditor = pref.edit();
		prefEditor.putBoolean(MARU_USE, _use);
        String id = Base64.encodeToString(_maruID.getBytes(), Base64.DEFAULT); 
        String pw = Base64.encodeToString(_maruPW.getBytes(), Base64.DEFAULT); 
		Log.v(TAG, "%% Save() id = "+id);
		prefEditor.putString(MARU_ID,id);
		prefEditor.putString(MARU_PW,pw);
		prefEditor.putString(MARU_DMDM, _DMDM);
		prefEditor.putString(MARU_MDMD, _MDMD);
		prefEditor.putString(MARU_PS, _ps);
		prefEditor.putString(MARU_CID, _cid);
		prefEditor.putString(MARU_CSRFID, _csrfid);
		prefEditor.putString(MARU_CIP, _check_cip);
	    prefEditor.commit();
	}
	/**
	 * Missing keys keep the current field values, so a first run leaves everything empty.
	 */
	private static void Load()
	{
	    String id	= "";
	    String pw	= "";
	    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(_context);
	    _use	= pref.getBoolean(MARU_USE, _use);
		id		= pref.getString(MARU_ID, id);
		pw		= pref.getString(MARU_PW, pw);	
		Log.v(TAG, "%% Load() id = "+id);
		_DMDM		= pref.getString(MARU_DMDM, _DMDM);
		_MDMD		= pref.getString(MARU_MDMD, _MDMD);
		_ps			= pref.getString(MARU_PS, _ps);
		_cid		= pref.getString(MARU_CID, _cid);
		_csrfid		= pref.getString(MARU_CSRFID, _csrfid); 
		_check_cip	= pref.getString(MARU_CIP, _check_cip);
		_maruID		= new String( Base64.decode(id, Base64.DEFAULT) );
		_maruPW		= new String( Base64.decode(pw, Base64.DEFAULT) );
		
	    Log.v(TAG, "%% Load() _maruID = "+_maruID);
	}
	/**
	 * Only setUse saves at once; the other setters change memory and need a later Save.
	 */
	public static void setUse(boolean use){_use = use;Save();}	
	public static boolean	isUse()	{return _use;}
	public static String getMaruHost()
	{
		return MARU_HOST;
	}
	public static String getMaruLoginPath()
	{
		return MARU_loginPATH;
	}
	public static String getCsrfid()
	{
		return _csrfid;
	}
	public static void	setID(String id){_maruID = id;}
	public static void	setPW(String pw){_maruPW = pw;}
	public static String	getID(){return _maruID;}
	public static String	getPW(){return _maruPW;}
	public static String	getMDMD(){return _MDMD;}
	public static String	getDMDM(){return _DMDM;}
	public static String	getPs(){return _ps;}
	public static String	getCid(){return _cid;}
	public static String	getCip(){return _check_cip;}
	public static void	setCid(String cid){_cid = cid;}
	public static void	setCip(String cip){_check_cip = cip;}
	public static void	setPs(String ps){_ps = ps;}
	/**
	 * For ps empty, cid c1 and cip empty this returns b=pc; READJS="off"; cid=c1; yuki=akari; with
	 * each part ending in a semicolon and a space.
	 */
	public static String getCookieA()
	{
		String ck = "b=pc; READJS=\"off\"; ";
		String cid = getCid();
		String cip = getCip();
		String ps  = getPs();
		if(ps.equals("") == false){ck = ck + "PS=" + ps + "; ";}
		if(cid.equals("") == false){ck = ck + "cid=" + cid + "; ";}
		if(cip.equals("") == false){ck = ck + "check_cip=" + cip + "; ";}
		ck = ck + "yuki=akari; ";
		return ck;
	}
	
	public interface MaruEventListener
	{
		public static final int EVENT_NONE = 1;
		public void onMaruEvent(int eventId, int value);
	}

}
