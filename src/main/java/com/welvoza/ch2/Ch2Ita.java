/*
 * Holds one board as host, board name and title, set either directly or by pulling host and board
 * out of a board URL with a regular expression. From those fields it builds the subject.txt URL,
 * the board URL and a tab-separated save line. NewPost collects the fields of a new-thread form
 * and hands them to Kushiro, sending to the P2 host and path when P2.isUse() is true and to the
 * board's own host otherwise. A use counter marks whether any setCh2Ita call has filled the
 * object, and remove() clears it back to empty.
 */
package com.welvoza.ch2;

import android.content.Context;
import android.util.Log;

import com.welvoza.a1.Souko;
import com.welvoza.p1.Kushiro;
import com.welvoza.session.P2;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Ch2Ita {
	static final String TAG = "Ch2Ita";

	private Souko			_souko = null;
	private Context			_context = null;	// contextこれ重要
	/**
	 * Counts setCh2Ita calls: isEmpty() is true only while this is zero, and remove() sets it back
	 * to zero.
	 */
	private int				_use = 0;
	private String			_host   = "";	// http://machi.to/akb/subject.txt = machi.to のほう
	private String			_brd = "";		// http://machi.to/akb/subject.txt = akb のほう
	private String			_path = "";
	private String			_subject = "";

	// http://machi.to/akb/ のフォーマット
	private static Pattern _patternITA = null; 

	public Ch2Ita(Context con, Souko souko) {
		_souko = souko;
		_context = con;
		if (_context == null) {
			Log.e(TAG, "C2%% Ch2Ita() _context == null");
		}
	}
	public void setCh2Ita(String subject, String host, String brd) {
		_subject = subject;
		_host	   = host;
		_brd	= brd;
		_path = "/" + _brd + "/subject.txt";
		_use ++;
	}

	public void setCh2Ita(String subject, String url) {
		String host = "";	// ここにurl内ホスト部分抜き出し
		String brd = "";	// ここにurl内板部分抜き出し

		// url抜き出し正規表現
		if (_patternITA == null) {
			_patternITA = Pattern.compile("^http://([a-zA-Z0-9]*\\.?[a-zA-Z0-9]+\\.[a-zA-Z0-9]+)/([a-zA-Z0-9]+)/?$");
		}

		// 板URLからホストと板を抜き出してみます
		Matcher m = _patternITA.matcher(url);
		if (m.find()) {
			host = m.group(1);	// ホストだけ
			brd = m.group(2);	// いたのみ
		} else {
			// With no match, host and board stay empty strings, yet the fields below are still
			// written and _use still goes up, so isEmpty() returns false.
			Log.e(TAG, "%% ● Is2chIta(違ったみたいだ) subject=" + subject + " url=[" + url + "]");
		}

		_subject = subject;
		_host	   = host;
		_brd	= brd;
		_path = "/" + _brd + "/subject.txt";
		_use ++;
	}
	public String getSaveData() {
		// One line per board, e.g. subject "Akiba", host "machi.to", board "akb" gives
		// "Akiba\tmachi.to\takb\n"; Ch2ItaOkini joins these lines for saving.
		return getSubject() + "\t" + getHost() + "\t" + getBrd() + "\n";
	}

	public boolean isEmpty() {
		return (_use < 1);
	}
	public void remove() {
		_use = 0;
		_host = "";
		_brd = "";
		_subject = "";
	}
	public String getSubject() {
		return _subject;
	}
	public String getSubjectTxtUrl() {
		return "http://" + _host + "/" + _brd + "/subject.txt";
	}
	public String getBrdUrl() {
		return "http://" + _host + "/" + _brd + "/";
	}
	public String getPath() {
		return "/" + _brd + "/subject.txt";
	}
	public String getHost() {
		return _host;
	}
	public String getBrd() {
		return _brd;
	}
	/**
	 * Ch2ItaOkini uses this to find a board already in its list; a null host throws here because
	 * equals is called on the argument.
	 */
	public boolean same(String host, String brd) {
		return host.equals(_host) && brd.equals(_brd);
	}
	// -------------------------------------------------------
	private String getPostCgi() { return "http://" + getHost() + "/test/bbs.cgi";
	}
	private String getPostPath() { return "/test/bbs.cgi";
	}

	public void NewPost(String name, String email, String subject, String message) {
		Log.v(TAG, "%% NewPost() name = " + name);
		Log.d(TAG, "%% NewPost() name = " + name);
		Log.d(TAG, "%% NewPost() email = " + email);
		Log.d(TAG, "%% NewPost() title = " + subject);
		String host = getHost();
		Log.d(TAG, "%% NewPost() host = " + host);
		String url = getPostCgi();
		Log.d(TAG, "%% NewPost() url = " + url);
		String brd = getBrd();
		Log.d(TAG, "%% NewPost() brd = " + brd);
		// Whole seconds, e.g. 1700000000123 ms becomes "1700000000".
		Long timeL = System.currentTimeMillis() / 1000;
		String time = timeL.toString();
		Log.d(TAG, "%% NewPost() time = " + time);
		String ref = getBrdUrl();
		Log.d(TAG, "%% NewPost() ref = " + ref);
		// An instance is built with this context before the static P2 getters below are read.
		new P2(_context);
		Log.v(TAG, "%% NewPost() csrfid=" + P2.getCsrfid());

		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("yuki","akari"));
		params.add(new BasicNameValuePair("submit","%90V%8BK%83X%83%8C%83b%83h%8D%EC%90%AC"));
		params.add(new BasicNameValuePair("host", host));
		params.add(new BasicNameValuePair("bbs", brd));
		params.add(new BasicNameValuePair("key", ""));
		params.add(new BasicNameValuePair("newthread", "1"));
		params.add(new BasicNameValuePair("subject", subject));
		params.add(new BasicNameValuePair("time", time));
		params.add(new BasicNameValuePair("FROM", name));
		params.add(new BasicNameValuePair("mail", email));
		params.add(new BasicNameValuePair("MESSAGE", message));

		Kushiro kushiro = new Kushiro(_context, _souko);
		// The referer passed is the board URL on both paths; only the target host and path change
		// between P2 and the board's own /test/bbs.cgi.
		if (P2.isUse()) {	// p2 対応
			kushiro.KushiroNewPost(P2.getP2Host(), P2.getP2PostPath(), ref, params);
		} else {
			kushiro.KushiroNewPost(host, getPostPath(), ref, params);	// 通常
		}
		Log.v(TAG, "%% NewPost() おしまい");
	}
}
