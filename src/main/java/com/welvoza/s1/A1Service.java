/*
 * Background service that, on a fixed timer, picks the least recently visited favourite board from
 * the database, downloads its subject list over HTTP, saves it as a local HTML file and updates
 * the per-thread table with each thread's reply count. A single Timer drives everything: each tick
 * either checks a remote version file (on every 500th tick) or runs the patrol (Junkai). The
 * patrol runs only when the Souko application reports IsA1Fox() as false, and then only on ticks
 * that are multiples of 10. decideBrd, getHTTP, FileWrite and dbUpdate are called in that order,
 * and their shared key is the Ch2Ita board object.
 */
package com.welvoza.s1;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.welvoza.a1.R;
import com.welvoza.a1.Souko;
import com.welvoza.ch2.Ch2Dat;
import com.welvoza.ch2.Ch2Ita;
import com.welvoza.ch2.DatOkiniHelper;
import com.welvoza.d1.A1Memory;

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
import java.util.Timer;
import java.util.TimerTask;

public class A1Service extends Service {
	static final String TAG = "A1Service";
	/**
	 * Tick counter, starting at 1000 and bumped after every timer run; being static, it keeps
	 * counting if the service is recreated within the same process, which keeps the every-10th and
	 * every-500th schedules in step.
	 */
	static int _kai = 1000;
	/**
	 * Notification id, post-incremented on each notify so every notice gets its own slot instead
	 * of replacing the previous one.
	 */
	private static int _id = 0;
	// ◇★◇ 巡回期間  【設定】  ◇★◇ 
	private static final int JUNKAI_KANKAKU_REGULAR = (300 * 1000) ;  // ミリ秒 
	
	// ◇★◇ User-Agent を A1Fox にする 
	private static final String A1FOX_USER_AGENT = "Monazilla/1.00 (A1Fox/1.00)"; 
	
	// ◇★◇ A1Action ◇★◇ 
	public static final String ACTION = "A1Service.ACTION";

	
	
	/**
	 * Created in onCreate and cancelled in onDestroy; its single background thread runs all
	 * network and database work, so none of it touches the main thread.
	 */
	private Timer mTimer = null;

	private Context _context = null;
	private Souko _souko = null;

	/**
	 * Holds a version string written by checkNewVersion.
	 */
	private static String _ver = "";
	
	
//==========================================================================================
//
//  はじめてのエントリーポイント。
//  そして、だんだん、つながっていく。
//
//==========================================================================================
	
	@Override
	public void onCreate() {
		// Guards against replacing a live timer, which would leave the old one running and double
		// the schedule.
		if(mTimer == null){
			mTimer = new Timer();
		} else {
			Log.w(TAG, "%% ■ onCreate() mTimer != null") ;
		}

		hello();
	}

	
	public void kokowaService() {
		Log.v(TAG, "%% ■ kokowaService() @A1Service");
	}

	
	public void hello() {
		this._context = this;
		this._souko = (Souko) this.getApplication();

		// First run after 200 ms, then every JUNKAI_KANKAKU_REGULAR (300 s). A tick that did the
		// version check skips the patrol: the first tick has _kai 1000, and 1000 % 500 == 0, so it
		// only checks the version; the first patrol is at 1010.
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if(!A1Service.this.checkNewVersion()) Junkai(_kai);

				_kai++;
			}
		}, 200, JUNKAI_KANKAKU_REGULAR);

	}

	
	// バージョンアップのお知らせ
	private boolean checkNewVersion() {

		// 500 回に 1 回だけ確認する
		if( (_kai % 500) == 0){
			
		} else {
			// On 499 of every 500 ticks this returns false, so Junkai runs; with 300 s ticks, a
			// check comes roughly every 41.7 hours.
			return false;
		}

		String nowVer = getCurrentVer();

		String newVer = "";

		newVer = getNewVersion();
		if(newVer.equals("")) _ver = newVer;
		Log.w(TAG, "%% ■ checkNewVersion() newVer=" + newVer + " currentVer=" + nowVer) ;

		
		// An empty or malformed reply yields false from isNew, so no notice is posted when the
		// fetch failed.
		if(isNew(newVer, nowVer)){
			postNoty("2chA1Fox Now", "NEWS", "A1fox " + newVer + "が公開されたのだ");
			Log.e(TAG, "%% ■ new version is available !");
			_ver = newVer;
		}

		// Returning true tells the timer task that this tick was spent on the version check.
		return true;
	}
	
	
	// newVer = 1.0.1.208
	// nowVer = 1.0.2.108
	boolean isNew(String newVer, String nowVer){
		
		String[] n = newVer.replace("\n", "").split("\\.") ;
		String[] c = nowVer.split("\\.") ;

		if(n.length >= 4 && c.length >=4){
			int iNew = 0;
			int iNow = 0;
			// Text that is not a version (an error page, say) is not newer.
			try {
			
			// 1
			iNew = Integer.parseInt(n[0]) ;
			iNow = Integer.parseInt(c[0]) ;
			if(iNew > iNow){
				return true;
			} else if(iNew < iNow) return false;
			

			// 2
			iNew = Integer.parseInt(n[1]) ;
			iNow = Integer.parseInt(c[1]) ;
			if(iNew > iNow){
				return true;
			} else if(iNew < iNow) return false;


			// 3
			iNew = Integer.parseInt(n[2]) ;
			iNow = Integer.parseInt(c[2]) ;
			if(iNew > iNow){
				return true;
			} else if(iNew < iNow) return false;

			
			// 4
			iNew = 0;
			iNow = 0;
			// If either fourth part is not a number, both end up 0, so the parts tie and the
			// result is false.
			try {
				iNew = Integer.parseInt(n[3]) ;
				iNow = Integer.parseInt(c[3]) ;
			
			} catch(NumberFormatException e){
				iNew = 0;
			}
			
			if(iNew > iNow){
				return true;
			} else if(iNew < iNow) return false;
			
			} catch(NumberFormatException e){
				return false;
			}
		}

		// Equal versions, short strings and non-numeric leading parts all land here as not newer.
		return false;
	}
	
	
//==========================================================================================
//
//  巡回
//  Junkai
//
//==========================================================================================
	private void Junkai(int kai) {
		
			// 最初の１回目は無視する。 
			if (kai < 2) {
				Log.v(TAG, "%% ■ SKIP ! kai = " + kai);
				return;
			}
			// 2chA1Foxインストール時
			if (_souko.IsA1Fox()) {

			} else {
				// Runs only on ticks where kai % 10 == 0, e.g. 1010, 1020; with 300 s ticks that
				// is one patrol about every 50 minutes.
				boolean Skip = true;
				if (!_souko.IsA1Fox() && Skip && (kai % 10) > 0) {
					Log.v(TAG, "%% ■ SKIP ! kai = " + kai);
					return;
				}
				
				Long stratTime = System.currentTimeMillis();
				// ◆◆◆ この先が本当の巡回 ◆◆◆
				Ch2Ita ita = decideBrd();
				// Null means no favourite board row was found; nothing is fetched.
				if (ita == null) {
					Log.w(TAG, "%% ■ Junkai()  なし");
					return;
				}

				// Announces the board being patrolled to receivers of "A1_ACTION" before the
				// download starts, with the text in the "message" extra.
				Intent in = new Intent();
				// メッセージをセット！
				in.putExtra("message", "巡回しまーす " + ita.getSubject());
				// 何に対してブロードキャストするかを設定する
				in.setAction("A1_ACTION");
				getBaseContext().sendBroadcast(in);
				
				String result = "";
				result = getHTTP(ita);
				// An empty result covers every fetch failure, so a failed download leaves the
				// previous file and rows untouched.
				if (result.length() > 0) {
					// ◆◆◆ ローカルファイルに書き出す ◆◆◆
					FileWrite(ita, result);
					// ◆◆◆ ＳＱＬデータベース更新 ◆◆◆
					dbUpdate(ita, result);
				}
				// The count is used only for the timing log below.
				long datNum = getDatNum();
				
				Long endTime = System.currentTimeMillis();
				Log.w(TAG,
						"%% ■ 巡回(" + datNum + ") Time:"
								+ (endTime - stratTime) + "ms _kai=" + _kai
								+ " " + ita.getSubject() + "(" + ita.getBrd()
								+ ")");
				
			}
		
	}
	
// ◆◆◆ ＳＱＬデータベース取得 byCount ◆◆◆
	private long getDatNum() {
		long num = 0;
		
		// Each call opens and closes its own helper and database, so no connection is held between
		// timer ticks.
		DatOkiniHelper helper = new DatOkiniHelper(_context, _souko);
		SQLiteDatabase db = helper.getReadableDatabase();
		String sql = "";
		
		if(db != null){
			// count(*) always returns exactly one row, so moving to the last row lands on that
			// row.
			sql = "select count(*) from " + DatOkiniHelper.TBL_DAT_OKINI ;
			Cursor c = db.rawQuery(sql, null);
			c.moveToLast();
			num = c.getLong(  0 ) ;
			c.close();
			db.close();
		}
		helper.close();
		
		return num;
	}

	
// ◆◆◆ ＳＱＬデータベース更新 ◆◆◆
	private void dbUpdate(Ch2Ita ita, String result) {

		// The body is treated as one thread per line, with "<>" separating the fields; the line
		// index plus one is passed as the thread's position in the list.
		String[] lines = result.split("\n");
		int sure_num = 0;
		sure_num = lines.length;

		String host = ita.getHost();
		String brd = ita.getBrd();

		DatOkiniHelper helper = new DatOkiniHelper(_context, _souko);
		SQLiteDatabase db = null;
		// A locked database is swallowed here and falls into the db == null branch, skipping this
		// round's update.
		try {
			db = helper.getWritableDatabase();
		} catch (SQLiteDatabaseLockedException e) {

		}
		if (db == null) {
			Log.e(TAG, "%% ■ dbUpdate() db == null");
			helper.close();

		} else {
			for (int i = 0; i < sure_num; i++) {
				// Lines with fewer than two fields, such as a trailing blank line, are skipped.
				String[] fields = lines[i].split("<>");

				if (fields.length >= 2) {
					Ch2Dat dat = new Ch2Dat(_context, _souko);
					if (dat == null) {
						Log.e(TAG, "%% dbUpdate() dat == null");
					} else {
						// fields[0] with ".dat" removed is passed as the thread key and fields[1]
						// as its subject, with host and board identifying the board.
						dat.setCh2DatSubjectTxt(i + 1, fields[1], fields[0].replaceAll("\\.dat", ""), host, brd);

					
					ContentValues cv = new ContentValues();

					// Only pos5 (the reply count) is overwritten on an existing row, so its
					// favourite flag, cache position and time survive each patrol.
					cv.put("pos5", dat.getResNum());

					// 既にＢＤに登録されていればゼロ以外が返ってくる
					Cursor c = null;

					try {
						c = db.query(DatOkiniHelper.TBL_DAT_OKINI,
								new String[] { "okiniF", "pos1", "pos2",
										"pos3", "pos4", "pos5" }, "url = ?",
								new String[] { "" + dat.getUrl() }, null,
								null, null);

						if (c.moveToFirst()) {

							if (c.getString(4) != null) {
								// キャッシュは操作しないから値は使わない
								Integer.parseInt(c.getString(4));
							}
						}
						// 更新
						long ret = db.update(DatOkiniHelper.TBL_DAT_OKINI, cv,
								"url = ?", new String[] { "" + dat.getUrl() });
						// No row updated means the thread is new to the table, so the full row is
						// inserted, reusing cv, which already holds pos5.
						if (ret < 1) {
							Long now = System.currentTimeMillis();
							cv.put("type", "DAT");
							cv.put("time", now);
							cv.put("subj", dat.getSubject() );
							cv.put("url", dat.getUrl());
							cv.put("okiniF", dat.getOkini() );
							cv.put("pos4", dat.getCacheResNo() );
							
							db.insert(DatOkiniHelper.TBL_DAT_OKINI, null, cv);
						}

					} catch (SQLiteException e) {
						// Errors are caught per line, so one bad row does not stop the loop over
						// the remaining threads.
						Log.e(TAG, "%% - SQLiteException = " + e.getMessage());
						e.printStackTrace();
					} catch (IllegalStateException e) {
						Log.e(TAG, "%% - IllegalStateException = " + e.getMessage());
						e.printStackTrace();
					} finally {
						if (c != null) c.close();
					}
					}
				}
			}
				
				// Closed after the loop so one writable connection serves every line.
				db.close();
				helper.close();
			}
		
	}
	
//==========================================================================================
//
//
//  HTTP
//
//
//==========================================================================================

	private String getHTTP(Ch2Ita ita) {
		String result = "";

		if (ita == null) {
			Log.e(TAG, "%% ■ getHTTP() ita == null");

		} else {
			result = getHTTP(ita.getHost(), ita.getPath());
		}
		return result;
	} // getHTTP(ita)

	/**
	 * Writes with append false, so each patrol replaces <brd>.html in the board's directory,
	 * encoded as UTF-8.
	 */
	private void FileWrite(Ch2Ita ita, String s) {

		final boolean append = false;
		final String charsetName = "UTF-8";
		String filename = ita.getBrd() + ".html";
		
		FileWrite( append, charsetName, filename, ita.getHost(), ita.getBrd(), s);
	}


	private void FileWrite(boolean append, String charsetName,
			String filename, String host, String brd,  String s) {

			// The directory comes from A1Memory.makeFullDirName for this host and board; if it
			// does not exist, opening the stream throws FileNotFoundException, which is only
			// logged.
			final String targetDir = A1Memory.makeFullDirName(_context, host, brd);

			FileOutputStream os = null; // finally で閉じるためここで宣言する
			OutputStreamWriter osw = null; // finally で閉じるためここで宣言する
			BufferedWriter bw = null; // finally で閉じるためここで宣言する
			
			try {
				File file = new File(targetDir, filename);
				os = new FileOutputStream(file, append);
				osw = new OutputStreamWriter(os, charsetName);
				
				bw = new BufferedWriter(osw);
				bw.write(  s);
				bw.flush();

			} catch (UnsupportedEncodingException e) {
				Log.e(TAG, "%% ■ FileWrite(1) UnsupportedEncodingException = " + e.getMessage());
				e.printStackTrace();

			} catch (FileNotFoundException e) {
				Log.e(TAG, "%% ■ FileWrite(1) FileNotFoundException = " + e.getMessage());
				e.printStackTrace();

			} catch (IOException e) {
				Log.e(TAG, "%% ■ FileWrite(1) IOException = " + e.getMessage());
				e.printStackTrace();
			} finally {
				// Closing the writer first flushes and closes the whole chain; the later closes
				// are harmless repeats.
				try {
					 if (bw != null) bw.close();
					 if (osw != null) osw.close();
					 if (os != null) os.close();

				} catch (IOException e) {
					Log.e(TAG, "%% ■ FileWrite(2) IOException = " + e.getMessage());
					e.printStackTrace();
				}
			}

		}
	
// HTTP Get メソッド
	private String getHTTP(String host, String path) {

		// 初期化
		URL url = null;
		HttpURLConnection con = null;
		String target = "http://" + host + path;

		try {
			url = new URL(target);

		} catch (MalformedURLException e) {
			Log.e(TAG, "%% ■ getHTTP(1) MalformedURLException = " + e.getMessage());
			e.printStackTrace();
			return "";
		}

		try {
			con = (HttpURLConnection) url.openConnection();
			con.setRequestMethod("GET");
			con.setDoInput(true);
			con.setUseCaches(false);
			con.setReadTimeout(10000);     // 10000ミリ秒
			con.setConnectTimeout(15000);  // タイムアウトまでの時間（15秒）
			// Redirects are not followed, so a 3xx status falls to the default case and yields an
			// empty result.
			con.setInstanceFollowRedirects(false);
			con.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
			con.setRequestProperty("Accept-Language", "jp");
			con.setRequestProperty("User-Agent", A1FOX_USER_AGENT);

		} catch (IOException e) {
			Log.e(TAG, "%% ■ getHTTP(2) IOException = " + e.getMessage());
			e.printStackTrace();
			return "";
		}		

		int status = 0;
		String resMess = "";

		try {
			con.connect();
		} catch (IOException e) {
			Log.e(TAG, "%% ■ getHTTP(3) IOException = " + e.getMessage());
			e.printStackTrace();
			if (con != null)
				con.disconnect();
			return "";
			
		}
		
		
		
		try {
			// If reading the status fails, status stays 0, which also ends in the default case and
			// returns an empty string.
			status = con.getResponseCode();
			resMess = con.getResponseMessage();
			
		} catch (IOException e) {
			Log.e(TAG, "%% ■ getHTTP(4) IOException = " + e.getMessage());
			e.printStackTrace();
			if (con != null)
				con.disconnect();
		}

		String result = "";
		
		switch (status) {
		// Only 200 and 206 bodies are read; every other status gives an empty result.
		case HttpURLConnection.HTTP_OK:
		case HttpURLConnection.HTTP_PARTIAL:
			InputStream in = null;
			BufferedReader br = null;

			// UTF-8 is used when Content-Type contains "UTF-8" in any case; anything else is read
			// as Shift_JIS.
			String contentType = con.getHeaderField("Content-Type");
			String charSet = "Shift_Jis";
			if (contentType != null) {
				if (contentType.toUpperCase().contains("UTF-8")) {
					charSet = "UTF-8";
				}
			}

			try {
				in = con.getInputStream();

				br = new BufferedReader(new InputStreamReader(in, charSet));

				// Reads in 512K-character chunks until read returns -1, appending only the chars
				// actually read each time.
				char[] buffer = new char[512 * 1024];
				int readLength = 0;
				StringBuilder output = new StringBuilder();
				while (readLength != -1) {
					readLength = br.read(buffer, 0, buffer.length);
					if (readLength != -1) {
						output.append(buffer, 0, readLength);
					}
				}
				result = String.valueOf(output);

			} catch (IOException e) {
				Log.e(TAG, "%% ■ getHTTP(5) IOException = " + e.getMessage());
				e.printStackTrace();
				if (con != null)
					con.disconnect();
				result = "";
			} finally {
				try {
					if (br != null) br.close();
					if (in != null) in.close();
					// Disconnecting in finally releases the connection on both the success and the
					// error path.
					if (con != null) con.disconnect();
					
				} catch (IOException e) {
					Log.e(TAG, "%% ■ getHTTP(6) IOException = " + e.getMessage());
					e.printStackTrace();
				}
			}
			break;

		default:
			Log.e(TAG, "%%  status = " + status + "  " + resMess);
			result = "";
			break;
		}

		return result;

	}	

//==========================================================================================
//
//  DB参照して、板を決める
//
//==========================================================================================
	
	private Ch2Ita decideBrd() {
		
		Ch2Ita ita = null;

		String subject = "";
		String url = "";
		String targetTable = DatOkiniHelper.TBL_ITA_OKINI;
		
		DatOkiniHelper helper = new DatOkiniHelper( _context, _souko );
		SQLiteDatabase db = helper.getReadableDatabase();
		if(db != null){
		
			// Picks one row: the favourite board (okiniF equal to Ch2Dat.OKINI_ADD) with the
			// oldest time1, ordered ascending with limit "1".
			Cursor c = db.query( targetTable,
					new String[] { "type", "time1", "subj", "url", "path", "host", "brd" },
					"okiniF = ?", new String[]{ Ch2Dat.OKINI_ADD }, null, null,  "time1 asc", "1");
			// row != null  
			boolean isNext = c.moveToFirst();		
			// The loop body runs at most once because of the break, so only the first row is read.
			while(isNext){
				subject = c.getString(2) ; // subj
				url = c.getString(3) ; // url
					break ;
			}
			c.close();

			// An empty subject means no row matched, and the method returns null.
			if( !subject.equals("")){
				ita = new Ch2Ita( _context, _souko );
				ita.setCh2Ita(subject, url);
				
				Long now = System.currentTimeMillis();
				// 行を更新する
				ContentValues cv = new ContentValues();
				// Stamping time1 with the current time moves this board to the back of the
				// ascending order, so later patrols rotate through all favourite boards.
				cv.put("time1", now );
				// The row is matched on url equal to ita.getBrdUrl().
				db.update(DatOkiniHelper.TBL_ITA_OKINI, cv, "url = ?", new String[] { "" + ita.getBrdUrl() });
			}
			db.close();
		}
		helper.close();
		
		return ita;

	}


	private void postNoty(String ticker, String title, String message) {

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		Intent notificationIntent = new Intent(Intent.ACTION_VIEW);
		notificationIntent.setData(Uri.parse("https://play.google.com/store/search?q=2chA1Fox&c=apps"));
		// Tapping the notice opens a store search through ACTION_VIEW, and setAutoCancel below
		// removes the notice once tapped.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

		Notification notification = new NotificationCompat.Builder(this)
		// アイコン
		.setSmallIcon(R.drawable.ic_launcher)
		// ステータスバーに出るテキスト
		.setTicker(ticker + " _id=" + _id)
		// 通知の時刻
		.setWhen(System.currentTimeMillis())
		// 通知パネルに出るテキスト(太字)
		.setContentTitle(title)
		// 通知パネルに出るテキスト
		.setContentText(message)
		// PendingIntentの取得
		.setContentIntent(contentIntent)
		.setAutoCancel(true)
		.build();

		// 通知するのだ。
		notificationManager.notify(_id++, notification);
	}


	/**
	 * Returns the installed versionName, or "" if the package lookup fails; an empty value has no
	 * dots, so isNew then returns false.
	 */
	private String getCurrentVer() {
		String ver = "";

		PackageManager packageManager = getPackageManager();
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo( getPackageName(), PackageManager.GET_ACTIVITIES);
			ver = packageInfo.versionName;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return ver;
	}


	private String getNewVersion() {
		String result = "";

		URL url = null;
		HttpURLConnection con = null;
		// Any status other than 200 or 206, or any network error, makes this return "".
		String target = "http://www.version-host.example/A1Fox_version.txt";

		try {
			url = new URL(target);

		} catch (MalformedURLException e) {
			Log.e(TAG, "%%  MalformedURLException 1");
			e.printStackTrace();
			return "";
		}

		try {
			con = (HttpURLConnection) url.openConnection();
			con.setRequestMethod("GET");
			con.setDoInput(true);

		} catch (IOException e) {
			Log.e(TAG, "%%  IOException 2");
			e.printStackTrace();
			if (con != null)
				con.disconnect();
			return "";
		}		

		con.setUseCaches(false);
		con.setReadTimeout(10000);     // 10000ミリ秒
		con.setConnectTimeout(15000);  // タイムアウトまでの時間（15秒）
		con.setInstanceFollowRedirects(false);
		con.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
		con.setRequestProperty("Accept-Language", "jp");
		con.setRequestProperty("User-Agent", A1FOX_USER_AGENT);

		
		int status = 0;

		try {
			con.connect();
			status = con.getResponseCode();
			
		} catch (IOException e) {
			Log.e(TAG, "%%  IOException con.connect() = " + e.getMessage());
			e.printStackTrace();
			if (con != null)
				con.disconnect();
			return "";
		}

		switch (status) {
		case HttpURLConnection.HTTP_OK:
		case HttpURLConnection.HTTP_PARTIAL:
			break;

		default:
			con.disconnect();
			return "";
		}

		InputStream in = null;
		BufferedReader br = null;


		try {
			in = con.getInputStream();

			br = new BufferedReader(new InputStreamReader(in, "Shift_Jis"));

			String str = "";
			str = br.readLine();
			// Lines are joined with "\n" and every newline is stripped at the end, so a multi-line
			// reply is run together into one string.
			while (str != null) {
				result = result + str + "\n";
				
				str = br.readLine();
			}

		} catch (IOException e) {
			Log.e(TAG, "%%  IOException 8 = " + e.getMessage());
			e.printStackTrace();
		} finally {
			try {
				if (br != null) br.close();
				if (in != null) in.close();
				if (con != null) con.disconnect();

			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		result = result.replace("\n","");
		
		return result;
	}

	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Asks the system to restart the service if it is killed, which lets a fresh Timer be
		// started by onCreate.
		return Service.START_STICKY_COMPATIBILITY;
	}


	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is only started.
		return null;
	}


	@Override
	public void onDestroy() {
		// Stops further ticks; a task already running finishes on the timer thread.
		mTimer.cancel();
	}
	
}
