/*
 * Shows board entries as rows of a ListView, building each Ch2Ita from a title and a board URL
 * passed to Add. The adapter keeps its own list, and getCount, getItem and remove read that list
 * rather than the one handed to the superclass. getView binds a TextView per row and highlights
 * the list's checked position. A tap plays an animation and then opens the board's thread list
 * unless Souko reports a board load in progress. A long press plays a fade and then asks Souko to
 * delete the entry at its current index.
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

import com.welvoza.a1.MainActivity;
import com.welvoza.a1.R;
import com.welvoza.a1.Souko;

import java.util.ArrayList;
import java.util.List;

public class Ch2ItaAdapter extends ArrayAdapter<Ch2Ita> {
	final static String TAG = "Ch2ItaA";
	private static Animation _anim1 = null;
	/**
	 * Zero means the colour is not loaded yet; setBackgroundColor can replace the normal colour
	 * afterwards.
	 */
	private int colorBG = 0; 	// リストの通常の背景色
	private int colorSL = 0;	// リストの選択された際の背景色

	private MainActivity _activity = null;
	private Souko _souko = null;
	private List<Ch2Ita> _List = null;		// 表示する板の一覧
	private LayoutInflater _inflater;
	private int _layoutId;
	
	public Ch2ItaAdapter(MainActivity act, Souko souko, int layoutId, List<Ch2Ita> objects) {

		super(act, 0, objects);
		_activity = act;
		_souko = souko;
		_inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		_layoutId = layoutId;

		// Starts empty whatever list was passed to super, so rows appear only through Add.
		_List = new ArrayList<Ch2Ita>();
		if (colorBG == 0) {
			colorBG = _activity.getResources().getColor(R.color.listBG);
		}
		if (colorSL == 0) {	
			colorSL = _activity.getResources().getColor(R.color.listSL);
		}
		if (_anim1 == null) {
			_anim1 = AnimationUtils.loadAnimation(getContext(), R.anim.f40anim1);
		}
	}

	public List<Ch2Ita>getDataList() {
		return _List;
	}	

	public void setBackgroundColor(int col) {
		colorBG = col;
	}
	/**
	 * Replaces the list instead of emptying it, so a list taken earlier from getDataList keeps its
	 * items; no change notification is sent.
	 */
	public void Clear() {
		_List = new ArrayList<Ch2Ita>();
	}
	/**
	 * An empty URL adds nothing, and an empty title gets a placeholder name. The URL goes through
	 * the regex in Ch2Ita.setCh2Ita, so a URL that does not match still adds an entry with empty
	 * host and board.
	 */
	public void Add(String subject, String url) {
		if (url.equals("")) {
			return;
		}
		if (subject.equals("")) {
			subject = "???板";
		}

		if (_List == null) {
			_List = new ArrayList<Ch2Ita>();
		}
		Ch2Ita ita = new Ch2Ita(_activity, _souko);
		ita.setCh2Ita(subject, url);
		_List.add(ita);
	}
	
	@Override
	public int getCount() {
		return (_List.size());
	}

	@Override
   	public Ch2Ita getItem(int position) {
		return (_List.get(position));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void remove(int position) {
		// Looks up the entry, then removes it with List.remove(Object). Ch2Ita does not override
		// equals, so the match is by identity.
		_List.remove(_List.get(position));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Recycled rows are reused, and the layout root must be a TextView because of the cast in
		// the next call.
		if (convertView == null) {
			convertView = _inflater.inflate(_layoutId, parent, false);
		}
		setItaTextView(_activity, (TextView) convertView, getItem(position));

		// The parent must be a ListView; its checked position picks the selected colour for
		// exactly one row.
		final ListView itaListView = (ListView) parent;

		if (convertView != null) {
			if (itaListView.getCheckedItemPosition() == position) {
				convertView.setBackgroundColor(colorSL);
			} else {
				convertView.setBackgroundColor(colorBG);	// 通常背景色
			}
		}

		return convertView;
	}

	// タブに板情報を設定し、クリックで板のスレッド一覧を表示
	private void setItaTextView(MainActivity act, TextView tv, Ch2Ita ita) {

		if (tv == null) return;
		if (ita == null) return;

		// アニメーションの設定
		Animation anim1 = AnimationUtils.loadAnimation(act, R.anim.fade_anim);
		Animation anim6 = AnimationUtils.loadAnimation(act, R.anim.f40anim2);	// タブ用アニメ

		tv.setText(ita.getSubject());	// タブに板名を入れる
		tv.setOnClickListener(new View.OnClickListener() {	// タブ選択でスレ一覧表示へ
			@Override
			public void onClick(View v) {
				if (act == null) {	// Mainのコンテクスト
					Log.e(TAG, "%% ● onClick(tv) setDatTextView() context == null");
				} else {
					final String url = ita.getBrdUrl();	// 板のURL
					final String itaName = ita.getSubject();
					if (anim6 != null) {
						anim6.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationEnd(Animation animation) {
								// Runs only after the tap animation ends. The page switch always
								// happens, but the thread list is loaded only when busyItaLoad
								// returns false.
								act.setCurrentItemWithPush(1, 3);
								if (! _souko.busyItaLoad(act)) {
									act.setIta(itaName, url, true);	// スレッド一覧表示
								}
							}
							@Override
							public void onAnimationRepeat(Animation animation) {
							}
							@Override
							public void onAnimationStart(Animation animation) {
							}    			
						});
						v.startAnimation(anim6);
					}
				}
			}
		});
		// 板タブ長押で板を削除
		tv.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {				
				if (anim1 != null) {
					anim1.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}
						@Override
						public void onAnimationEnd(Animation animation) {
							// The index is read when the fade ends, so it reflects the list at
							// that moment; it is -1 if the entry is no longer in the list.
							final int idx = _List.indexOf(ita);
							_souko.DeleteItaOkini(idx, ita);	// 板を削除
						}
						@Override
						public void onAnimationRepeat(Animation animation) {
						}    			
					});
				}	
				if (anim1 != null) {
					v.startAnimation(anim1);
				}
				// Returning true consumes the long press, so the tap listener does not also run.
				return true;	
			}
		});
	}
}
