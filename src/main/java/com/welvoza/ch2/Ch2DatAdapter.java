/*
 * An ArrayAdapter that shows thread rows (Ch2Dat) in a ListView. It counts and serves rows from
 * its own _dataList, not from the list handed to the super constructor. getView binds each row
 * through setSummaryTextView, setLA3 and setDatTextView. Tapping the board name or the title plays
 * an animation, switches the activity page and loads the board or thread unless Souko reports a
 * load in progress. DatFilter narrows _dataList against a snapshot kept in _saveList. When _page
 * is 1, row animations are skipped and a long press on the title deletes the favorite.
 */
package com.welvoza.ch2;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvoza.a1.MainActivity;
import com.welvoza.a1.R;
import com.welvoza.a1.Souko;

import java.util.ArrayList;
import java.util.List;

public class Ch2DatAdapter extends ArrayAdapter<Ch2Dat> {
	final static String TAG = "Ch2DatAdapter";
	
    private MainActivity _activity = null;
    private Souko _souko = null;
    private int _page = 0;
    
    /**
     * This list, not the one given to the super constructor, is what getCount, getItem, addItem
     * and remove work on; DatFilter replaces it wholesale with its result list.
     */
    private List<Ch2Dat> _dataList = new ArrayList<Ch2Dat>();  // 解析後の格納用
    /**
     * Holds the unfiltered rows once a non-empty filter has run; it stays null until then, and
     * Clear sets it back to null so the next filter takes a fresh snapshot.
     */
    private List<Ch2Dat> _saveList = null;

    @SuppressWarnings("unused")
	private int layoutId;

    /**
     * Cached across all instances; a value of 0 means the color has not been loaded yet, so the
     * first constructor fills it from resources.
     */
    private static int colorBG = 0;
    private static int colorSL = 0;
    
    // リスト地獄のフィルターに関連したもの　このクラスのみで使用する
    private DatFilter _resFilter = null;

    LayoutInflater inflater;
    
    /**
     * コンストラクタ
     */
    public Ch2DatAdapter(MainActivity act, Souko souko, int page,int layoutId, List<Ch2Dat> objects) {
        super(act, 0, objects);
        inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.layoutId = layoutId;
        this._activity = act;
        this._souko = souko;
        this._page = page;
        
        if (Ch2DatAdapter.colorBG == 0) {
        	Ch2DatAdapter.colorBG = this._activity.getResources().getColor(R.color.datBG);
        }
        if (Ch2DatAdapter.colorSL == 0) {
        	Ch2DatAdapter.colorSL = this._activity.getResources().getColor(R.color.datSL);
        }
    }


	/**
	 * テキストの解析後のデータが格納されたリスト
	 */
    public List<Ch2Dat> getDataList() {
    	return _dataList;
    }
    
    public void Clear() {
    	// Dropping the snapshot as well means a later filter copies the new rows rather than
    	// restoring the old ones.
    	_dataList = new ArrayList<Ch2Dat>();
    	_saveList = null;
    }

    
    /**
     * リストの要素数をリターン
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        return _dataList.size();
    }

    /**
     * リストの要素を返す
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Ch2Dat getItem(int position) {
    	// Positions at or past the end yield null rather than throwing, and getView logs that case
    	// instead of binding the row.
    	return position < getCount() ? _dataList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when rows are removed or filtered.
        return position;
    }
    
    
    public void addItem(Ch2Dat item) {
    	_dataList.add(item);
    }
    
    public void remove(final int position) {
    	// Looks up the row at position and removes it through List.remove(Object), which takes out
    	// the first matching element.
    	_dataList.remove(_dataList.get(position));
    }

    
 // 勢いを表示する TextView をセット
    private void setLA3(final TextView tv, final Ch2Dat dat, final int position) {
		if (tv == null || dat == null)
			return;

    	// Loaded anew on each bind; the listener attached below has empty callbacks, so it only
    	// plays.
    	Animation animMatsuri = AnimationUtils.loadAnimation(this.getContext(),R.anim.f40matsuri1);
    	if (animMatsuri == null) 
    		return;
    	
		animMatsuri.setAnimationListener(new AnimationListener(){
			public void onAnimationStart(Animation animation){}
    		public void onAnimationRepeat(Animation animation){ }
    		public void onAnimationEnd(Animation animation) {
    		}
    	});

		// Page 1 rows get no animation, matching the row animation rule in getView.
		if (_page != 1) {
			tv.startAnimation(animMatsuri);
		}
		tv.setTextSize(dat.getIkioiFontSize());
		tv.setTextColor(dat.getIkioiColor());
		tv.setText(dat.getIkioi());

		// Tapping the activity figure clears the thread cache, the same action as the la4 and la6
		// taps.
		tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.w(TAG, "%% ● onClick(la3) Ch2DatAdapterF40 position = " + position);
				Log.v(TAG, "%% ● key = " + dat.getKey());
				dat.deleteCache(_activity);
			}
		});    			    		

    }


	@Override
	public Filter getFilter() {
		Log.w(TAG, "%% getFilter()");
		
		// Created lazily and reused, so _saveList and the filter state persist across calls.
		if (_resFilter == null) {
			_resFilter = new DatFilter();
		}
		return _resFilter;
	}




	// 目的のリストをTextViewに設定
	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View v = convertView;
		// Recycled rows are reused as is; every listener and text is reassigned below, so nothing
		// from the previous position survives.
		if (v == null) {
			LayoutInflater inflater =
					(LayoutInflater)_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Inflated without a parent, so the list positions the row itself.
			v = inflater.inflate(R.layout.f42list1, null);
		}
		
		if (v == null) {
			return null;
		}

		// リスト地獄に表示されるデータを取得(１行分)
		final Ch2Dat dat = getItem(position);
		
		// レイアウト設定で使用する変数を準備(ただし設定はまだ)
		TextView la1 = (TextView) v.findViewById(R.id.f50La1);
		TextView la2 = (TextView) v.findViewById(R.id.f50La2);
		TextView la3 = (TextView) v.findViewById(R.id.f50La3);
		TextView la4 = (TextView) v.findViewById(R.id.f50La4);
		TextView la5 = (TextView) v.findViewById(R.id.f50La5);
		TextView la6 = (TextView) v.findViewById(R.id.f50La6);
		TextView textView2 = (TextView) v.findViewById(R.id.textView2);
		TextView textView3 = (TextView) v.findViewById(R.id.textView3);
		final View oyaoya = v.findViewById(R.id.oyaoya);
		final View listItem = v.findViewById(R.id.listitem);
		
    	// ------------------------------------------------------------------
		// いろいろなオブジェクトに必要なデータを設定していく
    	// ------------------------------------------------------------------
		if (dat == null) {
			Log.v(TAG, "%% ● getView() dat == null");
		}
		else {
			//　レスの番号を表示
			if (la1 != null) 
				la1.setText(dat.getNo());

			// 板名を表示、タップで板に移動
			setSummaryTextView(_activity, la2, dat);
			// 勢いを表示
			setLA3(la3,dat,position);
			
			// 未読取得ボタンの表示
			if (la4 != null) {
				la4.setText(dat.getNewResNum());

				la4.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.w(TAG, "%% ● onClick(la4) Ch2DatAdapterF40 position = " + position);
						Log.v(TAG, "%% ● key = " + dat.getKey());
						// キャッシュを削除する
						dat.deleteCache(_activity);
					}
				});    			    		
			}

			// 新着分のレスの数
			if (la6 != null) {
				String shin = dat.getShinchaku();
				// An empty new-response count shows white, any other value red.
				if (shin.equals(""))
					la6.setTextColor(0xFFFFFFFF);
				else
					la6.setTextColor(0xFFFF0000);
				la6.setText(shin);

				la6.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.w(TAG, "%% ● onClick(la6) Ch2DatAdapterF40 position = " + position);
						Log.v(TAG, "%% ● key = " + dat.getKey());
						// キャッシュを削除する
						dat.deleteCache(_activity);
					}
				});    			    		

			}
			if (la5 != null) {
				String ls5 = dat.getOkini();
				// The top row shows a placeholder label when it has no favorite mark, so it always
				// offers a visible tap target.
				if (position == 0 && ls5.equals(""))
					ls5 = "押";
				la5.setText(ls5);

				la5.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.w(TAG, "%% ● onClick(la5) Ch2DatAdapterF40 position = " + position);
						Log.v(TAG, "%% ● key = " + dat.getKey());
						// お気に入りを切り替える
						dat.OkiniToggle(_activity);
					}
				});    			    		

			}
			
    		// スレッド名を取得してTextViewに表示させる
    		// また、直下でクリックリスナーも設定する
    		setDatTextView(_activity, textView2, dat);
		}  // else dat == null

		
    	// -------------------------------------------------------------------
		// 選択環境を担う色、選択されている行とされていない行とで分ける
    	// -------------------------------------------------------------------	
		ListView listView = (ListView) parent;
		// The parent is cast to ListView, so this adapter works only inside a ListView. The
		// checked row paints la1 and la5 with colorSL, every other row with colorBG.
		if (listView.getCheckedItemPosition() == position) {
			if (la1 != null)            la1.setBackgroundColor(Ch2DatAdapter.colorSL);
			if (la5 != null)            la5.setBackgroundColor(Ch2DatAdapter.colorSL);
			textView3.setBackgroundColor(0xFF000000);
		}
    	else {
			if (la1 != null)            la1.setBackgroundColor(Ch2DatAdapter.colorBG);
			if (la5 != null)            la5.setBackgroundColor(Ch2DatAdapter.colorBG);
			textView3.setBackgroundColor(0xFF000000);
		}
		if (oyaoya != null)		oyaoya.setBackgroundColor(0xFF000000);
		if (listItem != null)	listItem.setBackgroundColor(0xFF000000);
		
    	// -------------------------------------------------------------------
		// アニメーション
    	// -------------------------------------------------------------------
    	Animation anim = AnimationUtils.loadAnimation(this.getContext(),R.anim.f40anim1);
    	// Played on every bind, including recycled rows during scrolling, unless on page 1.
    	if (anim != null) {
			if (_page != 1)
				v.startAnimation(anim);
    	}
		return v;
	}
	

	
	// スレッド名を取得してTextViewに設定
	// また、直ぐ下でクリックリスナーも設定している
    private void setDatTextView(final MainActivity act, final TextView tv, final Ch2Dat dat) {
    	if (tv == null || dat == null) {
    		return;
    	}

    	final Animation anim6 = AnimationUtils.loadAnimation(act,R.anim.f40anim2);
    	final Animation anim1 = AnimationUtils.loadAnimation(act,R.anim.fade_anim);

    	// スレのタイトル部分にクリックイベントを仕掛ける
    	// スレの移動
    	// スレッドのファイルを読み込んで、スレッドビューをセットさせる
    	tv.setText(dat.getSubject());

    	// The click handler runs the move only after anim6 ends: it switches from _page to page 4,
    	// then asks the activity to load the thread unless Souko is already loading one. Each
    	// click sets a new listener on the same anim6 object, replacing the previous one.
    	tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (act == null) {
					Log.e(TAG, "%% ● onClick(textView2) setDatTextView() context == null");
				}
				else {
					dat.getBrdUrl();
					if (anim6 != null) {
						anim6.setAnimationListener(new AnimationListener(){
							public void onAnimationStart(Animation animation){}
							public void onAnimationRepeat(Animation animation){}
							public void onAnimationEnd(Animation animation) {
								act.setCurrentItemWithPush(_page,4);
								// いまデータを取得中かどうか聞く
								if (!_souko.busyDatLoad(act)) {
									// スレの本文を取得する
									act.setDat(dat,true,true);
								}
							}
						});
						v.startAnimation(anim6);
					}
				}
			}
    	});
    	
		// オキニの項目を長押しで削除関係の処理をする
		tv.setOnLongClickListener(new OnLongClickListener() {
			// Returning true only on page 1 consumes the press, so the click handler does not also
			// fire. On other pages it returns false and nothing is deleted.
			@Override
			public boolean onLongClick(View v) {
				// デフォルトでfalseを返す。こうすることによってOnClickListenerも
				// 動作するようにするため
				boolean flag = false;

				Log.w(TAG, "%% ● onLongClick(textView2) page = " + _page);
				if (_page == 1) {
					Log.w(TAG, "%% ● onLongClick(textView2) お気に入り・履歴の削除() subject = " + dat.getSubject());
					// お気に入り除去のフラグをtrueにする
					flag = true;

					final String url = dat.getUrl();
					final String sub = dat.getSubject();
					Log.v(TAG, "%% 取れるか? sub = " + sub + "url = " + url);

					// アニメーション終了後にお気に入り・履歴から削除する
					if (anim1 != null) {
						anim1.setAnimationListener(new AnimationListener(){
							public void onAnimationStart(Animation animation){}
							public void onAnimationRepeat(Animation animation){}
							public void onAnimationEnd(Animation animation) {
								Log.v(TAG, "%% ● onAnimationEnd1(textView2)  dat.getSubject() = " + dat.getSubject());
								// The index is looked up when the fade ends, not when pressed, so
								// it reflects the current (possibly filtered) _dataList; a row no
								// longer present yields -1.
								int position = _dataList.indexOf(dat);
								Log.v(TAG, "%% ● onAnimationEnd1(textView2)  position = " + position);
								_souko.DeleteDatOkini(position,dat);
							}
						});
					}
					
					// Deletion is tied to the fade animation's end, so if the animation failed to
					// load nothing is removed even though the press was consumed.
					if (anim1 != null)
						v.startAnimation(anim1);
				}
				return flag;
			}
		});
	} 
    
    
    // 選択時に解析
    private void setSummaryTextView(final MainActivity act, final TextView tv, final Ch2Dat dat) {
    	if (tv == null || dat == null) {
    		return;
    	}

    	// 移動アニメーション
    	final Animation anim6 = AnimationUtils.loadAnimation(act,R.anim.f40anim6);

    	tv.setText(dat.getSummary());

    	tv.setOnClickListener(new OnClickListener() {
    		public void onClick(final View v) {
    			Log.w(TAG, "%% ● onClick(la2) setSummaryTextView() Summary = " + dat.getSummary());
    			if (act == null) {
    				Log.e(TAG, "%% ● onClick(la2) setSummaryTextView() context == null");
    			}
    			else {
    				// カシコマリマシタ
    				Toast.makeText(act, "へい、かしこまりました　" + dat.getSummary(), Toast.LENGTH_SHORT).show();

    				// Board name, URL and itaName are captured before the animation starts, so the
    				// listener uses the values from the moment of the tap.
    				final String name = dat.getBrd();
    				final String url = dat.getBrdUrl();
    				final String itaName = _souko.getItaName(url);
    				Log.v(TAG, "%% ● onClick(la2) setSummaryTextView() name = " + name);
    				if (anim6 != null) {
    					anim6.setAnimationListener(new AnimationListener(){
    						public void onAnimationStart(Animation animation){}
    						public void onAnimationRepeat(Animation animation){ }
    						public void onAnimationEnd(Animation animation) {
    							// Once the move animation ends, the page switches to 3 and the
    							// board is loaded unless Souko reports a board load in progress.
    							act.setCurrentItemWithPush(_page,3);
    							// いま板のデータを取得中かどうか聞く
    							if (!_souko.busyItaLoad(act)) {
    								act.setIta(itaName,url,true);
    							}
    						}
    					});
    					v.startAnimation(anim6);   						
    				}
    			}
    		}
    	});
    } 


	
	
    /**
     * Filter内部クラス
     */
    private class DatFilter extends Filter {

        /**
         * Matching is a case-insensitive substring test on board summary followed by subject.
         * Summary "News" plus subject "abcd" gives "NEWSABCD", which contains "ABC" for the query
         * "abc". Because the two are joined, a match can span them: summary "xa" plus subject "bc"
         * matches "ab". An empty or null query returns the snapshot, or _dataList when no filter
         * has run yet.
         */
        @Override
        protected FilterResults performFiltering(final CharSequence constraint) {
        	Log.w(TAG, "%% performFiltering() constraint=" + constraint);
        	
        	final FilterResults results = new FilterResults();
        	if ((constraint == null) || (constraint.length() == 0)) {
        		if (_saveList != null) {
                	results.values = _saveList;
                    results.count = _saveList.size();
            	}
                else {
                	results.values = _dataList;
                    results.count = _dataList.size();
            	}
        	}
        	else {
                Log.v(TAG, "%% We perform filtering operation constraint=" + constraint);
                final List<Ch2Dat> shiboList = new ArrayList<Ch2Dat>();

				// 最初だけ _dataList を保存する
                if (_saveList == null){
                    _saveList = new ArrayList<Ch2Dat>();
                    _saveList.addAll(_dataList);
				}

                for (final Ch2Dat dat : _saveList) {
                	// 板名とスレ名をつなげて検索対象にする
                	final String moto = dat.getSummary() + dat.getSubject();
                	if (moto.toUpperCase().contains(constraint.toString().toUpperCase())){
                		Log.v(TAG, "%% --- moto=" + moto);
                		shiboList.add(dat);
                	}
                }
                results.values = shiboList;
                results.count = shiboList.size();
            }
            return results;
        }

        @SuppressWarnings("unchecked")
		@Override
        protected void publishResults( final CharSequence constraint, final FilterResults results) {
        	Log.w(TAG, "%% publishResults() constraint=" + constraint);
            
        	// The rows are always replaced, so no hits leaves the list empty; the adapter is then
        	// only invalidated. An empty snapshot also lands there.
        	_dataList = (List<Ch2Dat>) results.values;
        	if (results.count == 0) {
                // 絞り込みの結果、ヒット件数が０件の場合
        		Ch2DatAdapter.this.notifyDataSetInvalidated();
            }
            else {
                Ch2DatAdapter.this.notifyDataSetChanged();
            }
        }
	}
}
