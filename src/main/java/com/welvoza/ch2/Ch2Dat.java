/*
 * Holds one discussion thread's identity (host, board, key, dat path) and its display state:
 * title, board summary, response counts, read position, favourite flag and a speed score. It fills
 * that state from several sources: read.cgi URLs, dat paths, subject-list entries, top-10 lines,
 * tab-separated list lines and an internal archived-thread link. Most setters increment _use, so
 * isEmpty and same can tell that the object holds a thread, and remove clears it. Favourite and
 * read-position data live in the DatOkiniHelper table keyed by getUrl(), so setFromDB is only
 * meaningful after host, board and key are set. Confirmation dialogs, posting through Kushiro and
 * cache deletion all work from these same fields.
 */
package com.welvoza.ch2;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.welvoza.a1.R;
import com.welvoza.a1.Souko;
import com.welvoza.p1.Kushiro;
import com.welvoza.session.P2;
import com.welvoza.w1.FileRead;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Ch2Dat {

	/**
	 * Incremented by each filling setter and reset by remove; callers only check whether it is at
	 * least 1.
	 */
	private int					_use				= 0;
	private String				_host				= "";
	private String				_ita				= "";
	private String				_key				= "";
	/**
	 * Response count from the listing; getResNum shows a negative value as an empty string.
	 */
	private int					_resN				= 0;
	/**
	 * Count after the latest refresh; a value below 1 counts as unset in getNewResNum,
	 * getShinchaku and setFromDB.
	 */
	private int					_newResno			= 0;
	/**
	 * Count recorded when the thread was last opened; getShinchaku subtracts it from _newResno.
	 */
	private int					_CacheResNo			= 0;
	private int					_kokomadeNo			= 0;
	private String				_ikioi				= "";
	/**
	 * Numeric speed score; _ikioi holds its display text and _ikioiColor the ARGB colour returned
	 * by getIkioiColor.
	 */
	private float				_ikioiF				= 1.0f;
	private int					_ikioiColor			= IKIOI_NORMAL;
	private String				_subject			= "";
	private String				_path				= "";
	private int					_no					= 123;
	private String				_summary			= "summary";
	private boolean				_okini				= false;

	static final String			TAG					= "Ch2Dat";

	private Context				_context			= null;
	private Souko				_souko				= null;
	private static String		_selectedString		= "";

	public static final boolean	NEW_TIME			= true;
	public static final boolean	OLD_TIME			= false;

	public static final String	OKINI_DEL			= "0";
	public static final String	OKINI_ADD			= "1";
	public static final String	OKINI_KEEP			= "2";

	private static final int	IKIOI_NORMAL		= 0xff888888;
	private static final int	IKIOI_10000			= 0xffffff00;

	/**
	 * Compiled lazily on first use and shared by every instance.
	 */
	private static Pattern		_patternResN		= null;
	private static Pattern		_patternSUM			= null;
	private static Pattern		_patternDat			= null;
	private static Pattern		_patternITA			= null;
	private static Pattern		_patternDAT			= null;

	public Ch2Dat(Context context, Souko souko) {
		_context = context;
		_souko = souko;
	}

	public void setCh2DatOchi(String url) {
		if (url != null) {
			// Only a link that starts with this prefix and carries host, brd and key segments is
			// accepted; anything else is just logged.
			Pattern pattern1 = Pattern.compile("^a1fox\\:\\/\\/2chDatOchi\\/host=([a-zA-Z0-9\\.]+)\\/brd=([a-zA-Z0-9]+)\\/key=([0-9]+)");
			Matcher matcher1 = pattern1.matcher(url);
			if (matcher1.find()) {
				String host = matcher1.group(1);
				String brd = matcher1.group(2);
				String key = matcher1.group(3);

				_resN = 9;
				_no = 99;
				_summary = brd;
				_subject = " dat落ち " + host + " " + brd + " " + key;
				_host = host;
				_ita = brd;
				_key = key;
				// The path is rebuilt in the normal dat form, so getDatUrl, getCacheFile and same
				// treat this thread like any other.
				_path = "/" + _ita + "/dat/" + _key + ".dat";
				_use++;

			} else {
				Log.e(TAG, "%% setCh2DatOchi() 2ch.net bbspink.com どちらでもない");
			}
		}
		return;
	}

	public String getDatUrlDatOchi() {
		// Same board and key as getPathDatOchi, with the scheme and host prepended.
		return "http://" + _host + "/test/offlaw2.so?shiro=kuma&sid=A1Fox&bbs=" + _ita + "&key=" + _key;
	}

	public String getPathDatOchi() {
		return "/test/offlaw2.so?shiro=kuma&sid=A1Fox&bbs=" + _ita + "&key=" + _key;
	}

	public void setCh2Dat(String subject, String host, String path) {
		String brd;
		String key;

		_subject = subject;
		_host = host;
		_path = path;
		// Example: path /news/dat/1234567890.dat gives board news and key 1234567890; without a
		// match extractMatchString returns "are".
		brd = extractMatchString("^/([a-zA-Z0-9]+)/dat/", path);
		key = extractMatchString("dat/([0-9]+)\\.dat$", path);
		_ita = brd;
		_key = key;

		// The summary is cleared so it is derived again from the new subject; the response counts
		// are left untouched.
		_summary = "";
		makeSummaryFromSubject();

		_use++;
	}

	private void calcIkioi() {
		long lkey;
		try {
			// A key that is not a number gives a tiny score and "-" as text instead of throwing.
			lkey = Long.parseLong(_key);
		} catch (NumberFormatException e) {
			_ikioiF = (float) 0.00001;
			_ikioi = "-";
			return;
		}
		long kst = lkey * 1000; // kstは(既)グリニッジ標準時のミリ秒値
		long now = System.currentTimeMillis(); // nowは(既)グリニッジ標準時のミリ秒値

		long sa = now - kst;
		// Speed is responses per day since creation. Example: 500 responses with a key two days
		// old gives day = 2.0 and a speed of 250, shown as "250".
		float day = (float) sa / 1000 / 60 / 60 / 24;

		// Guards the division when the key time equals now; a key in the future yields a negative
		// speed, which is clamped to 0 below.
		if (day == 0) {
			day = (float) 0.0000001;
		}
		float ikioi = _resN / day;
		if (ikioi < 0) ikioi = 0;

		_ikioiF = ikioi;
		_ikioiColor = IKIOI_NORMAL;

		String sIki;
		// Above 100 no decimals are shown, above 1 two, otherwise three (3.456 becomes "3.46", 0.5
		// becomes "0.500"); above 10000 the colour also switches.
		if (ikioi > 10000) {
			sIki = String.format("%.0f", ikioi);
			_ikioiColor = IKIOI_10000;
		} else if (ikioi > 100) {
			sIki = String.format("%.0f", ikioi);
		} else if (ikioi > 1) {
			sIki = String.format("%.2f", ikioi);
		} else {
			sIki = String.format("%.3f", ikioi);
		}
		_ikioi = sIki;
	}

	/**
	 * お気に入りに登録、削除をする<BR>
	 * DBに保存も<BR>
	 */
	public void setOkini(boolean okini) {
		_okini = okini;

		String okiniStr = OKINI_DEL; // 削除
		if (_okini == true) {
			okiniStr = OKINI_ADD;
		}
		// Writes "1" or "0" together with subject, URL and number, through a helper opened and
		// closed on every call.
		DatOkiniHelper dbh = new DatOkiniHelper(_context, _souko);
		dbh.AddDat(okiniStr, getSubject(), getUrl(), _no, false);
		dbh.close();
	}

	/**
	 * レス数
	 */
	public String getResNum() {
		if (_resN < 0) {
			return "";
		} else {
			return String.valueOf(_resN);
		}
	}

	/**
	 * スレを開いたときの元レス数
	 */
	public void setCacheResNo(int pos) {
		_CacheResNo = pos;
	}

	/**
	 * 未読を表示（新規レス数）
	 * @return
	 * 元レス数が0以下なら空欄<BR>
	 * 増えていれば"+n"となる<BR>
	 */
	public String getShinchaku() {
		String shichaku = "";
		// Example: cached 100 and new 112 gives "+12", new 100 gives "0", new 95 gives "-5".
		if (_CacheResNo < 1) {
			// 0 は最初開かれたばかり
			// 空欄が答え
		} else {
			int kukan = _newResno - _CacheResNo;
			if (kukan > 0) {
				shichaku = "+" + kukan;
			} else {
				shichaku = kukan + "";
			}
		}
		return shichaku;
	}


	public static void set_selectedString(String selectedString) {
		_selectedString = selectedString;
	}

	public String getCacheResNo() {
		return String.valueOf(_CacheResNo);
	}

	public int getCacheResNoInt() {
		return _CacheResNo;
	}

	/**
	 * okiniの設定をするとき
	 * これではDB登録をしない。
	 */
	public void setOkiniNoDB(boolean okini) {
		_okini = okini;
	}

	/**
	 * お気に入りのlist表示に使う。<BR>
	 * お気に入りかどうかをbool値では返さず、
	 * お気に入りなら表示用文字。
	 */
	public String getOkini() {
		String imp = "";
		if (_okini == true) {
			imp = "★";
		}
		return imp;
	}

	/**
	 * お気に入りかどうかの状態
	 */
	public boolean isOkini() {
		return _okini;
	}

	/**
	 * 新着後のレス数。未設定ならgetResNum()
	 */
	public String getNewResNum() {
		// Before any refresh count exists, the listing count stands in.
		if (_newResno < 1) {
			return getResNum();
		} else {
			return String.valueOf(_newResno);
		}
	}

	public void setNewResNum(int newResNum) {
		_newResno = newResNum;
	}

	/**
	 * ここまでチェック位置
	 */
	public void setKokomadeNo(int kokomadeNo) {
		_kokomadeNo = kokomadeNo;
	}

	public int getKokomadeNo() {
		return _kokomadeNo;
	}

	/**
	 * subject.txtから１つのスレを解析<BR>
	 */
	public void setCh2DatSubjectTxt(int no, String subject, String key,
			String host, String brd) {
		// A null subject leaves the object unchanged, and _use is not incremented.
		if (subject != null) {
			// Default used when the subject has no "(n)" trailer. Example: "Title (123)" splits
			// into subject "Title " and count 123.
			_resN = 7;
			if (_patternResN == null) {
				_patternResN = Pattern.compile("(.+)\\((\\d+)\\)$");
			}
			Matcher matcher1 = _patternResN.matcher(subject);
			if (matcher1.find()) {
				subject = matcher1.group(1);
				_resN = Integer.parseInt(matcher1.group(2));
				_newResno = _resN; // subject.txtでは未読と既読の概念はない
			}
			_subject = subject;
			makeSummaryFromSubject();
			_no = no;
			_host = host;
			_ita = brd;
			// The pattern's dot is a regex wildcard, so any character followed by "dat" is
			// removed.
			_key = key.replaceAll(".dat", "");
			_path = "/" + _ita + "/dat/" + _key + ".dat";
			_use++;

			// Must run after _key and _resN are set, because it reads both.
			calcIkioi();
		}
		return;
	}

	/**
	 * DB登録済みのスレ用。
	 */
	public void setCh2DatSubjectTxtUpdateDB(SQLiteDatabase db) {
		if (db != null) {
			// The update runs first so the table holds the fresh count; setFromDB then keeps
			// _newResno, because it is already at least 1 whenever the subject carried a count.
			updateNewResNum(db);
			setFromDB(db, getUrl());
		}
	}

	/**
	 * subject.txtからの新規数をdatOkiniHにupdate <BR>
	 */
	public void updateNewResNum(SQLiteDatabase db) {
		if (db != null) {
			String No = String.valueOf(_newResno);
			ContentValues cv = new ContentValues();
			cv.put("pos5", No);
			cv.put("subj", getSubject());

			// A missing row updates nothing; a locked database or another SQLite error is silently
			// ignored.
			try {
				db.update(DatOkiniHelper.TBL_DAT_OKINI, cv, "url = ?", new String[] { getUrl() });
			} catch (SQLiteDatabaseLockedException e) {
			} catch (SQLiteException e) {
			}
		}
		return;
	}

	/**
	 * 板名【スレ名】部分を extract<BR>
	 * 【】または[]の前までをsummaryに、残りをsubjectにする
	 */
	private void makeSummaryFromSubject() {
		String subj = _subject;
		String bstr = "";

		// HTML entities are decoded before splitting, so brackets written as entities are not
		// mistaken for separators.
		subj = subj.replaceAll("&gt;", ">").replaceAll("&lt;", "<").replaceAll("&amp;", "&").replaceAll("&quot;", "\"");

		if (subj != null) {

			// Example: "[news] 【速報】Foo bar" gives bstr "[news] 【速報】" and subj "Foo bar"; later 】
			// are joined back, and a trailing 】 alone yields one part, so the ] split is tried
			// instead.
			String[] parts = subj.split("】");
			if (parts.length > 1) {
				bstr = parts[0];
				bstr = bstr + "】";
				subj = parts[1];
				for (int i = 2; i < parts.length; i++) {
					subj = subj + "】" + parts[i];
				}
			} else {
				parts = subj.split("]");
				if (parts.length > 1) {
					bstr = parts[0];
					bstr = bstr + "]";
					subj = parts[1];
					for (int i = 2; i < parts.length; i++) {
						subj = subj + "]" + parts[i];
					}
				}
			}
		}

		// 少なすぎるときsubjはsummaryを含めて適用しない
		int subjectLen = 0;
		if (null != subj) {
			subjectLen = subj.length();
		}
		// Example: "[x] ab" leaves " ab", three characters, so the summary is emptied and the full
		// subject kept.
		if (subjectLen < 4) {
			_summary = "";
		} else {
			_summary = " " + bstr;
			_subject = subj;
		}

		// 決まり文字だけど2chの板名を---->板名へ↓
		if (_patternSUM == null) {
			_patternSUM = Pattern.compile("\\[([0-9a-zA-Z]+)\\]");
		}
		// The first [code] in the summary is replaced by the board name Souko maps it to; an empty
		// name leaves the code as it is.
		Matcher matcher = _patternSUM.matcher(_summary);
		if (matcher.find()) {
			String brd = matcher.group(1);
			String name = _souko.getItaNameFromBrd(brd);
			if (name.equals("")) {
			} else {
				_summary = _summary.replace(brd, name);
			}
		}
	}


	/**
	 * 操作(お気に入りon/offとlog削除on/off)したときのsync。
	 * DBから読み込むだけ。
	 */
	public void synchronizeDB() {
		DatOkiniHelper dbh = new DatOkiniHelper(_context, _souko);
		// Uses a fresh helper and read-only handle, closing both, so in-memory state is reloaded
		// from whatever the table now holds.
		SQLiteDatabase db = dbh.getReadableDatabase();
		if (db != null) {
			setFromDB(db, getUrl());
			db.close();
		} else {
			Log.d(TAG, "%% synchronizeDB() db == null");
		}
		dbh.close();
	}

	/**
	 * DBからお気に入り状態とレス位置を読み込む
	 */
	public void setFromDB(SQLiteDatabase db, String url) {

		if (db != null) {
			Cursor c = null;
			boolean find;
			try {
				// Only the first matching row is read; column indexes below follow this projection
				// order (2 okiniF, 3 pos3, 4 pos4, 5 pos5).
				c = db.query(
						DatOkiniHelper.TBL_DAT_OKINI,
						new String[] { "subj", "pos", "okiniF", "pos3", "pos4", "pos5" },
						"url = ?",
						new String[] { "" + url },
						null, null, null);
				// cは２件以上にならないはず
				find = c.moveToFirst();
				if (find) {
					String okiniF = c.getString(2);
					if (okiniF == null) {
						_okini = false;
					} else {
						// Only "1" means favourite; null, "0", "2" or any other value reads as not
						// favourite.
						if (okiniF.equals(OKINI_ADD)) {
							_okini = true;
						} else {
							_okini = false;
						}
					}

					String kokomade = c.getString(3);
					if (kokomade == null) {
						_kokomadeNo = 0;
					} else {
						_kokomadeNo = Integer.parseInt(kokomade);
					}

					String cach = c.getString(4);
					if (cach == null) {
						_CacheResNo = 0;
					} else {
						_CacheResNo = Integer.parseInt(cach);
					}

					// 新着数が未設定のときだけDBの値を使う
					String newRes = c.getString(5);
					// A refreshed count already set in memory wins over the stored one.
					if (_newResno < 1) {
						if (newRes == null) {
							_newResno = 0;
						} else {
							_newResno = Integer.parseInt(newRes);
						}
					}
				}
			} catch (IllegalStateException e) {
				// 何でIllegalStateExceptionになるのかわかっていない
				Log.e(TAG, "%% - IllegalStateException = " + e.getMessage());
				e.printStackTrace();
			} finally {
				if (c != null) {
					c.close();
				}
			}
		}
	}

	/**
	 * top10の解析<BR>
	 */
	public void setCh2DatTop10(SQLiteDatabase db, int no, String line) {
		// A trailing "(2)" is stripped, then field 0 is the read.cgi URL and field 1 the subject
		// text.
		line = line.replaceAll("\\(2\\)$", "");
		String[] fields = line.split("\t");

		if (fields.length >= 2) {

			_subject = fields[1];

			makeSummaryFromSubject();
			// Identity comes from the URL; if it does not match, host, board and key keep their
			// earlier values and the lookup below uses them.
			setCh2Dat(no, _summary, _subject, fields[0]);
			setFromDB(db, getUrl());
			// 勢いの設定
			String sIki = extractMatchString("^(\\d+)", fields[1]);
			if (sIki.startsWith("0")) {
				sIki = sIki.substring(1);
			}

			int iki = 2;
			try {
				iki = Integer.parseInt(sIki);
			} catch (NumberFormatException e) {
			}

			_ikioiF = iki * 1000;
			_ikioi = "";
			_ikioiColor = IKIOI_NORMAL;

			float matsuriThreshold = 20000; // とりあえず、ここ
			String str = getUrl();
			// URLs containing "live" need more than 130000 to be marked 祭.
			if (str.contains("live")) {	// "http://live/"
				matsuriThreshold = 130000;
			}

			if (_ikioiF > matsuriThreshold) {
				_ikioi = "祭";
				_ikioiColor = IKIOI_10000;
			}
		}
	}

	public boolean isMatsuri() {
		return _ikioi.equals("祭");
	}

	public int getIkioiColor() {
		return _ikioiColor;
	}

	public String getIkioi() {
		return _ikioi;
	}

	public float getIkioiF() {
		return _ikioiF;
	}

	public int getIkioiFontSize() {
		// Size 26 for 祭 rows and 10 otherwise.
		int fontSize = 10;
		if (isMatsuri()) {
			fontSize = 26;
		}
		return fontSize;
	}

	/**
	 * 別館の一行を解析
	 */
	public void setCh2DatBekkanko(SQLiteDatabase db, int no, String line) {
		// 板 host key subj resN
		String[] item = line.split("\t");

		// Fields are board, host, key, subject, count; fewer than five fields, or a non-numeric
		// count, throws.
		_no = no;
		_host = item[1];
		_ita = item[0];
		_key = item[2];
		_resN = Integer.parseInt(item[4]); // allRes
		_path = "/" + _ita + "/dat/" + _key + ".dat";

		String subject = item[3];
		// Needs _host and _ita set above, because the board name is looked up by getBrdUrl.
		_summary = getBrdName();
		_subject = subject;
		_use++;

		calcIkioi();

		setFromDB(db, getUrl());
	}

	public String getBrdName() {
		return _souko.getItaName(getBrdUrl());
	}

	public String getBrdUrl() {
		return "http://" + _host + "/" + getBrd() + "/";
	}

	/**
	 * read.cgi のURLから設定<br>
	 */
	public void setCh2Dat(int no, String summary, String subject, String url) {

		if (_patternDat == null) {
			_patternDat = Pattern.compile("^http://([a-zA-Z0-9]*\\.?[a-zA-Z0-9]+\\.[a-zA-Z0-9]+)/test/read\\.cgi/([a-zA-Z0-9]+)/([0-9]+)/");
		}
		Matcher matcher = _patternDat.matcher(url);
		if (!matcher.find()) {
			Log.e(TAG,
					"%% setCh2Dat() 2ch.net bbspink.com どちらでもない url = "
							+ url);
		} else {
			// "http://" + _host + "/test/read.cgi/" + _ita + "/" + _key + "/";
			String host = matcher.group(1);
			String ita = matcher.group(2);
			String key = matcher.group(3);
			_no = no;

			// With an empty subject, the summary text is shown as the subject and the summary is
			// cleared.
			if (subject.length() < 1) { // 最終手段
				_summary = "";
				_subject = summary;
			} else {
				_summary = summary;
				_subject = subject;
			}
			_host = host;
			_ita = ita;
			_key = key;
			_path = "/" + ita + "/dat/" + _key + ".dat";
			_use++;

		}
		return;
	}

	/**
	 * subjectのみ再set<br>
	 * getUrl()などを変更しない<br>
	 */
	public void setSubject(String subject) {
		_subject = subject;
	}

	/**
	 * お気に入りを保存するときに一行を取り出します。<BR>
	 */
	public String getSaveData() {
		// One tab-separated line per thread, ending in a newline.
		return getSubject() + "\t" +
				getHost() + "\t" +
				getPath() + "\n";
	}

	/**
	 * host/pathが設定されているか<br>
	 *
	 * @return
	 * true: 未設定またはremove済み<BR>
	 * false: 設定済み
	 */
	public boolean isEmpty() {
		return (_use < 1);
	}

	/**
	 * 情報消去。<br>
	 */
	public void remove() {
		// Counts, summary, number and favourite flag survive remove.
		_use = 0;
		_host = "";
		_ita = "";
		_key = "";
		_subject = "";
		_path = "";
	}

	public void setItaNameToSummary() {
		_summary = _souko.getItaName(getBrdUrl());
	}

	/**
	 * makeSummaryFromSubject already adds a leading space, so those summaries come back starting
	 * with two spaces.
	 */
	public String getSummary() {
		// 表示のみ最後に整形
		if (_summary == null) {
			return " ";
		} else {
			return " " + _summary;
		}
	}

	public String getNo() {
		if (_no < 0) {
			return "";
		} else {
			return String.valueOf(_no);
		}
	}

	public int getNoI() {
		return _no;
	}

	public String getHost() {
		return _host;
	}

	public String getPath() {
		return _path;
	}

	public String getSubject() {
		return _subject;
	}

	public String getDatUrl() {
		return "http://" + _host + _path;
	}

	public String getUrl() {
		// Also serves as the url key for every DatOkiniHelper lookup and update in this class.
		return "http://" + _host + "/test/read.cgi/" + _ita + "/" + _key + "/";
	}

	public String getCacheFile() {
		return _key + ".dat";
	}

	public boolean same(String host, String path) {
		// A removed or never-filled object matches nothing, even if host and path happen to be
		// equal.
		if ((_use >= 1) && host.equals(_host) && path.equals(_path)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * String extract
	 */
	public static String extractMatchString(String rExpression, String text) {
		// Returns capture group 1 of the first match, or the literal "are" when nothing matches.
		String str = "are";
		Pattern p = Pattern.compile(rExpression);
		Matcher mc = p.matcher(text);
		if (mc.find()) {
			str = mc.group(1);
		}
		return str;
	}


	public String getBrd() {
		return _ita;
	}

	public String getKey() {
		return _key;
	}

	public void Post(String name, String email, String message) {
		Log.v(TAG, "%% Post() name = " + name);

		String host = getHost();
		String brd = getBrd();
		String key = getKey();
		// Post time is the current epoch seconds minus 60.
		Long timeL = (System.currentTimeMillis() / 1000) - 60;
		String time = timeL.toString();
		String ref = getUrl();

		// The instance is discarded; only P2's static methods are consulted below.
		new P2(_context);

		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("yuki", "akari"));
		// The submit value is sent verbatim as already-encoded text.
		params.add(new BasicNameValuePair("submit", "%8F%91%82%AB%8D%9E%82%DE"));

		params.add(new BasicNameValuePair("bbs", brd));
		params.add(new BasicNameValuePair("key", key));
		params.add(new BasicNameValuePair("time", time));
		params.add(new BasicNameValuePair("FROM", name));
		params.add(new BasicNameValuePair("mail", email));
		params.add(new BasicNameValuePair("MESSAGE", message));
		Kushiro kushiro = new Kushiro(_context, _souko);
		// The thread URL is sent as the referrer on both routes.
		if (P2.isUse()) {
			kushiro.KushiroPost(P2.getP2Host(), P2.getP2PostPath(), ref, params);
		} else {
			kushiro.KushiroPost(host, "/test/bbs.cgi", ref, params);
		}
		Log.v(TAG, "%% Post() おしまい");
	}

	public void OkiniToggle(Context context) {
		Log.d(TAG, "%% ● --- OkiniToggle() ");

		String title = "このスレをお気に入りに「追加」します";
		// The title reflects the state when the dialog opens; the OK handler reads isOkini again
		// when it is clicked.
		if (isOkini()) {
			title = "このスレをお気に入りから「削除」します";
		}
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		alertDialog.setIcon(R.drawable.ic_launcher);
		alertDialog.setTitle(title);
		alertDialog.setMessage(getSubject() + "\n\nいいかな?"); // とりあえず
		// ボタンを追加2
		alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log.d(TAG, "%% Positive which :" + which);
				// Only OK changes anything; SKIP and NG just log.
				if (isOkini()) {
					setOkini(false);
				} else {
					setOkini(true);
				}
				_souko.OkiniNotifyDataSetChanged();
			}
		});
		// ボタンを追加3
		alertDialog.setNeutralButton("SKIP", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log.d(TAG, "%% Neutral which :" + which);
			}
		});

		// ボタンを追加1
		alertDialog.setNegativeButton("NG", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log.d(TAG, "%% Negative which :" + which);
			}
		});
		alertDialog.create();
		alertDialog.show();
		Log.d(TAG, "%% dialogは表示されたはず");
	}

	/**
	 * cache.dat削除
	 */
	private void deleteCacheFile() {
		Log.w(TAG, "%% deleteCacheFile() url = " + getUrl());
		// Removes the file named key.dat, located by host and board.
		FileRead.delete(_context, getHost(), getCacheFile(), getBrd());
	}

	/**
	 * file削除とDB上のresNum変更
	 */
	public void deleteCache(Context context) {
		Log.d(TAG, "%% ● --- deleteCache() ");
		final Context ctx = context;
		// Captured so the listener can reach this object and the caller's context.
		final Ch2Dat dat = this;
		String title = "このスレのログを「削除」します";

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		alertDialog.setIcon(R.drawable.ic_launcher);
		alertDialog.setTitle(title);
		alertDialog.setMessage(getSubject() + "\n\nいいかな?");

		// ボタンを追加2
		alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log.v(TAG, "%% deleteCache() url = " + getUrl());
				// Deletes the log file, resets the stored cache count to 0 and refreshes the
				// favourites list; this object's own fields are not changed here.
				dat.deleteCacheFile(); // スレのlogを削除
				DatOkiniHelper dbh = new DatOkiniHelper(ctx, _souko);
				dbh.updateDatCacheResNo(dat, 0); // 未読をなくす
				dbh.close();
				_souko.OkiniNotifyDataSetChanged();
			}
		});
		// ボタンを追加3
		alertDialog.setNeutralButton("SKIP", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log.d(TAG, "%% Neutral which :" + which);
			}
		});

		// ボタンを追加1
		alertDialog.setNegativeButton("NG", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log.d(TAG, "%% Negative which :" + which);
			}
		});
		alertDialog.create();
		alertDialog.show();
		Log.d(TAG, "%% dialogは表示された");
	}


	/**
	 * URL を見て、板かどうかの判断
	 *
	 * @param url
	 * url : スレの場合は null か ""
	 * @return : 板ならbrdの文字。違うなら ""
	 */
	public static String Is2chIta(String url) {
Log.d(TAG, "%% ● Is2chIta() url = [" + url + "]");

		String strBRD = "";
		if (_patternITA == null) {
			// 最後に / あったりなかったり
			_patternITA = Pattern.compile("^http://([a-zA-Z0-9]*\\.?[a-zA-Z0-9]+\\.[a-zA-Z0-9]+)/([a-zA-Z0-9]+)/?$");
		}
		Matcher matcher = _patternITA.matcher(url);
		if (!matcher.find()) {
			Log.d(TAG, "%% ● Is2chIta() 違ったみたい");
		} else {
			// "http://" + _host + "/" + _ita + "/"
			strBRD = matcher.group(2);
Log.d(TAG, "%% ● Is2chIta() brd=" + strBRD + " url=[" + url + "]");
		}
		return strBRD;
	}

	/**
	 * URL を見て、スレかどうかの判断
	 *
	 * @param url
	 * @return : スレならkeyの文字。違うなら ""
	 */
	public static String Is2chDat(String url) {
Log.d(TAG, "%% Is2chDat() url = [" + url + "]");

		String strKey = "";
		if (_patternDAT == null) {
			// 最後に / あったりなかったり
			_patternDAT = Pattern.compile("^http://([a-zA-Z0-9]*\\.?[a-zA-Z0-9]+\\.[a-zA-Z0-9]+)/test/read\\.cgi/([a-zA-Z0-9]+)/([0-9]+)/?");
		}
		Matcher matcher = _patternDAT.matcher(url);
		if (!matcher.find()) {
			Log.d(TAG, "%% ● Is2chDat() 違ったみたい");
		} else {
			strKey = matcher.group(3);
		}
		return strKey;
	}

}
