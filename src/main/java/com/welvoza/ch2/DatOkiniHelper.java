/*
 * Stores and queries per-URL records for threads (DAT_OKINI), boards (ITA_OKINI) and KUSHIRO
 * entries in one SQLite file. Each record is keyed by its url. Most public methods open their own
 * connection with getReadableDatabase or getWritableDatabase and close it before returning.
 * InsertKushiro and InsertDat instead write through a db passed in by the caller and leave it
 * open. getNextDat and getPrevDat first read a URL's stored time through getTime, which closes its
 * connection, and then open a new one to fetch the neighbouring thread by time.
 */
package com.welvoza.ch2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.welvoza.a1.Souko;
import com.welvoza.d1.A1Memory;
import com.welvoza.p1.Sanma;

public class DatOkiniHelper extends SQLiteOpenHelper {

	final static String TAG = "DatOkiniH";

	/**
	 * onCreate, onUpgrade and every query use these table names, so a rename has to hold for all
	 * of them at once.
	 */
	public static String TBL_KUSHIRO   = "KUSHIRO";
	public static String TBL_DAT_OKINI = "DAT_OKINI";
	public static String TBL_ITA_OKINI = "ITA_OKINI";
	
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade, which drops all three tables and
	 * recreates them empty, so every stored row is lost.
	 */
	public static int DB_VERSION = 22;

	private Context _context = null;
	private Souko _souko = null;
	
	public DatOkiniHelper(Context context, Souko souko){
		// The name passed is a full path built from A1Memory.getStorageDirectory, so the file
		// welvoza.okini.dat sits in that directory.
		super(context, A1Memory.getStorageDirectory(context) +"/welvoza.okini.dat", null, DB_VERSION);
		// The context and souko are kept only to construct the Ch2Dat and Ch2Ita objects this
		// class returns.
		_context = context;
		_souko = souko;
	}
	/**
	 * KUSHIROテーブルに未登録のURLなら追加する。
	 * 
	 */
	public boolean InsertKushiro(SQLiteDatabase db, Sanma kushiro){
		
		Cursor cursor     = null;
		boolean bContains = false;

		// kushiro must not be null, because getUrl is called before the db check.
		final String url = kushiro.getUrl();
		if(db == null){
			return false;
		}

		try{
			// Only the existence of a row with this url matters here; the selected columns are
			// never read. A URL that is already present returns false and nothing is written. The
			// caller's db is not closed.
			cursor = db.query(TBL_KUSHIRO, new String[] {"subj","pos"}, "url" + " = ?", new String[] { "" + url }, null, null, null);
			bContains = cursor.moveToFirst(); 
		} finally {
			if(cursor != null){
				cursor.close();
			}
		}
		if( bContains ){
			return false;
		}

		// A new row records the current time in milliseconds. host, key and pos take the values of
		// getAddr, getPort and getRait.
		final Long time = System.currentTimeMillis();

		ContentValues values = new ContentValues();
		values.put("type",    "HTTP");
		values.put("time",    time);
		values.put("url",     url);
		values.put("host",    kushiro.getAddr());
		values.put("key",     kushiro.getPort());
		values.put("pos",     kushiro.getRait());
		try {
			// A caught SQLiteException is only logged, so true means the insert was attempted, not
			// that it succeeded.
			db.insert(TBL_KUSHIRO, null, values);
		} catch(android.database.sqlite.SQLiteException e){
			Log.e(TAG, "%% - SQLiteException = " + e.getMessage());
		}
		return true;
	}

	/**
	 * 指定URLより後に登録されたスレを取得する。
	 * 
	 */
	public Ch2Dat getNextDat(String url){

		Ch2Dat dat     = null;

		// A null or empty URL returns null without opening the database.
		if( url == null ){ return null; }
		if( url.equals("") ){ return null; }

		long lTime = 0;
		// getTime returns 0 when the URL has no DAT_OKINI row, and the search stops there because
		// there is no reference time.
		lTime = getTime(url);
		if(lTime == 0){
			return null;
		}

		SQLiteDatabase db = getReadableDatabase();
		if(db == null){
			return null;
		}

		String   orderBy  = "time" + " asc";

		// Rows whose pos4 is '0' or '-1' are skipped. Ascending time with limit 1 gives the
		// closest later row: with times 100, 200 and 300 and the given URL at 200, the row at 300
		// is returned.
		Cursor c           = db.query(TBL_DAT_OKINI, new String[] {"type","time","subj","url","pos4"}, "pos4 != '0' AND pos4 != '-1' AND time > ?", 
				new String[] { "" + lTime }, null, null, orderBy, "1");
		boolean bContains  = c.moveToFirst();
		if( bContains ){
			dat = new Ch2Dat(_context, _souko);
			String subject   = c.getString(2);
			String URL       = c.getString(3);
			// pos4 is read as an int and passed to setCh2Dat with an empty second argument.
			int    nPos4     = c.getInt(4);
			dat.setCh2Dat(nPos4, "", subject, URL);
		}

		c.close();
		// The connection opened in this method is closed before returning.
		db.close();

		return dat;
	}

	/**
	 * 指定URLより前に登録されたスレを取得する。
	 * 
	 */
	public Ch2Dat getPrevDat(String url){

		Ch2Dat dat     = null;

		if( url == null ){ return null; }
		if( url.equals("") ){ return null; }

		long lTime = 0;
		lTime = getTime(url);
		if(lTime == 0){
			return null;
		}

		SQLiteDatabase db = getReadableDatabase();
		if(db == null){
			return null;
		}

		String   orderBy  = "time" + " desc";

		// This is the mirror of getNextDat: descending time with limit 1 gives the closest earlier
		// row, so with times 100, 200 and 300 and the URL at 200, the row at 100 is returned.
		Cursor c           = db.query(TBL_DAT_OKINI, new String[] {"type","time","subj","url","pos4"}, "pos4 != '0' AND pos4 != '-1' AND time < ?", 
				new String[] { "" + lTime }, null, null, orderBy, "1");
		boolean bContains  = c.moveToFirst();
		if( bContains ){
			dat = new Ch2Dat(_context, _souko);
			String subject   = c.getString(2);
			String URL       = c.getString(3);
			int    nPos4     = c.getInt(4);
			dat.setCh2Dat(nPos4, "", subject, URL);
		}

		c.close();
		db.close();

		return dat;
	}

	/**
	 * 指定URLの登録時刻を取得する。未登録なら0。
	 * 
	 */
	public long getTime(String url){
		
		long time = 0;
		SQLiteDatabase db = getReadableDatabase();

		if(db == null){
			return time;
		}

		Cursor cursor     = null;
		boolean bContains = false;
		
		try{
			// url is the primary key, so at most one row matches.
			cursor = db.query(TBL_DAT_OKINI, new String[] {"time"}, "url" + " = ?", new String[] { "" + url }, null, null, null);
			bContains = cursor.moveToFirst(); 
			if( bContains ){
				time = cursor.getLong(0);
			}
		} finally {
			if(cursor != null){
				cursor.close();
			}
			// The connection is closed in finally, so callers such as getNextDat open a fresh one
			// afterwards.
			db.close();
		}
		return time;
	}

	/**
	 * 更新情報をデータベースに追加する。
	 * 
	 */
	public void AddIta(String okiniMark, Ch2Ita ita, boolean updateTime){

		String url = null;

		url = ita.getBrdUrl();
		// A board URL containing "/are/" is logged with a stack trace from a new Throwable, and
		// nothing is written.
		if( url.contains("/are/") ){
			Throwable t = new Throwable();
			Log.e(TAG, "%% AddIta() url = " + ita.getBrdUrl(), t);
			return;
		}
		
		SQLiteDatabase db   = null;
		try{
			// A lock exception is swallowed and leaves db null, which the next check handles by
			// logging, closing the helper and returning.
			db = getWritableDatabase();
		} catch(android.database.sqlite.SQLiteDatabaseLockedException e){
		}
		if(db == null){
			Log.e(TAG, "%% ■ dbUpdate() db == null");
			close();
			return;
		}

		Cursor cursor = null;
		boolean bContains = false;
		try{
			cursor = db.query(TBL_ITA_OKINI, new String[] {"subj","pos"}, "url" + " = ?", new String[] { "" + url }, null, null, null);
			bContains = cursor.moveToFirst(); 
		} finally {
			if(cursor != null){
				cursor.close();
			}
		}

		final Long time = System.currentTimeMillis();
		
		ContentValues values = new ContentValues();
		values.put("type",    "DAT");
		// A new row always gets the current time. An existing row keeps its time unless updateTime
		// is true, and getNewestIta orders boards by this value.
		if(!bContains || updateTime){
			values.put("time",    time);
		}
		values.put("subj",    ita.getSubject());
		values.put("url",     ita.getBrdUrl());
		values.put("path",    ita.getPath());
		values.put("host",    ita.getHost());
		values.put("brd",     ita.getBrd());
		// OKINI_KEEP leaves okiniF untouched on an update and unset on an insert. Any other mark
		// overwrites it.
		if( !okiniMark.equals(Ch2Dat.OKINI_KEEP) ){
			values.put("okiniF",  okiniMark);
		}
		try {
			if(bContains){
				// An existing URL is updated in place, because url is the primary key. Otherwise a
				// row is inserted, using the existence check above.
				db.update(TBL_ITA_OKINI, values, "url" + " = ?", new String[] { "" + ita.getBrdUrl() });
			} else {
				db.insert(TBL_ITA_OKINI, null, values);
			}
		} catch(android.database.sqlite.SQLiteException e){
			Log.e(TAG, "%% - SQLiteException = " + e.getMessage());
		} finally {
			db.close();
		}

	}

	/**
	 * 更新情報をデータベースに追加する。
	 * 
	 */
	public void AddDat(String okiniMark, String subject, String url, int nResNo, boolean updateTime){

		SQLiteDatabase db   = getWritableDatabase();
		if(db == null){
			return;
		}
		// nResNo is used only for a new row. For an existing row it is replaced by the stored pos:
		// a stored "15" with nResNo 30 leaves pos at "15".
		String resNo = String.valueOf(nResNo);
		Cursor cursor = null;
		boolean bContains = false;
		try{
			cursor = db.query(TBL_DAT_OKINI, new String[] {"subj","pos"}, "url" + " = ?", new String[] { "" + url }, null, null, null);
			bContains = cursor.moveToFirst(); 
			if( bContains ){
				cursor.getString(0);
				resNo   = cursor.getString(1);
			}
		} finally {
			if(cursor != null){
				cursor.close();
			}
		}

		final Long time = System.currentTimeMillis();
		
		ContentValues values = new ContentValues();
		values.put("type",    "DAT");
		// An existing row keeps its original time unless updateTime is set. That time decides the
		// order used by getNextDat and getPrevDat.
		if(!bContains || updateTime){
			values.put("time",    time);
		}
		values.put("subj",    subject);
		values.put("url",     url);
		values.put("pos",     resNo);
		// As in AddIta, OKINI_KEEP preserves the stored okiniF and any other mark replaces it.
		if( !okiniMark.equals(Ch2Dat.OKINI_KEEP) ){
			values.put("okiniF",  okiniMark);
		}
		try {
			if(bContains){
				db.update(TBL_DAT_OKINI, values, "url" + " = ?", new String[] { "" + url });
			} else {
				db.insert(TBL_DAT_OKINI, null, values);
			}
		} catch(android.database.sqlite.SQLiteException e){
			Log.e(TAG, "%% - SQLiteException = " + e.getMessage());
		} finally {
			db.close();
		}
	}

	/**
	 * スレ情報をDAT_OKINIテーブルに追加する。
	 * 
	 */
	public long InsertDat (SQLiteDatabase db, Ch2Dat dat){

		Log.v(TAG, "%% InsertDat() url = " + dat.getSubject());

		// The db belongs to the caller and is not closed here. The result is 0 for a null db,
		// otherwise the id returned by insert, or -1 if SQLiteException was caught.
		if(db == null){
			return 0;
		}

		final Long time = System.currentTimeMillis();

		long lID = -1;

		ContentValues values = new ContentValues();
		values.put("type",    "DAT");
		values.put("time",    time);
		values.put("subj",    dat.getSubject());
		values.put("url",     dat.getUrl());
		// okiniF is set from isOkini as OKINI_ADD or OKINI_DEL, never OKINI_KEEP.
		values.put("okiniF",  dat.isOkini() ? Ch2Dat.OKINI_ADD : Ch2Dat.OKINI_DEL);
		values.put("pos4",    dat.getCacheResNo());
		values.put("pos5",    dat.getNewResNum());

		try {
			lID = db.insert(TBL_DAT_OKINI, null, values);
		} catch(android.database.sqlite.SQLiteException e){
			Log.e(TAG, "%% - SQLiteException = " + e.getMessage());
		}
		return lID;
	}

	/**
	 * キャッシュ済みのレス番号を更新する。該当行が無ければ追加する。
	 * 
	 */
	public void updateDatCacheResNo(Ch2Dat dat, int resIndex){
		// The in-memory dat is updated first, so it holds resIndex even when the database cannot
		// be opened.
		dat.setCacheResNo(resIndex);
		SQLiteDatabase db   = getWritableDatabase();
		if(db == null){
			return;
		}
		String resNo = String.valueOf(resIndex);
		ContentValues values = new ContentValues();
		values.put("pos4",    resNo);
		// pos4 and pos5 both receive the same number.
		values.put("pos5",    resNo);
		values.put("subj",    dat.getSubject());
		try {
			// UPDATE実行
			final long result = db.update(TBL_DAT_OKINI, values, "url" + " = ?", new String[] { "" + dat.getUrl() });
			// When no row has this url, InsertDat adds one through the same open db before finally
			// closes it. That row takes the cached number set on dat above and the current time.
			if( result < 1){
				InsertDat(db, dat);
			}
		} catch(android.database.sqlite.SQLiteException e){
			Log.e(TAG, "%% - SQLiteException = " + e.getMessage());
		} finally {
			db.close();
		}	
	}

	/**
	 * 「ここまで読んだ」位置を更新する。
	 * 
	 */
	public void updateDatKokomade(Ch2Dat dat, int kokomadeNo){
		dat.setKokomadeNo(kokomadeNo);

		SQLiteDatabase db   = null;
		try{
			db = getWritableDatabase();
		} catch(android.database.sqlite.SQLiteDatabaseLockedException e){
			Log.e(TAG, "%% kokomadeNo = " + kokomadeNo);
		}
		if(db == null){
			return;
		}
		String No = String.valueOf(kokomadeNo);
		ContentValues values = new ContentValues();
		// pos3 holds the read-up-to number. Only an existing row is updated, so for an unknown URL
		// nothing is written.
		values.put("pos3",     No);
		values.put("subj",    dat.getSubject());
		try {
			// UPDATE実行
			db.update(TBL_DAT_OKINI, values, "url" + " = ?", new String[] { "" + dat.getUrl() });
		} catch(android.database.sqlite.SQLiteException e){
			Log.e(TAG, "%% - SQLiteException = " + e.getMessage());
		} finally {
			db.close();
		}	
	}

	/**
	 * ITA_OKINIとDAT_OKINIの全行を削除する。
	 * 
	 */
	public void DeleteAllIta(){
		Log.e(TAG, "%% - DeleteAllIta()");
		// Both favourite tables are emptied, but KUSHIRO rows are left as they are.
		SQLiteDatabase db   = getReadableDatabase();
		if(db == null){
			Log.e(TAG, "%% - DeleteAll() db == null");
			return;
		}
		try {
			db.delete(TBL_ITA_OKINI, null, null);
			db.delete(TBL_DAT_OKINI, null, null);
		} catch(android.database.sqlite.SQLiteException e){
			Log.e(TAG, "%% - SQLiteException = " + e.getMessage());
		} finally {
			db.close();
		}
	}

	/**
	 * ITA_OKINIテーブルから時刻順で先頭の板を取得する。
	 * 
	 */
	public Ch2Ita getNewestIta(){

		Ch2Ita ita = null;

		SQLiteDatabase db = getReadableDatabase();
		if(db == null){
			return null;
		}

		// Descending time with limit "1" returns the most recently used board.
		String   orderBy   = "time" + " desc";
		Cursor c           = db.query(TBL_ITA_OKINI, new String[] {"type","time","subj","url","pos"}, null, null, null, null, orderBy, "1");
		boolean bContains  = c.moveToFirst();
		if( bContains ){
			ita = new Ch2Ita(_context, _souko);
			String subject      = c.getString(2);
			String URL          = c.getString(3);
			// Only the subject and url columns are used to build the board.
			ita.setCh2Ita(subject, URL);
		}
		c.close();
		db.close();

		return ita;
	}

	/**
	 * DAT_OKINIテーブルから最新のスレを取得する。
	 * 
	 */
	public Ch2Dat getNewestDat(){

		Ch2Dat dat = null;

		SQLiteDatabase db = getReadableDatabase();
		if(db == null){
			return null;
		}

		String   orderBy  = "time" + " desc";

		// Rows with pos4 '0' or '-1' are excluded. With limit 1 the cursor holds at most one row,
		// so moveToLast lands on the newest matching thread.
		Cursor c           = db.query(TBL_DAT_OKINI, new String[] {"type","time","subj","url","pos4"}, "pos4 != '0' AND pos4 != '-1'", null, null, null, orderBy, "1");
		boolean bContains  = c.moveToLast();
		if( bContains ){
			dat = new Ch2Dat(_context, _souko);
			String subject   = c.getString(2);
			String URL       = c.getString(3);
			int    nPos4     = c.getInt(4);
			dat.setCh2Dat(nPos4, "", subject, URL);
			// setFromDB receives the still-open db, which is closed just after, so it has to
			// finish its reads before it returns.
			dat.setFromDB(db, URL);
		}

		c.close();
		db.close();

		return dat;
	}

	/**
	 * テーブルを生成する。
	 */
	@Override
	public void onCreate(SQLiteDatabase db){
		
		String sql = "";

		// DAT情報用テーブル・・・
		sql = "create table " + TBL_DAT_OKINI + " ( type text not null, " + 
		"firstGetTime text, lastGetTime text, time1 text, time2 text, time text, " +
		"subj text, summary text, url text primary key, ochiF text, ochiUrl text, path text, " +
		"host text, brd  text, key  text, cacheSize text, lastNum text, okiniF text, " +
		"currentNum  text, pos1  text, pos2  text, pos3  text, pos4  text," +
		" pos5  text, pos  text, lastPos  text, endOfThis text);";
		Log.v(TAG, "%% sql " + sql);
		// Every column is declared text and url is the primary key, so times and numbers are
		// stored as text and each URL has at most one row.
		db.execSQL(sql);

		// ITA情報用テーブル・・・
		sql = "create table " + TBL_ITA_OKINI + " ( type text not null, " +
		"firstGetTime text, lastGetTime text, time1 text, time2 text, time text, " +
		"subj text, summary text, url text primary key, ochiF text, ochiUrl text, path text, " +
		"host text, brd  text, key  text, cacheSize text, lastNum text, okiniF text, " +
		"currentNum  text, pos1  text, pos2  text, pos3  text, pos4  text," +
		" pos5  text, pos  text, lastPos  text, endOfThis text);";
		Log.v(TAG, "%% sql " + sql);
		db.execSQL(sql);

		// KUSHIRO用テーブル・・・
		sql = "create table " + TBL_KUSHIRO + " ( type text not null, " +
		"firstGetTime text, lastGetTime text, time1 text, time2 text, time text, " +
		"subj text, summary text, url text primary key, ochiF text, ochiUrl text, path text, " +
		"host text, brd  text, key  text, lastNum text, okiniF text, " +
		"currentNum  text, pos1  text, pos2  text, pos3  text, pos4  text," +
		" pos5  text, pos  text, lastPos  text, endOfThis text);";
		Log.v(TAG, "%% sql " + sql);
		// The KUSHIRO table is created without the cacheSize column that the other two tables
		// have.
		db.execSQL(sql);
	}

	/**
	 * onUpgrade メソッド。
	 * 全テーブルを削除して作り直す。
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, final int oldVersion, final int newVersion){ 
		Log.v(TAG, "%% - onUpgrade() oldVersion=" + oldVersion + " newVersion=" + newVersion);
		
		final String drop_tb_dat_okini  = "DROP TABLE IF EXISTS " + TBL_DAT_OKINI;
		final String drop_tb_ita_okini  = "DROP TABLE IF EXISTS " + TBL_ITA_OKINI;
		final String drop_tb_kushiro    = "DROP TABLE IF EXISTS " + TBL_KUSHIRO;
		try {
			// テーブルの削除
			db.execSQL(drop_tb_dat_okini);
			db.execSQL(drop_tb_ita_okini);
			db.execSQL(drop_tb_kushiro);
		} catch (RuntimeException e) {
			// Failures while dropping are only logged, and onCreate still runs afterwards.
			Log.w(TAG, "%% - onUpgrade() RuntimeException=" + e.getMessage());
		}
		// The tables are rebuilt with the current schema, so data from older versions is never
		// migrated.
		onCreate(db);

	}
}
