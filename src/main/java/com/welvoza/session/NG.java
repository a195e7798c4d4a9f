/*
 * Holds a static, newest-first list of strings for exact-match checks, shared by every instance,
 * and persists at most MAX_LENGTH of them under keys NG_0 upward. The constructor sets the Context
 * and empties the list without loading, so Load must be called to bring stored entries back.
 */
package com.welvoza.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

public class NG
{
    final static String TAG = "NG";  
    
    final static int MAX_LENGTH = 50;

    private static Context _context = null;
    
    private static List<String>	_List = null;
	
	public NG(Context context)
	{
		_context = context;
		Clear();
	}
	public static void Clear()
	{
		_List = new ArrayList<String>();
	}
	/**
	 * Empty input is refused and null throws. A repeat moves to the front, so add(b) on [a,b]
	 * gives [b,a].
	 */
	public static boolean	add(String ng)
	{
		boolean suc = false;
		if(ng.equals("") == false)
		{
			_List.remove(ng);
			_List.add(0,ng);
			suc = true;
		}
		return suc;
	}
	public static void	remove(String ng)
	{
		_List.remove(ng);
	}	
	public static boolean	isNG(String ng)
	{
		boolean ret = false;
		if(_List.contains(ng))
		{
			ret = true;
		}
		return ret;
	}
	/**
	 * NG_0 holds the newest entry; with more than 50 entries only the newest 50 are saved.
	 */
	public static void Save()
	{
	    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(_context);
		SharedPreferences.Editor prefEditor = pref.edit();
		int num = _List.size();
		if(num > MAX_LENGTH){num = MAX_LENGTH;}
		for(int i = num - 1; i >= 0; --i)
	    {
			String name = "NG_"+i;
	    	prefEditor.putString(name, _List.get(i));
	    }
		// 消した分のキーも消す (残っていると次の Load で戻ってくる)
		for(int i = num; i < MAX_LENGTH; ++i) prefEditor.remove("NG_"+i);
	    prefEditor.commit();
	}
	public static void Load()
	{
		Clear();
	    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(_context);
	    // add() は先頭に入れるので、後ろのキーから読んで保存した順に戻す
	    for(int i = MAX_LENGTH - 1; i >= 0; --i)
	    {
			String name = "NG_"+i;
	    	String value = pref.getString(name, "");
	    	NG.add(value);
	    }
	}
}
