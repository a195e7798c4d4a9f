/*
 * Runs a batch patrol of favourite threads and reports progress through a list adapter on screen.
 * When onCreate gets JOB extra 2 and an action bar exists, it starts OkiniPatrolTask on a new
 * thread. patrolOkini reads up to 100 favourite rows from DatOkiniHelper's table, newest first. It
 * fills datList with one thread per row and junkaiList with their distinct boards. patrolAll then
 * fetches each board over HTTP, saves the text as an HTML file and refreshes the stored size of
 * the listed threads. Progress reaches the UI only through postStatus, which hands StatusUpdater
 * objects to the Handler created in onCreate.
 */
package com.welvoza.d1;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.welvoza.a1.R;
import com.welvoza.a1.Souko;
import com.welvoza.ch2.Ch2Dat;
import com.welvoza.ch2.Ch2Ita;
import com.welvoza.ch2.DatOkiniHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 一括巡回用
 */
public class ActivityBigjob extends android.support.v7.app.ActionBarActivity {

	/**
	 * Static, so the first instance sets it and later instances reuse it; the database helpers and
	 * the board and host lookups all depend on it being set in onCreate.
	 */
	private static Souko application = null;
	/**
	 * Created in onCreate on the thread that runs it, so Runnables posted from the patrol thread
	 * run there.
	 */
	private Handler handler = null;
	private ListView listView;
	ArrayAdapter adapter;
	/**
	 * Boards to fetch, kept unique by board URL through addJunkai; never cleared, so entries stay
	 * for the life of this instance.
	 */
	private List junkaiList = new ArrayList(); // 巡回板
	/**
	 * Threads loaded from favourites; updateJunkaiDb writes only lines whose thread URL matches
	 * one here, so this must be filled before any board is patrolled.
	 */
	private List datList = new ArrayList(); // 巡回dat

	// ***********************************************************
	// Get HTTP
	private String getHttp(String host, String path) {
		// Returns the whole response body, or "" on a bad URL, any I/O failure or any status other
		// than 200/206; callers treat "" as nothing fetched. path is appended straight after host,
		// so it needs its own leading slash.
		Log.v("Bigjob", "%% ■ getHTTP() host/path = " + host + path);

		// URLを指定
		String urlStr = "http://" + host + path;
		URL url = null;

		try {
			url = new URL(urlStr);
		} catch (MalformedURLException e) {
			Log.e("Bigjob", "%% ■ getHTTP(1) MalformedURLException = " + e.getMessage());
			e.printStackTrace();
			return "";
		}

		HttpURLConnection conn = null;
		try {

			// HttpURLConnectionの入力を開始
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			conn.setUseCaches(false);
			// Both limits are 5000 ms, so a dead host costs about 5 s to connect and a stalled
			// read about 5 s before the IOException path returns "".
			conn.setReadTimeout(5000);
			conn.setConnectTimeout(5000);
			conn.setInstanceFollowRedirects(false); // true ではリダイレクト先をフォローして、応答コードはリダイレクト先のものが返る
			conn.setRequestProperty("Content-Type", "text/xml;charset=utf-8"); // 2ch
																				// ！
			conn.setRequestProperty("Accept-Language", "jp");
			conn.setRequestProperty("User-Agent", Souko.A1FoxUserAgent());
		} catch (IOException e) {
			Log.e("Bigjob", "%% ■ getHTTP(2) IOException = " + e.getMessage());
			e.printStackTrace();
			return "";
		}

		try {
			conn.connect();
		} catch (IOException e) {
			Log.e("Bigjob", "%% ■ getHTTP(3) IOException = " + e.getMessage());
			e.printStackTrace();
			if (conn != null)
				conn.disconnect();
			return "";
		}

		// 通信成功か
		int stat = 0;
		String stat_msg = "";
		try {
			stat = conn.getResponseCode();
			stat_msg = conn.getResponseMessage();
		} catch (IOException e) {
			Log.e("Bigjob", "%% ■ getHTTP(4) IOException = " + e.getMessage());
			e.printStackTrace();
			if (conn != null)
				conn.disconnect();
			// A status that cannot be read becomes 0, which matches no case and goes to the
			// default branch.
			stat = 0;
			stat_msg = "";
		}

		// ステータスコードが200の場合は要求が成功したことを意味する
		switch (stat) {
		case HttpURLConnection.HTTP_OK: // 200
		case HttpURLConnection.HTTP_PARTIAL: // 206

			// The body is decoded as Shift_Jis unless the Content-Type header contains "UTF-8", in
			// any case.
			String enc = "Shift_Jis";
			String enctype = conn.getHeaderField("Content-Type");
			if (enctype != null) {
				if (enctype.toUpperCase().contains("UTF-8"))
					enc = "UTF-8";
			}

			InputStream is = null;
			BufferedReader reader = null;
			try {
				// レスポンスボディを得る
				is = conn.getInputStream();

				reader = new BufferedReader(new InputStreamReader(is, enc));
				// Reads in chunks of 512K chars until read returns -1; each append copies only the
				// len chars actually read, so a short last read adds no stale data.
				char[] buf = new char[1024 * 512];
				StringBuilder builder = new StringBuilder();
				int len = 0;
				do {
					len = reader.read(buf, 0, buf.length);
					if (len != -1) {
						builder.append(buf, 0, len);
					}
				} while (len != -1);

				// The finally block still runs after this return, closing the reader, the stream
				// and the connection.
				return String.valueOf(builder);
			} catch (IOException e) {
				Log.e("Bigjob", "%% ■ getHTTP(5) IOException = " + e.getMessage());
				e.printStackTrace();
				if (conn != null)
					conn.disconnect();
				return "";
			} finally {
				try {
					if (reader != null)
						reader.close();
					if (is != null)
						is.close();
					if (conn != null)
						conn.disconnect();
				} catch (IOException e) {
					Log.e("Bigjob", "%% ■ getHTTP(6) IOException = " + e.getMessage());
					e.printStackTrace();
				}
			}

		// Reached for every other code, including 0 from a failed status read and any 3xx, since
		// redirects are not followed.
		default:
			Log.e("Bigjob", "%%  status = " + stat + "  " + stat_msg);
			if (conn != null)
				conn.disconnect();
			break;
		}

		return "";
	}

	/**
	 * Can be called from the patrol thread because the StatusUpdater runs on the handler's thread;
	 * the code 900 marks the end, and progress messages use 600.
	 */
	private void postStatus(int val, String message) {
		handler.post(new StatusUpdater(this, val, message));
	}

	// **************************
	// 巡回板 追加
	private void addJunkai(Ch2Ita bd) {
		// Ignores null boards and boards whose URL is already queued, so three favourites spread
		// over two boards give two entries and two fetches.
		if (bd == null)
			return;
		if (junkaiList == null)
			return;
		if (containsJunkai(bd))
			return;

		Log.w("Bigjob", "%% addJunkai() brdName=" + bd.getSubject());
		postStatus(600, bd.getSubject() + "\n" + bd.getBrdUrl());
		junkaiList.add(bd);
		Log.w("Bigjob", "%% addJunkai() _itaList.size()=" + junkaiList.size());
	}

	// ********************************
	// Okini巡回DB Update
	private void updateJunkaiDb(Ch2Ita brd, String result) {
		// スレリスト取得
		String[] resList = null;
		resList = result.split("\n");
		int sureNum = resList.length;
		Log.v("Bigjob", "%% ■ junkaiDbUpdate() result.length()=" + result.length() + " sureNum=" + sureNum);

		postStatus(600, "   データ更新中・・・");

		String host = brd.getHost();
		String bbs = brd.getBrd();

		SQLiteDatabase db = null;
		DatOkiniHelper helper = new DatOkiniHelper(this, application);

		// A locked database is only logged and leaves db null, so the whole update for this board
		// is skipped.
		try {
			db = helper.getWritableDatabase();
		} catch (SQLiteDatabaseLockedException e) {
			Log.e("Bigjob", "%% ■ SQLiteDatabaseLockedException" + e.getMessage());
		}

		if (db == null) {
			Log.e("Bigjob", "%% ■ junkaiDbUpdate() db == null");
			helper.close();
			return;
		}

		for (int pos = 0; pos < sureNum; pos++) {
			// A line without "<>", such as an empty line, splits into one part and is skipped.
			String[] vals = resList[pos].split("<>");
			if (vals.length < 2) // 1.DAT<>2.スレタイ
				continue;

			// DAT
			Ch2Dat dat = new Ch2Dat(this, application);
			if (dat == null) {
				Log.e("Bigjob", "%% junkaiDbUpdate() dat == null");
				continue;
			}

			dat.setCh2DatSubjectTxt(pos + 1, vals[1], vals[0].replaceAll("\\.dat", ""), host, bbs);
			if (!containsDat(dat))
				continue; // 巡回対象のスレのみ更新

			// DB
			ContentValues val = new ContentValues();
			// val holds only the new size in pos5, so updating an existing row leaves its other
			// columns as they were.
			val.put("pos5", dat.getResNum()); // スレサイズ

			Cursor cursor = null;
			try {
				// 前回 既読行数取得
				cursor = db.query(DatOkiniHelper.TBL_DAT_OKINI, new String[] { "okiniF", "pos1",
						"pos2", "pos3", "pos4", "pos5" }, "url = ?", new String[] { "" + dat.getUrl() }, null, null, null);
				if ((cursor.moveToFirst()) && (cursor.getString(4) != null)) {
					Integer.parseInt(cursor.getString(4));
				}
				// SQL更新
				if (db.update(DatOkiniHelper.TBL_DAT_OKINI, val, "url = ?", new String[] { "" + dat.getUrl() }) < 1) {

					// SQL挿入
					Long tsLong = System.currentTimeMillis();
					// Reached only when the update matched no row for this URL; the insert reuses
					// val, so the new row carries pos5 along with the current time, subject, URL,
					// favourite flag and cached number.
					val.put("type", "DAT");
					val.put("time", tsLong);
					val.put("subj", dat.getSubject());
					val.put("url", dat.getUrl());
					val.put("okiniF", dat.isOkini() ? Ch2Dat.OKINI_ADD : Ch2Dat.OKINI_DEL);// お気に入り判定
					val.put("pos4", dat.getCacheResNo());
					db.insert(DatOkiniHelper.TBL_DAT_OKINI, null, val);
				}
			} catch (SQLiteException e) {
				Log.e("Bigjob", "%% - SQLiteException = " + e.getMessage());
				e.printStackTrace();
			} catch (IllegalStateException e) {
				Log.e("Bigjob", "%% - IllegalStateException = " + e.getMessage());
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}
		}

		// Each row is written on its own, without a transaction; the database and helper are
		// closed once after the last line.
		db.close();
		helper.close();
	}

	/**
	 * ファイル書き込み（上書き・追記）。dirパスは host, bbs から求める。
	 * bStart : 追記属性 from : 文字コード fname : ファイル名 str : 出力文字列
	 */
	private void writeFile(boolean bStart, String from, String fname, String host, String bbs, String str) {
		FileOutputStream out = null;
		OutputStreamWriter osw = null;
		BufferedWriter bw = null;
		File file;

		// If this directory does not exist, opening the stream fails with FileNotFoundException;
		// like every error here, it is only logged, so the caller cannot tell whether the file was
		// written.
		String dir = A1Memory.makeFullDirName(this, host, bbs);

		try {
			file = new File(dir, fname);
			// bStart が true なら追記、false なら上書き
			out = new FileOutputStream(file, bStart);
			osw = new OutputStreamWriter(out, from);
			bw = new BufferedWriter(osw);
			bw.write(str);
			// バッファに保存されたデータをすべてストリームに書き込む
			bw.flush();

		} catch (UnsupportedEncodingException e) { // 文字コードが見つかりません。
			Log.e("Bigjob", "%% ■ FileWrite(1) UnsupportedEncodingException = " + e.getMessage());
			e.printStackTrace();
		} catch (FileNotFoundException e) { // ファイルが見つかりません。
			Log.e("Bigjob", "%% ■ FileWrite(1) FileNotFoundException = " + e.getMessage());
			e.printStackTrace();
		} catch (IOException e) {
			Log.e("Bigjob", "%% ■ FileWrite(1) IOException = " + e.getMessage());
			e.printStackTrace();
		} finally {
			try {
				if (bw != null)
					bw.close();
				if (osw != null)
					osw.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
				Log.e("Bigjob", "%% ■ FileWrite(2) IOException = " + e.getMessage());
				e.printStackTrace();
			}
		}
	}

	// ********************************
	// 巡回Datが含まれるか？
	private boolean containsDat(Ch2Dat fromDat) {
		// Linear search comparing each stored thread's getUrl() with the candidate's; a null
		// candidate or no match gives false.
		if (fromDat == null)
			return false;
		if (datList != null) {
			for (Iterator i = datList.iterator(); i.hasNext();) {
				Ch2Dat to = (Ch2Dat) i.next();
				if (to.getUrl().equals(fromDat.getUrl()) == true) {
					Log.w("Bigjob", "%% findJunkaiDat() subject=" + fromDat.getSubject());
					return true;
				}
			}
		}
		return false;
	}

	// ***************************
	// HTML保存
	private void saveHtml(Ch2Ita bd, String result) {

		String f = null;

		// One file per board, named after the board key (board "news" gives "news.html"),
		// overwritten on each patrol; the text is written as UTF-8 even when the reply was decoded
		// as Shift_Jis.
		f = bd.getBrd() + ".html";
		String host = bd.getHost();
		String bbs = bd.getBrd();
		writeFile(false, "UTF-8", f, host, bbs, result); // HTML 保存

	}

	// ********************************
	// 巡回板が含まれるか？
	private boolean containsJunkai(Ch2Ita bd) {
		// Two boards count as the same when their getBrdUrl() strings are equal.
		if (bd == null)
			return false;
		if (junkaiList != null) {
			for (Iterator i = junkaiList.iterator(); i.hasNext();) {
				Ch2Ita to = (Ch2Ita) i.next();
				if (to.getBrdUrl().equals(bd.getBrdUrl()) == true) {
					return true;
				}
			}
		}
		return false;
	}

	// ********************************
	// 巡回処理
	private void patrolBoard(Ch2Ita bd) {
		String result = "";
		if (bd == null) {
			Log.w("Bigjob", "%% ■ Junkai()  なし");
			return;
		}

		Log.v("Bigjob", "%% ■ Junkai()  板名 = " + bd.getSubject());

		postStatus(600, "■ " + bd.getSubject() + " 巡回中");
		// The timing covers the fetch, the save and the database update for this board; it is
		// logged with the total row count from countEntries, which opens the database once more
		// for each board.
		Long tsLong = System.currentTimeMillis(); // 巡回前のTime

		// HTML取得
		result = fetchBoard(bd);
		Log.v("Bigjob", "%% ■ Junkai()  result.length() = " + result.length());

		// An empty result means the fetch failed or returned nothing, so neither the file nor the
		// database is touched and any HTML saved earlier stays as it was.
		if (result.length() > 0) {
			saveHtml(bd, result);
			updateJunkaiDb(bd, result);
		}
		Log.w("Bigjob", "%% ■ 巡回(" + countEntries() + ") Time:" + (System.currentTimeMillis() - tsLong) + "ms " + bd.getSubject()
				+ "(" + bd.getBrd() + ")");
	}

	// ********************************
	// 板情報
	private String fetchBoard(Ch2Ita it) {
		// Returns "" for a null board; otherwise returns getHttp's result, which is also "" on any
		// failure.
		String result = "";

		if (it == null) {
			Log.e("Bigjob", "%% ■ getHTTP() ita == null");
			return result;
		}

		postStatus(600, "   通信中・・");
		result = getHttp(it.getHost(), it.getPath());
		return result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bigjob);

		// The handler must exist before the postStatus call below and before the patrol thread
		// starts posting.
		if (handler == null) {
			handler = new Handler();
		}

		// アプリ
		if (application == null) {
			application = (Souko) getApplication();
		}

		listView = (ListView) findViewById(R.id.listView);
		if (listView == null) {
			Log.e("Bigjob", "%% _listview == null");
		}
		adapter = new ArrayAdapter<>(this,
				android.R.layout.simple_list_item_1);

		listView.setAdapter(adapter);

		postStatus(600, "一括巡回　β運用開始");
		Intent intent = getIntent();
		// Only JOB 2 starts work; any other value, including the default 0 when the extra is
		// missing, just sets the title. The patrol also starts only when getSupportActionBar() is
		// non-null, because the switch sits inside that check.
		int job = intent.getIntExtra("JOB", 0);
		Log.w("Bigjob", "%% onCreate() JOB=" + job);
		android.support.v7.app.ActionBar bar = getSupportActionBar();
		if (bar != null) {
			switch (job) {
			case 2: // お気に入り巡回
				bar.setTitle("お気に入り一括巡回"); // 起動元で分岐
				startOkiniPatrol();
				break;
			default:
				bar.setTitle("BigJob"); // 起動元で分岐
				break;
			}
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_bigjob, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStart() {
		Log.w("Bigjob", "%% onStart()" );
		super.onStart();
		// activityStart here is paired with activityStop in onStop.
		com.google.analytics.tracking.android.EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		Log.w("Bigjob", "%% onStop()" );
		com.google.analytics.tracking.android.EasyTracker.getInstance(this).activityStop(this);
		super.onStop();
	}

	/***************************************************
	 * おきにパトロールスレを再構築する
	 ****************************************************/
	private void startOkiniPatrol() {
		// A plain new thread keeps the network, database and sleep work off the main thread; no
		// reference to it is kept.
		Log.w("Bigjob", "%% OkiniJunkai()");
		// 別スレッドで巡回する
		new Thread(new OkiniPatrolTask(this)).start();

	}

	/**
	 * Builds the patrol plan, runs it, waits 5 s and then posts status 900; it blocks on HTTP,
	 * database work and Thread.sleep, so it must not run on the main thread.
	 */
	final void patrolOkini() {
		DatOkiniHelper helper = null;
		SQLiteDatabase db = null;

		// お気にスレDBから巡回スレ一覧を一括取得
		Cursor cursor = null;

		postStatus(600, "一括巡回計画　立案中・・");

		helper = new DatOkiniHelper(this, application);

		// If no database is returned, the method ends here and no 900 status is posted.
		db = helper.getReadableDatabase();
		if (db == null) {
			helper.close();
			return;
		}

		try {
			// Selects rows whose okiniF equals OKINI_ADD, newest time first, at most 100. The
			// indexes below follow this projection: 2 is subj, 3 is url and 6 is summary.
			cursor = db.query(DatOkiniHelper.TBL_DAT_OKINI, new String[] { "type", "time", "subj", "url",
					"pos", "okiniF", "summary", "pos3", "pos4", "pos5" }, "okiniF = ?",
					new String[] { Ch2Dat.OKINI_ADD }, null, null, "time desc", "100"); // 100スレに限定

			// 巡回板作成
			if (cursor.moveToFirst()) {
				// pos numbers the threads 1, 2, 3… in query order.
				int pos = 1;
				do {
					Ch2Dat dat = new Ch2Dat(this, application);
					dat.setCh2Dat( pos, cursor.getString(6), cursor.getString(2), cursor.getString(3));
					datList.add(dat);
					Log.w("Bigjob", "%% OkiniJunkaiX() _datList.size()=" + datList.size());
					// The host and board name are looked up through the application from the
					// thread's board URL, and the board key comes from the thread itself.
					String url = dat.getBrdUrl();
					String host = application.getHost(url);

					Ch2Ita bd = new Ch2Ita(this, application);
					bd.setCh2Ita(application.getItaName(url), host, dat.getBrd());
					this.addJunkai(bd);
					pos++;
				} while (cursor.moveToNext());
			}
		} catch (SQLiteException e) {
			Log.e("Bigjob", "%% - SQLiteException = " + e.getMessage());
		} finally {
			if (cursor != null)
				cursor.close();
		}

		db.close();
		helper.close();

		// Runs only after every row is loaded, so datList is complete before updateJunkaiDb
		// filters against it.
		patrolAll();

		postStatus(600, "一括巡回　終了 (5秒待つのじゃ)");
		try {
			// An interrupt only cuts the pause short; status 900 is still posted.
			Thread.sleep(5000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		postStatus(900, "一括巡回　終了 (5秒まったな)"); // 終了ステータスCode = 900
	}

	// *********************************************
	// 巡回一括処理
	private boolean patrolAll() {
		// Calls application.startPatrol() once, then patrols boards in insertion order, one after
		// another on the calling thread; the result is always false.
		if (junkaiList != null) {
			application.startPatrol();
			for (Iterator it = junkaiList.iterator(); it.hasNext();) {
				Ch2Ita bd = (Ch2Ita) it.next();
				patrolBoard(bd);
			}
		}
		return false;
	}

	// ******************************
	// DB件数
	private long countEntries() {
		DatOkiniHelper helper = null;
		SQLiteDatabase db = null;

		// 項目名 データ取得
		long count = 0;

		// Counts every row of the table, not only those marked as favourites, and opens and closes
		// the database on each call.
		helper = new DatOkiniHelper(this, application);
		db = helper.getReadableDatabase();
		if (db != null) {
			Cursor cursor = db.rawQuery("select count(*) from "
							+ DatOkiniHelper.TBL_DAT_OKINI
							, null);
			cursor.moveToLast(); // 先頭、最後移動しないと失敗する
			count = cursor.getLong(0); // Entryカウント取得
			cursor.close();
			db.close();
		}
		helper.close();

		return count;
	}

}
