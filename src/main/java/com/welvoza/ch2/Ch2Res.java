/*
 * Holds one bulletin-board post, built from a raw line of "<>"-separated fields and parsed lazily.
 * The constructor only stores the line, and the getters return placeholder defaults until
 * Ch2ResSonogo has split it into name, date and body. Ch2ResSonogo also sets the art-layout flag.
 * Media links are scanned from the raw line on first demand and cached in _gazou. check96 and
 * set96 let one post's number reference mark another post as flagged, which then reports no media.
 * The compiled patterns and _selectedString are static, so every instance shares them.
 */
package com.welvoza.ch2;

import android.util.Log;

import com.welvoza.session.NG;
import com.welvoza.session.NGWord;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Ch2Res …1レスを扱う
 */
public class Ch2Res {
	static final String TAG = "Ch2Res";
	static final String HTML_EMPTY = "";
	static final String HTML_TOP_AA = "";
	static final String HTML_TOP = "";
	static final String HTML_BOTTOM = "";

	/**
	 * Each pattern is compiled the first time makeGazou or check96 needs it, then reused by every
	 * post.
	 */
	static private Pattern patternJPG = null;
	static private Pattern patternGIF = null;
	static private Pattern patternPNG = null;
	static private Pattern patternYTB = null;
	static private Pattern patternXVD = null;
	static private Pattern patternNIC = null;
	static private Pattern pattern96 = null;

	/**
	 * These values are what the getters return until Ch2ResSonogo parses a line with at least four
	 * fields.
	 */
	private int _no = 1000;
	private String _name = "名無しちん";
	private String _res = "本文";
	private String _resOrg = "";
	private String _ymd = "2014/1/1 晴れ";
	private boolean _complete = false;
	private boolean _guro = false;
	private boolean _aa = false;
	/**
	 * Null means the raw line has not been scanned yet, and an empty list means it was scanned and
	 * nothing matched.
	 */
	private List<String> _gazou = null;
	static private String _selectedString = "";
	
	
	/**
	 * _resOrg stays empty here, so a later Ch2ResSonogo splits it into one field, logs an error
	 * and keeps these values.
	 */
	public Ch2Res() {
		_no = 1234;
		_name = "who";
		_res = "あらえっさっさー";
	}
	
	/**
	 * コンストラクタ
	 * 
	 * @param no
	 *            レス番号
	 * @param aData
	 *            datファイル1行
	 */
	public Ch2Res(int no,String aData) {
		_no = no;
		_resOrg = aData;
	}
	
	/**
	 * 2ちゃんDATファイルをパースする
	 * Synchronized: the list's getItem and Souko's background walk may both call it, and the
	 * second waits until the first has filled the fields.
	 */
	public synchronized void Ch2ResSonogo() {
		// まずナマデータで
		if (!_complete) {
			// The flag is set before parsing, so a line with too few fields is also tried only
			// once.
			_complete = true;
			String line;

			// "&amp;" is decoded first, so "&amp;quot;" becomes "&quot;" and then a quote
			// character.
			line = _resOrg.replaceAll("&amp;", "&");
			line = line.replaceAll("&nbsp;", "  ");
			line = line.replaceAll("&quot;", "\"");

			// For example, "A<>sage<>2014/01/01 ID:abc<>hi<br>yo<>" gives four fields, because
			// split drops the trailing empty one. The name becomes "A  sage", the date "2014/01/01
			// ID:abc" and the body "hi\nyo".
			String[] fields = line.split("<>");
			int num = fields.length;
			if (num < 4) {
				Log.e(TAG, "%% Ch2Res(4) num=" + num + " line=" + line);
			} else {
				_name = fields[0] + "  " + fields[1];
				_name = _name.replaceAll("<b>", "");
				_name = _name.replaceAll("</b>", "");

				_name = _name.replaceAll("&gt;", ">");
				_name = _name.replaceAll("&lt;", "<");
				// This runs after "&lt;" is decoded, so tags that were entity-encoded in the name
				// are stripped as well.
				_name = _name.replaceAll("<[/0-9a-zA-Z]+>", "");


				_ymd = fields[2];

				_res = "123";
				_res = makeRes(fields[3]);
				// The art check is given the undecoded field, which still holds "<br>" and "&gt;".
				_aa = checkAA(fields[3]);
			}
		}

	}

	static public String get_selectedString() {
		return _selectedString;
	}

	static public void set_selectedString(String _selectedString) {
		Ch2Res._selectedString = _selectedString;
	}

	public boolean isAA() {
		return _aa;
	}

	private boolean checkAA(String res) {
		boolean ret = false;

		int leng = 0;
		int maxleng = 0;
		String[] alines;

		// Post number 1 is never flagged.
		if (_no == 1) {
			// 不明なので戻る
			;
		} else {

			// Lines containing "&gt;" are left out of the width count. Only posts whose longest
			// other line is at least 40 characters are tested for the marker strings.
			alines = res.split("<br>");
			for (String line : alines) {
				if (line.contains("&gt;")) {
					// no count
				} else {
					leng = line.length();
					if (leng > maxleng)
						maxleng = leng;
				}
			}
			// A post whose widest counted line is 39 characters returns false, even if it contains
			// a marker string.
			if (maxleng < 40) {
				// 短い行のみ
			} else {
				if (res.contains("＼＼")) {
					ret = true;
				} else if (res.contains("＠＼")) {
					ret = true;
				} else if (res.contains("@＼")) {
					ret = true;
				} else if (res.contains("■■")) {
					ret = true;
				} else if (res.contains("□□")) {
					ret = true;
				} else if (res.contains("　 ｜")) {
					ret = true;
				} else if (res.contains("／￣")) {
					ret = true;
				} else if (res.contains(":::")) {
					ret = true;
				} else if (res.contains("ﾟДﾟ")) {
					ret = true;
				} else if (res.contains("i■")) {
					ret = true;
				} else if (res.contains("旦")) {
					ret = true;
				} else if (res.contains("γ´")) {
					ret = true;
				} else if (res.contains("＿∧")) {
					ret = true;
				} else if (res.contains(",∧")) {
					ret = true;
				} else if (res.contains("・ﾐ")) {
					ret = true;
				} else if (res.contains("ﾟ)")) {
					ret = true;
				} else if (res.contains("＿∩")) {
					ret = true;
				} else if (res.contains("ω")) {
					ret = true;
				} else if (res.contains("从")) {
					ret = true;
				} else if (res.contains("'''")) {
					ret = true;
				} else if (res.contains("/ |/")) {
					ret = true;
				}
			}
		}

		return ret;
	}

	/**
	 * Converts "<br>" to newlines, decodes entities and then removes anchor tags and any remaining
	 * tags made of letters, digits and slashes.
	 */
	private String makeRes(String res) {
		String html = res;
		html = html.replaceAll("<br>", "\n");
		html = html.replaceAll("&gt;", ">");
		html = html.replaceAll("&lt;", "<");
		html = html.replaceAll("&amp;", "&");

		html = html.replaceAll("<a href.+>&gt;&gt;([0-9]+)\\-?[0-9]*</a>",
				"　>>$1 ");
		html = html.replaceAll("<a[ 0-9a-zA-Z'\"_:=/\\-\\.]+>","");
		html = html.replaceAll("</a>","");
		html = html.replaceAll("<[/0-9a-zA-Z]+>","");
		return html;
	}

	public String getYmd() {
		return _ymd;
	}

	public int getNoI() {
		return _no;
	}

	/**
	 * The number is returned with a leading space, so 5 becomes " 5".
	 */
	public String getNo() {
		return " " + String.valueOf(_no);
	}

	public String getName() {
		return _name;
	}

	public String getRes() {
		return _res;
	}

	/**
	 * Both filters are checked before the art flag, so a filtered post always yields the empty
	 * markup.
	 */
	public String getResHtml() {
		String html = "";

		if (NG.isNG(getID())) {
			html = getEmptyHtml();
		} else if (NGWord.existNgWord(getRes())) {
			html = getEmptyHtml();
		} else {

			if (isAA()) {
				html = HTML_TOP_AA + getRes();
			} else {
				html = HTML_TOP + getRes();
			}
		}
		return html;
	}


	public String getEmptyHtml() {
		return HTML_EMPTY;
	}

	/**
	 * The greedy ".+" takes everything from the first "ID:" to the end of the date field. A date
	 * field with no "ID:" is returned whole.
	 */
	public String getID() {
		String rid = _ymd;

		// 日付 ID:xxxxxxxxx
		Pattern pat = Pattern.compile("(ID:.+)");
		Matcher mat = pat.matcher(_ymd);
		if (mat.find()) {
			rid = mat.group(1);
		}
		return rid;
	}

	/**
	 * Each call toggles this post's ID between added and removed.
	 */
	public void addNG() {
		String rid = getID();

		if (NG.isNG(rid)) {
			NG.remove(rid);
		} else {
			NG.add(rid);
		}
	}

	public boolean isNG() {
		String rid = getID();
		return ((NG.isNG(rid)) || (NGWord.existNgWord(getRes())));
	}
	
	/**
	 * On the first call this also builds the cached link list.
	 */
	public boolean existGazou() {
		boolean ret = false;
		if (!_guro) {
			makeGazou();
			if (_gazou == null) {
				ret = false;
			}
			else if (_gazou.size() < 1) {
				ret = false;
			} else {
				ret = true;
			}
		} else {
			ret = false;
		}
		return ret;
	}
	

	
	public String getGazouText() {
		String text = "";
		if (_guro) {
			text = "グロ";
		} else {
			if (existGazou()) {
				text = "画";
			}
		}

		return text;
	}

	public List<String> getGazouList() {
		makeGazou();
		return _gazou;
	}

	/**
	 * Each line adds at most one URL. That URL comes from the first match, in order: the two
	 * video-page patterns, then JPEG, GIF and PNG, and last the watch-page pattern.
	 */
	private void makeGazou() {
		if (_gazou == null) {

			_gazou = new ArrayList<String>();
			Matcher matcher;
			String ttpurl;

			// If the post is already flagged, the empty list is cached and the line is never
			// scanned.
			if (!_guro) {
				if (patternJPG == null)
					patternJPG = Pattern.compile("ttp://(.+?\\.[jJ][pP][eE]?[gG]+)");
				if (patternGIF == null)
					patternGIF = Pattern.compile("ttp://(.+?\\.gif)");
				if (patternPNG == null)
					patternPNG = Pattern.compile("ttp://(.+?\\.png)");
				if (patternYTB == null)
					patternYTB = Pattern.compile("ttp://www\\.youtube\\.com/watch\\?v=([\\-_a-zA-Z0-9]+)");
				if (patternXVD == null)
					patternXVD = Pattern.compile("(\\.xvideos\\.com/video\\d+)");
				if (patternNIC == null)
					patternNIC = Pattern.compile("ttp://www.nicovideo.jp/watch/sm(\\d+)");
				// The raw line is scanned, so the name and date fields share the first segment
				// before any "<br>".
				String[] lines = _resOrg.split("<br>");
				for (String aline : lines) {
					matcher = patternNIC.matcher(aline);
					if (matcher.find()) {
						String url = "http://www.nicovideo.jp/watch/sm"
								+ matcher.group(1);
						Log.w(TAG,"%% makeGazou(nico) =" + url);
						_gazou.add(url);
					} else {
						matcher = patternXVD.matcher(aline);
						if (matcher.find()) {
							String url = "http://www" + matcher.group(1) + "/";

							Log.w(TAG,"%% makeGazou(xvideos) =" + url);
							_gazou.add(url);
						} else {
							matcher = patternJPG.matcher(aline);
							if (matcher.find()) {
								_gazou.add("http://" + matcher.group(1));
							} else {
								matcher = patternGIF.matcher(aline);
								if (matcher.find()) {
									_gazou.add("http://" + matcher.group(1));
								} else {
									matcher = patternPNG
											.matcher(aline);
									if (matcher.find()) {
										_gazou.add("http://" + matcher.group(1));
									} else {
										matcher = patternYTB.matcher(aline);
										if (matcher.find()) {
											ttpurl = "http://www.youtube.com/watch?v="
													+ matcher.group(1);

											_gazou.add(ttpurl);
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

	
	/**
	 * 96やれをかぎだす
	 * @return Not Found == -1
	 */
	public int check96() {
		// Only a raw line containing the same text that getGazouText shows for flagged posts is
		// searched.
		int ret = -1;
		if (_resOrg.contains("グロ")) {
			if (pattern96 == null)
				pattern96 = Pattern.compile("&gt;(\\d+)");

			// For "&gt;&gt;12", the first "&gt;" is followed by "&" and fails, and the second
			// gives 12.
			Matcher matcher = pattern96.matcher(_resOrg);
			if (matcher.find()) {
				try {
					ret = Integer.parseInt(matcher.group(1));
				} catch (NumberFormatException e) {
					// a number too long for an int is no post number: Not Found
				}
			}
		}
		return ret;
	}
	
	public void set96(int no) {
		
		// Only a number equal to this post's own number flags it. After that, existGazou returns
		// false and getGazouText returns the flagged label.
		if (_no == no) {
			_guro = true;
		}
	}
	
	

}
