/*
 * Keeps up to 30 favourite boards in fixed Ch2Ita slots and records their order in a separate
 * index array, where position 0 is the most recent. Adding a board already stored moves it to the
 * front; a new board takes the slot at the last position and moves it to the front. Deleting
 * clears a slot and moves it to the end, so filled slots stay together at the front, which Count
 * relies on. The dialog methods confirm with the user, then change the order, record the change
 * through DatOkiniHelper and, for a delete, update the adapter.
 */
package com.welvoza.ch2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.welvoza.a1.MainActivity;
import com.welvoza.a1.R;
import com.welvoza.a1.Souko;

public class Ch2ItaOkini {
	/**
	 * Once all 30 slots are filled, adding a new board reuses the slot at the last position,
	 * dropping that board.
	 */
	private static final int OKINI_MAX = 30;
	private static final String TAG = "ItaOkini";
	private Souko _souko = null;
	private MainActivity _activity = null;
	/**
	 * Always a permutation of 0..29: the shifts below only move slot numbers around, and the
	 * Ch2Ita objects are created once and reused.
	 */
	private int[]  _ri_ita_idx;	// 板の並び順
	private Ch2Ita[] _ri_ita;

	public Ch2ItaOkini(MainActivity act, Souko souko) {
		_activity = act;
		_souko = souko;
		_ri_ita_idx = new int[OKINI_MAX];
		_ri_ita = new Ch2Ita[OKINI_MAX];
		for (int i = 0; i < OKINI_MAX; i ++) {
			_ri_ita_idx[i] = i;	// 0..29
			_ri_ita[i] = new Ch2Ita(_activity, _souko);
		}
	}
	// 履歴の保存用データ
	public String getSaveData() {
		String tsv = "";
		// Runs from the last position to the first, so position 0 is written last. Empty slots are
		// included and each writes "\t\t\n".
		for (int i = OKINI_MAX - 1; i >= 0; i --) {
			tsv += this.Get(i).getSaveData();
		}
		return tsv;
	}
	// 履歴からひとつ取り出す(postion位置)
	public Ch2Ita Get(int posi) {
		// posi must be between 0 and 29, or the array access throws.
		return _ri_ita[_ri_ita_idx[posi]];
	}
	// 板数(パブリック版)
	public int Count() {
		// Returns the position of the first empty slot, e.g. three filled then an empty slot gives
		// 3; if all are filled the result is 30.
		int c = 0;
		for (int i = 0; i < OKINI_MAX; i ++) {
			Ch2Ita ita = _ri_ita[_ri_ita_idx[i]];
			if (ita.isEmpty()) {
				c = i;
				break;
			}
			c = OKINI_MAX;
		}
		return c;
	}
	// アイテム削除
	private void delete(int pos) {
		Log.d(TAG, "Souko%% ● 詰めるぞ 削除 pos=" + pos);
		for (int i = 0; i < OKINI_MAX; i ++) {
			if (i == pos) {	// 詰めるぞ
				Log.d(TAG, "%% ● ここから下 pos=" + pos);
				// For example, with order [4,7,2,...] and pos 1, slot 7 is saved, the order
				// becomes [4,2,...,7] and slot 7 is cleared. A pos outside 0..29 matches no i and
				// changes nothing.
				int koko = _ri_ita_idx[pos];
				System.arraycopy(_ri_ita_idx, i+1, _ri_ita_idx, i, OKINI_MAX - i - 1);
				_ri_ita_idx[OKINI_MAX - 1] = koko;
				_ri_ita[koko].remove();
				break;	// もう終わり
			}
		}
	}	
	public void Delete(final Ch2ItaAdapter adapter, final int pos, final Ch2Ita ita) {	// タブ長押で板を削除
		Log.d(TAG, "%% ● --- Delete() pos=" + pos);
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(_activity);
		alertDialog.setIcon(R.drawable.ic_launcher);
		alertDialog.setTitle("この板を履歴から削除します");
		alertDialog.setMessage("いいかな?");
		alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Log.d(TAG, "%% Positive which item = " + ita.getSubject());
				// pos has to match both this order and the adapter's rows, since the same number
				// removes the entry from each.
				delete(pos);
				DatOkiniHelper helper = new DatOkiniHelper(_activity, _souko);
				helper.AddIta(Ch2Dat.OKINI_DEL, ita, true);
				helper.close();
				adapter.remove(pos);
				adapter.notifyDataSetChanged();
				dialog.dismiss();
			}
		});
		alertDialog.setNeutralButton("SKIP", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Log.d(TAG, "%% Neutral which :" + which);
				dialog.cancel();
			}
		});
		alertDialog.setNegativeButton("NG", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Log.d(TAG, "%% Negative which :" + which);
				dialog.cancel();
			}
		});			
		alertDialog.show();
		return;
	}
	
	public void AddKakunin(final Activity act, final Ch2Ita ita) {	// 確認してAddIta	
		Log.d(TAG, "%% AddKakunin()");
		if (ita == null) {
			_activity.Dengon("なぜかお気に入りに追加する板が行方不明だ");
		} else {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(act);
			alertDialog.setIcon(R.drawable.ic_launcher);
			alertDialog.setTitle("この板をお気に入りに追加します");
			alertDialog.setMessage(ita.getSubject());
			alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Updates the in-memory order first, then records the add through the helper.
					Add(ita);
					DatOkiniHelper helper = new DatOkiniHelper(_activity, _souko);
					helper.AddIta(Ch2Dat.OKINI_ADD, ita, true);
					helper.close();
					dialog.dismiss();
				}
			});
			alertDialog.setNeutralButton("SKIP", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Log.d(TAG, "%% Neutral which :" + which);
					dialog.cancel();
				}
			});
			alertDialog.setNegativeButton("NG", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Log.d(TAG, "%% Negative which :" + which);
					dialog.cancel();
				}
			});			
			alertDialog.show();
			Log.d(TAG, "%% dialogは表示された");
		}
		return;
	}

	public Ch2Ita Add(Ch2Ita ita) {
		// Set on every call, including when the board is already stored.
		_souko.okini_new = true;	// これ重要
		// If the board is already stored, the stored object is returned. For a new board the slot
		// gets a copy of the fields, and the caller's own object is returned.
		Ch2Ita ret = again(ita.getHost(), ita.getBrd());
		if (ret != null) {
			ita = ret;
		} else {
			ret = getNewPos();
			ret.setCh2Ita(ita.getSubject(), ita.getHost(), ita.getBrd());
		}
		return ita;
	}
	
	public Ch2Ita Add(String subject, String host, String brd) {
		_souko.okini_new = true;
		// Returns the slot object in both cases: the existing one moved to the front, or a reused
		// slot refilled.
		Ch2Ita ita = again(host, brd);
		if (ita == null) {	// 新規登録
			ita = getNewPos();
			ita.setCh2Ita(subject, host, brd);
		}			
		return ita;
	}
	// 登録済みなら先頭へ移動して返す
	private Ch2Ita again(String host, String brd) {
		for (int i = 0; i < OKINI_MAX; i ++) {
			Ch2Ita ita = _ri_ita[_ri_ita_idx[i]];
			if (ita.same(host, brd)) {
				// For example, a match at position 3 with order [a,b,c,d,...] becomes
				// [d,a,b,c,...]; a match already at position 0 changes nothing.
				if (i != 0) {
					int koko = _ri_ita_idx[i];
					System.arraycopy(_ri_ita_idx, 0, _ri_ita_idx, 1, i);
					_ri_ita_idx[0] = koko;
					return _ri_ita[_ri_ita_idx[0]];
				}
				return ita;
			}
		}
		return null;
	}
	// 末尾の枠を先頭へ回して返す
	private Ch2Ita getNewPos() {
		// The slot at the last position is empty while fewer than 30 are stored, or the oldest
		// board when full; setCh2Ita then overwrites its fields.
		int koko = _ri_ita_idx[OKINI_MAX - 1];
		System.arraycopy(_ri_ita_idx, 0, _ri_ita_idx, 1, OKINI_MAX - 1);
		_ri_ita_idx[0] = koko;
		return _ri_ita[koko];
	}
}
