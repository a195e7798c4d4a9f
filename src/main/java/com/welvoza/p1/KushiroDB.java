/*
 * Stores and reads scored url entries in one SQLite table through a helper that all callers share
 * as static state. The constructor creates that helper once. The static methods log and return
 * early while it is missing, except setAllDataToAdapter, which creates the helper itself. goUp
 * adds points to an existing row's score. getSanmaList and setAllDataToAdapter read rows ordered
 * by pos descending, the first as text and the second into a KushiroAdapter.
 */
package com.welvoza.p1;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.welvoza.a1.Souko;
import com.welvoza.ch2.DatOkiniHelper;

public class KushiroDB {
	static final String TAG = "KushiroDB";

	private static Context _context = null;
	private static Souko _souko = null;
	private static DatOkiniHelper _Helper = null;

	//カウントしてみる
	public static long getRecordCount() {
		Log.e(TAG, "%% - getRecordCount()");
		long result = 0;
		if (_Helper == null) {
			Log.e(TAG, "%% - getRecordCount() _Helper == null");
			return result;
		}
		SQLiteDatabase db = _Helper.getWritableDatabase();
		if (db == null) {
			Log.e(TAG, "%% - DeleteAll() db == null");
			return result;
		}
		String sql = "select count(*) from " + DatOkiniHelper.TBL_KUSHIRO;
		Cursor c = db.rawQuery(sql,  null);
		// A count query yields exactly one row, so moving to the last row lands on it.
		c.moveToLast();
		result = c.getLong(0);
		c.close();
		return result;
	}

	static void DeleteAll(){
		Log.e(TAG, "%% - DeleteAll()");
		if (_Helper == null) {
			Log.e(TAG, "%% - DeleteAll() _Helper == null");
			return;
		}
		SQLiteDatabase db = _Helper.getWritableDatabase();
		if (db == null) {
			Log.e(TAG, "%% - DeleteAll() db == null");
			return;
		}
		try{
			db.delete(DatOkiniHelper.TBL_KUSHIRO,  null, null);
		}catch (SQLiteException e) {
			Log.e(TAG, "%% - SQLiteException = " + e.getMessage());
		}
	}

	//点数を加算
	static void goUp(String host, int port, int points) {
		if (host == null  ||  host.length() < 1) return;
		// Rows are keyed by "host:port"; for example, host "example.org" and port 8080 give
		// "example.org:8080".
		String url = host + ":" + port;
		if (_Helper == null) {
			Log.e(TAG, "%% - goUp() _Helper == null");
			return;
		}
		SQLiteDatabase db = _Helper.getWritableDatabase();
		if (db == null) {
			Log.e(TAG, "%% - goUp() db == null");
			return;
		}

		String pos = "";
		boolean matched = false;
		Cursor cursor = null;
		try {
			cursor = db.query(DatOkiniHelper.TBL_KUSHIRO, new String[] {"subj", "pos"}, "url = ?", new String[] {"" + url}, null, null, "1");
			// Only the first matching row's pos is read. When no row matches, nothing is updated
			// or inserted.
			if(matched = cursor.moveToFirst()){
				pos = cursor.getString(1);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		if (matched) {
			// pos is stored as text; for example, "500" plus 10 points is written back as "510"
			// along with the current time. A non-numeric pos makes Integer.valueOf throw.
			int score = Integer.valueOf(pos);
			score += points;
			String newPos = String.valueOf(score);
			Log.v(TAG, "%% 点数　" + pos + " -> " + newPos);
			Long now = System.currentTimeMillis();
			ContentValues cv = new ContentValues();
			cv.put("time", now);
			cv.put("pos", newPos);
			try {
				db.update(DatOkiniHelper.TBL_KUSHIRO, cv, "url = ?", new String[] {url});
			} catch (SQLiteException e) {
				Log.e(TAG, "%% - SQLiteException = " + e.getMessage());
			} finally {
				// The database is closed after the update, and later calls reopen it through the
				// helper.
				db.close();
			}
			return;
		}
	}

	public static String getSanmaList(int kensu) {
		Log.e(TAG, "%% - getSanmaList()");
		String result = "";
		if (_Helper == null) {
			Log.e(TAG, "%% - getSanmaList() _Helper == null");
			return result;
		}
		SQLiteDatabase db = _Helper.getReadableDatabase();
		if (db == null) {
			Log.e(TAG, "%% - getSanmaList() db == null");
			return result;
		}
		// kensu becomes the row limit of the query.
		String max = String.valueOf(kensu);
		Cursor c = db.query(DatOkiniHelper.TBL_KUSHIRO,
				new String[] {"type", "time", "subj", "url", "pos", "okiniF", "summary"}, null, null, null, null,
				"pos desc", max);
		boolean b = c.moveToFirst();
		while(b){
			Sanma sanma = new Sanma(c.getString(3));
			sanma.setRait(c.getString(4) + "A");
			// Each row becomes one line "url<TAB>pos", for example "example.org:8080\t510\n"; only
			// the url is read back from the Sanma.
			result += sanma.getUrl() + "\t" + c.getString(4) + "\n";
			b = c.moveToNext();
		}
		c.close();
		return result;
	}

	public static void setAllDataToAdapter(Context context, KushiroAdapter adapter) {
		if (adapter == null) {
			Log.e(TAG, "%% - setAllDataToAdapter() adapter == null");
			return;
		}
		if (_Helper == null) {
			// If no instance has been constructed yet, the helper is built here with the given
			// context and whatever Souko was last stored, which may still be null.
			_context = context;
			_Helper = new DatOkiniHelper(context, _souko);
		}
		SQLiteDatabase db = _Helper.getReadableDatabase();
		if (db == null) {
			Log.e(TAG, "%% - setAllDataToAdapter() db == null");
			return;
		}

		Cursor c = db.query(DatOkiniHelper.TBL_KUSHIRO,
				new String[] {"type", "time", "subj", "url", "pos", "okiniF", "summary"}, null, null, null, null,
				"pos desc", null);
		boolean b = c.moveToFirst();
		// The adapter is cleared only after the query has run, then refilled with one entry per
		// row, each rated as pos followed by "A", for example "510A".
		adapter.Clear();
		while(b){
			Sanma sanma = new Sanma(c.getString(3));
			sanma.setRait(c.getString(4) + "A");
			adapter.Add(sanma);
			b = c.moveToNext();
		}
		c.close();
		// Tells the attached ListView to redraw with the new rows.
		adapter.notifyDataSetChanged();
	}

	//DB操作///////////////////
	public boolean Insert(SQLiteDatabase db, Sanma sanma) {
		if (db == null) {
			Log.e(TAG, "%% - Insert() db == null");
			return false;
		}
		// Relies on the shared helper, which the constructor creates if it is missing.
		return _Helper.InsertKushiro(db, sanma);
	}
	//　コンストラクタ
	public KushiroDB(Context context, Souko dbSouko) {
		_context = context;
		_souko = dbSouko;
		if (_Helper == null) {
			_Helper = new DatOkiniHelper(_context, _souko);
		}
	}

	public SQLiteDatabase getWritableDatabase() {
		return _Helper.getWritableDatabase();
	}
	public SQLiteDatabase getReadableDatabase() {
		return _Helper.getReadableDatabase();
	}
	public void close(SQLiteDatabase db) {
		db.close();
	}

}
