/*
 * Keeps a fixed pool of 50 Ch2Dat favorites and orders them through the index array _ri_dat_idx,
 * with position 0 the most recent. The Ch2Dat objects are created once and only reordered,
 * overwritten or cleared. again moves a found entry to the front, getNewPos recycles the last slot
 * to the front, and delete shifts a slot to the end and clears it. Count relies on that packing,
 * stopping at the first empty entry. AddKakunin and Delete confirm through dialogs, then record
 * the change with DatOkiniHelper and refresh Souko or the adapter.
 */
package com.welvoza.ch2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.welvoza.a1.MainActivity;
import com.welvoza.a1.R;
import com.welvoza.a1.Souko;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Ch2DatOkini {
	final static String TAG = "Ch2DatOkini";
	
	private final static  int OKINI_MAX = 50;

	private Souko _souko = null;
	private MainActivity _activity = null;
	
	/**
	 * A permutation of 0..49: position i in display order maps to a slot in _ri_dat.
	 */
	private int[] _ri_dat_idx; // Ch2Dat が格納されている領域の番号
	private Ch2Dat[] _ri_dat;  // Ch2Dat

	/**
	 * コンストラクタ
	 */
	public Ch2DatOkini(MainActivity act, Souko souko) {
		_activity = act;
		_souko = souko;

		_ri_dat_idx = new int[OKINI_MAX];
		_ri_dat = new Ch2Dat[OKINI_MAX];

		for (int i = 0; i < OKINI_MAX; i++) {
			_ri_dat_idx[i] = i;
			_ri_dat[i] = new Ch2Dat(_activity, _souko);
		}
	}

	// オキニ保存用データをリターン
	public String getSaveData() {
		String save = "";
		// Walks from the last position to the first, so the oldest entry is written first and the
		// newest last.
		for (int i = OKINI_MAX - 1; i >= 0; i--) {
			save += Get(i).getSaveData();
		}
		return save;
	}


	// Idx の位置にある Ch2Dat を返す
	public Ch2Dat Get(int pos) {
		return _ri_dat[_ri_dat_idx[pos]];
	}


	// 先頭から数えて、最初の空の項目までの数を返す
	public int Count() {
		for(int i = 0; i < OKINI_MAX; i++){
			// Stops at the first empty entry, so entries after a gap are not counted; the pool
			// keeps empties at the end by design of delete and getNewPos.
			if(_ri_dat[_ri_dat_idx[i]].isEmpty()) {
				return i;
			}
		}
		return OKINI_MAX;
	}


	/**
	 * スレッドを(ほんまに?)お気に入りに追加する
	 */
	public void AddKakunin(Activity act, final Ch2Dat dat) {
		Log.d(TAG, "%% AddKakunin()");

		if (dat == null) {
			_activity.Dengon("なぜかお気に入りに追加するスレが行方不明だ");
			Log.e(TAG, "%% AddKakunin() dat == null");
		}
		else {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(act);
			alertDialog.setIcon(R.drawable.ic_launcher);
			alertDialog.setTitle("このスレをお気に入りに追加する?");
			alertDialog.setMessage(dat.getSubject());

			alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which){
					// OKのとき
					Log.d(TAG, "%% Positive which :" + which);
					Add(dat);
					// Both SKIP and NG below only cancel; only OK adds, marks the thread and
					// records OKINI_ADD.
					dat.setOkini(true);

					// スレッドをお気に入りに登録したことを保存する
					DatOkiniHelper oh = new DatOkiniHelper(_activity, _souko);
					oh.AddDat(Ch2Dat.OKINI_ADD, dat.getSubject(), dat.getUrl(), 0, true);
					oh.close();
					
					_souko.OkiniNotifyDataSetChanged();
					dialog.dismiss();
				}
			});
			alertDialog.setNeutralButton("SKIP", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which){
					// SKIPのとき
					Log.d(TAG, "%% Neutral which :" + which);
					dialog.cancel();
				}
			});
			alertDialog.setNegativeButton("NG", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// NGのとき
					Log.d(TAG, "%% Negative which :" + which);
					dialog.cancel();
				}
			});

			alertDialog.create();
			alertDialog.show();
			Log.d(TAG, "%% dialogは表示された");
		}
	}



	public Ch2Dat Add(Ch2Dat dat) {
		_souko.okini_new = true;
		return Add(dat.getSubject(), dat.getHost(), dat.getPath());
	}
	
	// Ch2Dat を作成、キャッシュにない場合は作成
	// それを返す
	public Ch2Dat Add(String subject, String host, String path) {
		// An existing entry for the same host and path is moved to the front and gets the new
		// subject. Otherwise the entry at position 49 is reused, so with all 50 filled the oldest
		// favorite is overwritten.
		Ch2Dat find = again(host, path);

		if (find != null) {
			find.setSubject(subject);
		}
		else {
			find = getNewPos();
			find.setCh2Dat(subject, host, path);
		}
		return find;
	}



	// offlaw2.so 形式のパスは /板/dat/キー.dat の形に直してから追加する
	public Ch2Dat AddDatOchi(String subject, String host, String path) {
		Ch2Dat find = null;

		if(!path.contains("offlaw2.so")){
			find = Add(subject, host, path);
		} else {
			String brd = "";
			String key = "";
			// A path ending in "bbs=news&key=12345" becomes "/news/dat/12345.dat", so it matches
			// entries stored in the plain dat form.
			Pattern pattern = Pattern.compile("bbs=([a-zA-Z0-9]+)&key=([\\d]+)$");
			Matcher matcher = pattern.matcher(path);
			if (matcher.find()) {
				brd = matcher.group(1);
				key = matcher.group(2);
			}
			String pathX = "/" + brd + "/dat/" + key + ".dat";
			
			find = Add(subject, host, pathX);
		}

		return find;
	}

	


	/**
	 * なかったらnull
	 */
	private Ch2Dat again(String host, String path) {
		Ch2Dat dat = null;
		for (int i = 0; i < OKINI_MAX; i++) {
			// キャッシュにあるか調べる
			dat = _ri_dat[_ri_dat_idx[i]];
			if (dat == null) {
				Log.d(TAG, "%% ● --- Again() i = " + i + " idx = " + _ri_dat_idx[i] + " pos = " + _ri_dat[_ri_dat_idx[i]]);
			}
			else if (dat.same(host,path)) {
				if (i == 0) {
					return dat;
				}

				// ヒットしたデータを一番上にもってくる
				int koko = _ri_dat_idx[i];
				// Shifts positions 0..i-1 down by one to make room at the front: indexes
				// [3,7,1,...] with a hit at i=2 become [1,3,7,...].
				System.arraycopy(_ri_dat_idx, 0, _ri_dat_idx, 1, i);
				_ri_dat_idx[0] = koko;
				dat = _ri_dat[koko];
				return dat;
			}
		}
		return null;
	}


	// OKINI_MAX-1 の場所のオブジェクトを取り出して、
	// そこに新しい Ch2dat を用意する
	private Ch2Dat getNewPos() {
		// 最後にあるものを一番上にもってくる
		int top = _ri_dat_idx[OKINI_MAX-1];
		// The slot at position 49 moves to position 0 and the others shift down; its old contents
		// stay until setCh2Dat overwrites them.
		System.arraycopy(_ri_dat_idx, 0, _ri_dat_idx, 1, OKINI_MAX-1);
		_ri_dat_idx[0] = top;

		return _ri_dat[top];
	}

	// 削除
	private void delete(int pos) {
		for (int i = 0; i < OKINI_MAX; i++) {
			// Only the iteration where i equals pos does any work, so a pos outside 0..49 changes
			// nothing.
			if( i != pos) continue;

			Log.d(TAG, "%% ● ここから下 pos=" + pos);

			// 空白にして最後に持っていく
			int koko = _ri_dat_idx[pos];
			// Closes the gap and puts the freed slot last: [a,b,c,...,z] with pos 1 becomes
			// [a,c,...,z,b], then b is cleared.
			System.arraycopy(_ri_dat_idx, i+1, _ri_dat_idx, i, OKINI_MAX-1-i);
			_ri_dat_idx[OKINI_MAX-1] = koko;

			Ch2Dat dat = _ri_dat[koko];
			dat.remove();
			break;
		}
	}


	/** 
	 * 削除ボタンが押されたときのアクション
	 */
	public void Delete(final Ch2DatAdapter adapter,final int pos, final Ch2Dat item) {

		Log.d(TAG, "%% ● --- Delete() pos=" + pos);

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(_activity);
		alertDialog.setIcon(R.drawable.ic_launcher);
		alertDialog.setTitle("このスレを履歴から削除します");
		alertDialog.setMessage("いいかな?");
		
		alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which){
				// OKのとき
				Log.d(TAG, "Souko%% Positive which :" + which);
				// スレッドをお気に入りから削除したことを記録しておく
				DatOkiniHelper oh = new DatOkiniHelper(_activity, _souko);
				oh.AddDat(Ch2Dat.OKINI_DEL, item.getSubject(), item.getUrl(), -1, true);
				oh.close();

				// itemを消す 
				delete(pos);
				// 選択項目も消す
				adapter.remove(pos);
				adapter.notifyDataSetChanged();

				dialog.dismiss();
			}
		});
		alertDialog.setNeutralButton("SKIP", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which){
				// SKIPのとき
				Log.d(TAG, "Souko%% Neutral which :" + which);
				dialog.cancel();
			}
		});
		alertDialog.setNegativeButton("NG", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// NGのとき
				Log.d(TAG, "Souko%% Negative which :" + which);
				dialog.cancel();
			}
		});
	
		alertDialog.create();
		alertDialog.show();
	}
}
