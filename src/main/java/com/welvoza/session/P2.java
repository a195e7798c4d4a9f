/*
 * Keeps login state for another remote service in static fields shared by all instances, persists
 * it in the default SharedPreferences, and drives a login through BgPost. The constructor sets the
 * Context and loads saved values, so it must run before the static Save. Login posts the login
 * form only when both ID and PW are set. onBgPostEvent saves on event 777 and then requests the
 * menu page, saves the csrfid found in event 888's body, and always notifies the listener through
 * the Handler. getCookieA and the path getters give other code what it needs to build later
 * requests.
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

public class P2 implements BgPost.BgPostListener
{
	
	final static String	P2_HOST			= "w2.p2.2ch.net";
    final static String P2_MENU			= "/p2/menu.php";
	final static String	P2_loginPATH	= "/p2/index.php";
	/**
	 * The post path carries its guid=ON query string, so getP2PostPath returns the path and query
	 * together.
	 */
	final static String	P2_postPATH		= "/p2/post.php"+"?guid=ON";
	
	private BgPost			_BgPost		= null;
	/**
	 * Bound to the constructing thread's Looper, so listener calls posted from onBgPostEvent run
	 * on that thread.
	 */
	private Handler			_handler	= null;
	private P2EventListener	_listener   = null;
	
	final static String TAG 		= "P2";  
    private static Context _context = null;
    final static String P2_USE		= "P2_USE";
    final static String P2_ID		= "P2_ID";
    final static String P2_PW		= "P2_PW";
    final static String P2_DMDM		= "P2_DMDM";
    final static String P2_MDMD		= "P2_MDMD";
    final static String P2_PS		= "P2_PS";
    final static String P2_CID		= "P2_CID";
    final static String P2_CSRFID	= "P2_CSRFID";
    final static String P2_CIP		= "P2_CIP";
    static boolean			_use		= false;
    static String			_DMDM		= "";
    static String			_MDMD		= "";
    static String			_p2ID		= "";
    static String			_p2PW		= "";
    private static String	_cid		= "";
    private static String	_ps			= "";
    private static String	_csrfid		= "";
    private static String	_check_cip	= "";
    
	public P2(Context context)
	{
		_context = context;
		Load();
		_BgPost   = new BgPost();
		_BgPost.setBgPostListener(this);
		_handler  = new Handler();
	}

	/**
	 * Unlike Maru, event 777 saves and then starts a GET of the menu page. Event 888 replaces the
	 * csrfid with what the body holds, or with empty. Every event id, known or not, posts
	 * onP2Event(800,300).
	 */
	@Override
	public void onBgPostEvent(int eventid, String result) {
		if(eventid == 777)
		{
			Save();
			_BgPost.get(P2_HOST,P2_MENU);			
		}
		if(eventid == 888)
		{
			_csrfid = getCsrfid(result);
			Log.w(TAG, "%% onBgPostEvent() _csrfid="+_csrfid);	
			Save();
		}
		if(_listener != null)
		{
			_handler.post(new Runnable() {
				@Override
				public void run () {
					_listener.onP2Event(800,300);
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
		        // Only letters and digits are captured, so csrfid=9f3a" gives 9f3a. A line where
		        // csrfid= is followed by something else is skipped.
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
	public void setP2EventListener(P2EventListener listener)
	{
		Log.w(TAG, "%% setP2EventListener");
		_listener = listener;
	}	
	public void Login()
	{
		Log.v(TAG, "%% Login() ");
		// With an empty ID or PW nothing happens: no post, broadcast, save or listener call.
		if((_p2ID.equals("") == true) || (_p2PW.equals("") == true)){return;}
		
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("form_login_id",_p2ID));
		params.add(new BasicNameValuePair("form_login_pass",_p2PW));
		// Besides the credentials, the form sets the cookie-registration and check_cip flags to 1
		// and includes the submit button field.
		params.add(new BasicNameValuePair("ctl_register_cookie","1"));
		params.add(new BasicNameValuePair("register_cookie","1"));
		params.add(new BasicNameValuePair("check_cip","1"));
		params.add(new BasicNameValuePair("submit_userlogin","ユーザログイン"));
		
		_BgPost.postHttps("Shift_Jis", "", 0, P2_HOST, P2_loginPATH, null, params);
		
		Intent broadcastIntent = new Intent();
		broadcastIntent.putExtra("message", "Hello, BroadCast!");
		broadcastIntent.putExtra("JOB", "P2Login");
		// Receivers of A1_ACTION tell this login apart from Maru's by JOB=P2Login.
		broadcastIntent.setAction("A1_ACTION");
		_context.sendBroadcast(broadcastIntent);
		
		// Fixed strings overwrite MDMD and DMDM on every attempt. The listener then gets
		// onP2Event(100,200) directly on the calling thread.
		_MDMD	= " login MDMD";
		_DMDM	= " login DMDM";
		Save();
		if(_listener != null)
		{
			_listener.onP2Event(100,200);
		}	
	}
	/**
	 * ID and PW are saved as Base64 of default-charset bytes, and everything is written in one
	 * commit.
	 */
	public static void Save()
	{
	    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(_context);
		SharedPreferences.Editor prefEditor = pref.edit();
		prefEditor.putBoolean(P2_USE, _use);
        String id = Base64.encodeToString(_p2ID.getBytes(), Base64.DEFAULT); 
        String pw = Base64.encodeToString(_p2PW.getBytes(), Base64.DEFAULT); 
		Log.v(TAG, "%% Save() id = "+id);
		prefEditor.putString(P2_ID,id);
		prefEditor.putString(P2_PW,pw);
		prefEditor.putString(P2_DMDM, _DMDM);
		prefEditor.putString(P2_MDMD, _MDMD);
		prefEditor.putString(P2_PS, _ps);
		prefEditor.putString(P2_CID, _cid);
		prefEditor.putString(P2_CSRFID, _csrfid);
		prefEditor.putString(P2_CIP, _check_cip);
	    prefEditor.commit();
	}
	/**
	 * Missing keys keep their current values; ID and PW are decoded back with the default charset.
	 */
	private static void Load()
	{
	    String id	= "";
	    String pw	= "";
	    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(_context);
	    _use	= pref.getBoolean(P2_USE, _use);
		id 		= pref.getString(P2_ID, id);
		pw 		= pref.getString(P2_PW, pw);	
		Log.v(TAG, "%% Load() id = "+id);
		_DMDM 		= pref.getString(P2_DMDM, _DMDM);
		_MDMD 		= pref.getString(P2_MDMD, _MDMD);
		_ps 		= pref.getString(P2_PS, _ps);
		_cid 		= pref.getString(P2_CID, _cid);
		_csrfid 	= pref.getString(P2_CSRFID, _csrfid); 
		_check_cip 	= pref.getString(P2_CIP, _check_cip);
		_p2ID 		= new String( Base64.decode(id, Base64.DEFAULT) );
		_p2PW 		= new String( Base64.decode(pw, Base64.DEFAULT) );
		
	    Log.v(TAG, "%% Load() _p2ID = "+_p2ID);
	}
	/**
	 * Only setUse persists at once; the other setters need a later Save.
	 */
	public static void setUse(boolean use){_use = use;Save();}	
	public static boolean	isUse()	{return _use;}
	public static String getP2Host()
	{
		return P2_HOST;
	}
	public static String getP2LoginPath()
	{
		return P2_loginPATH;
	}
	public static String getP2PostPath()
	{
		return P2_postPATH;
	}
	public static String getCsrfid()
	{
		return _csrfid;
	}
	public static void	setID(String id){_p2ID = id;}
	public static void	setPW(String pw){_p2PW = pw;}
	public static String	getID(){return _p2ID;}
	public static String	getPW(){return _p2PW;}
	public static String	getMDMD(){return _MDMD;}
	public static String	getDMDM(){return _DMDM;}
	public static String	getPs(){return _ps;}
	public static String	getCid(){return _cid;}
	public static String	getCip(){return _check_cip;}
	public static void	setCid(String cid){_cid = cid;}
	public static void	setCip(String cip){_check_cip = cip;}
	public static void	setPs(String ps){_ps = ps;}
	/**
	 * The optional PS, cid and check_cip parts appear only when non-empty, between the fixed b,
	 * READJS and yuki parts. With all three empty it returns b=pc; READJS="off"; yuki=akari; .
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
	
	public interface P2EventListener
	{
		public static final int EVENT_NONE = 1;
		public void onP2Event(int eventId, int value);
	}
	
}
