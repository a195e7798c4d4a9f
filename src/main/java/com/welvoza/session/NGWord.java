/*
 * Holds a static, newest-first list of words shared by every instance and persists at most
 * MAX_LENGTH of them under keys NGWord_0 upward. The constructor empties the list without loading,
 * and Load restores it. existNgWord tests text for any stored word as a substring.
 */
package com.welvoza.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class NGWord
{
    final static String TAG = "NGWord";  
    
    final static int MAX_LENGTH = 50;

    private static Context _context = null;
    
    private static List<String>	_List = null;
	
	public NGWord(Context context)
	{
		_context = context;
		Clear();
	}
	public static void Clear()
	{
		_List = new ArrayList<String>();
	}
	/**
	 * Returns the live list, not a copy, so edits through it change isNG, existNgWord and Save.
	 */
	public static List<String> getList()
	{
		return _List;
	}	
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
	 * Stops at the first word contained in moto: "no spam here" with words [ham, spam] returns
	 * true. An empty list returns false.
	 */
	public static boolean	existNgWord(String moto)
	{
		boolean ret = false;
		for (String word : _List)
		{
			if(moto.contains(word))
			{
				ret = true;
				break;
			}
		}
	
		return ret;
	}
	public static void Save()
	{
		int num = _List.size();
		Log.v(TAG, "%% Save() num="+num);
	    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(_context);
		SharedPreferences.Editor prefEditor = pref.edit();
		if(num > MAX_LENGTH){num = MAX_LENGTH;}
		for(int i = num - 1; i >= 0; --i)
	    {
			String name = "NGWord_"+i;
	    	prefEditor.putString(name, _List.get(i));
	    }
		// 消した分のキーも消す (残っていると次の Load で戻ってくる)
		for(int i = num; i < MAX_LENGTH; ++i) prefEditor.remove("NGWord_"+i);
	    prefEditor.commit();
	}
	/**
	 * Missing keys read as empty and add skips them, so gaps in the numbering are harmless.
	 */
	public static void Load()
	{
		Clear();
	    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(_context);
	    // add() は先頭に入れるので、後ろのキーから読んで保存した順に戻す
	    for(int i = MAX_LENGTH - 1; i >= 0; --i)
	    {
			String name = "NGWord_"+i;
	    	String value = pref.getString(name, "");
	    	NGWord.add(value);
	    }
	}
}
