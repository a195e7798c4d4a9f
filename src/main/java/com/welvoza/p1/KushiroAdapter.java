/*
 * Shows Sanma entries in a ListView, one row per entry, and highlights the checked row. Entries
 * live in the adapter's own list, which Add fills and Clear resets, and getCount, getItem and
 * getView read only that list. The list given to the constructor goes to the superclass but is not
 * counted. Each row shows the fixed label "HTTP", the port, the rating and the full url.
 */
package com.welvoza.p1;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welvoza.a1.R;

import java.util.ArrayList;
import java.util.List;

public class KushiroAdapter extends ArrayAdapter<Sanma>
{
	@SuppressWarnings("unused")
	static final String TAG = "ResAdapter";

	private Context _context = null;

	private int colorBG = 0;
	private int colorSL = 0;

	private List<Sanma> _List = null;

	/**
	 * Loads both highlight colours from resources once per instance, then starts with an empty
	 * list.
	 */
	public KushiroAdapter( Context context, int resource, List<Sanma> objects )
	{
		super(context, 0, objects);
		_context = context;
		_inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        _layoutId = resource;
        if (colorBG == 0) colorBG = _context.getResources().getColor(R.color.listBG);
        if (colorSL == 0) colorSL = _context.getResources().getColor(R.color.listSL);
		Clear();
	}
	
	private LayoutInflater _inflater;
	private int _layoutId;
	
	/**
	 * Entries are kept in arrival order, and duplicates are allowed.
	 */
	public void Add(Sanma sanma) {
		if (sanma.equals("")) return;
		if (_List == null) _List = new ArrayList<Sanma>();
		_List.add(sanma);
	}
	public void Clear() {
		_List = new ArrayList<Sanma>();
	}
	
	@Override
	public int getCount() {
		return _List.size();
	}

	@Override
	public Sanma getItem(int position) {
		return _List.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row index, so ids shift when the list is cleared and refilled.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			if (_context == null) {
				Log.e(TAG, "%% getView() mMainActivity == null");
				return view;
			}
			LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(_layoutId, null);
		}

		Sanma sanma = getItem(position);
		TextView La1 = (TextView) view.findViewById(R.id.f50La1);
		TextView La2 = (TextView) view.findViewById(R.id.f50La2);
		TextView La3 = (TextView) view.findViewById(R.id.f50La3);
		TextView textView1 = (TextView) view.findViewById(R.id.textView1);
		if (sanma != null){
			if (La1 != null) La1.setText("HTTP");
			if (La2 != null) La2.setText(" " + sanma.getPort());
			if (La3 != null) La3.setText(sanma.getRait());
			if (textView1 != null) textView1.setText(sanma.getUrl());
		}

		// Assumes the parent is a ListView. Both branches set the background because a recycled
		// view may still carry the previous row's colour.
		ListView listView = (ListView) parent;
		if (listView.getCheckedItemPosition() == position) {
			textView1.setBackgroundColor(colorSL);
		}else{
			textView1.setBackgroundColor(colorBG);
		}

		return view;
	}
}
