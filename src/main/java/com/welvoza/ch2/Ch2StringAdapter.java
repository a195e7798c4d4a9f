/*
 * Shows a list of strings in single-TextView rows, giving the checked row a selection color and,
 * unless the adapter's name is F31, replaying a shared animation each time a row is bound. Rows
 * come from an internal list that Add fills and Clear replaces, not from the list given to the
 * constructor.
 */
package com.welvoza.ch2;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welvoza.a1.R;

import java.util.ArrayList;
import java.util.List;

public class Ch2StringAdapter extends ArrayAdapter<String> {
	
	static final String TAG = "Ch2StringA";
	
	/**
	 * Row background and checked-row colors, loaded at construction from the listBG and listSL
	 * resources; setBackgroundColor replaces the first.
	 */
	private int colorBG = 0, colorSL = 0;
	private Context _context = null;
	private String _name = "??";
	private List<String> _List = null;
	private LayoutInflater _inflater;
    private int _layoutId;
    private static Animation _anim1 = null;
	
	public Ch2StringAdapter(String name, Context context, int layoutId, List<String> objects) {
		super(context, 0, objects);
		Log.w(TAG, "%% - Ch2StringAdapter() ");

		_context = context;
        _inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        _layoutId = layoutId;

        _name = name;
        
        _List = new ArrayList<String>();

        if (this.colorBG == 0) colorBG = _context.getResources().getColor(R.color.listBG);
        if (this.colorSL == 0) colorSL = _context.getResources().getColor(R.color.listSL);
        if (_anim1 == null) _anim1 = AnimationUtils.loadAnimation(getContext(), R.anim.f40anim1); 
	}

	
	public List<String> getDataList() {
		return _List;
	}
	
	public void setBackgroundColor(int col) {
		colorBG = col;
	}
	
	public void Clear() {
		_List = new ArrayList<String>();
	}

	/**
	 * Empty strings are ignored.
	 */
	public void Add(String s) {
		if (s.equals("")) return;
		
		if (_List == null) _List = new ArrayList<String>();

		_List.add(s);
	}

    @Override
    public int getCount() {
        return _List.size();
    }

    @Override
    public String getItem(int position) {
        return _List.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Removes by value, so when the list holds duplicates, the first equal string is removed,
     * which may not be the one at position.
     */
    public void remove(int position) {
    	_List.remove(_List.get(position));
    }
    
	/**
	 * The layout's root view must be a TextView, as the row is cast to one, and the parent must be
	 * a ListView.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
        if (view == null) {
            view = _inflater.inflate(_layoutId, parent, false);
        }

		String p = getItem(position);
		ListView listView = (ListView) parent;

		if (view == null) {
			
		} else {
			((TextView)view).setText(p);
	        if (!_name.equals("F31")) {
	    		if (listView.getCheckedItemPosition() == position) {
	    			view.setBackgroundColor(colorSL);
	    		} else {
	    			view.setBackgroundColor(colorBG);
	    		}
	            // The shared animation is replayed on every bind, including recycled rows.
	            view.startAnimation(_anim1);
	        } else {
	        	if (listView.getCheckedItemPosition() == position) {
	    			view.setBackgroundColor(colorSL);
	    		} else {
	    			view.setBackgroundColor(colorBG);
	    		}
	        }
		}
        return view;
	}
}
