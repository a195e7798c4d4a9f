/*
 * Sends form-encoded POSTs over HTTP or HTTPS and plain GETs, either directly (post8, post8https,
 * get8) or on a new thread (post, postHttps, get) that hands the response text to the single
 * registered listener. Each request carries a Cookie header built from P2.getCookieA() plus three
 * statically held values. Every Set-Cookie header in a response goes through saveCookie, which
 * updates those statics or passes values to P2, so cookies carry across instances and later
 * requests. Failures are logged and come back as an empty string rather than an exception.
 */
package com.welvoza.w1;

import android.util.Log;

import com.welvoza.session.P2;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

import org.apache.http.NameValuePair;

public class BgPost {

	private static final String TAG = "BgPost";
	private static final String A1FOX_USER_AGENT = "Monazilla/1.00 (A1Fox/1.00)";

	/**
	 * Read by the worker thread only when a request finishes, so a listener set after post() but
	 * before the response arrives still gets the result; while null, results are dropped.
	 */
	private BgPostListener _listener;

	/**
	 * Milliseconds, used for both the connect and read timeouts of the two POST paths; get8 sets
	 * its own 15000 and 10000 instead.
	 */
	static final int TIMEOUT = 40000;

	/**
	 * Static and volatile so that a value saved by one instance's response thread is seen by later
	 * requests from any instance or thread; an empty value means the cookie is left out of the
	 * header.
	 */
	private static volatile String _pon  = "";
	private static volatile String _hap  = "";
	private static volatile String _pren = "";

	/**
	 * Called on the worker thread, not the caller's thread, with 777 for post and postHttps
	 * results and 888 for get results.
	 */
	public interface BgPostListener{
		static final int EVENT_NONE	= 1;
		public void onBgPostEvent(int event, String result);
	}

	public BgPost() {
		Log.e(TAG, "%% BgPost()");
		_listener = null;
	}

	public static String getHap() {
		return _hap;
	}
	/**
	 * Passing "" stops HAP from being added to later Cookie headers until a response sets it
	 * again.
	 */
	public static void setHap(String hap) {
		_hap = hap;
	}
	public void setBgPostListener(BgPostListener listener) {
		Log.w(TAG, "%% setBgPostListener");
		_listener = listener;
	}

	/**
	 * Starts a new thread per call and returns at once; concurrent calls are not ordered, and
	 * their results reach the listener in whatever order they finish.
	 */
	public void post(
		final String charSet,
		final String proxyHost,
		final int proxyPrt,
		final String host,
		final String path,
		final String referer,
		final ArrayList<NameValuePair> param) {

		Log.w(TAG, "%%  post() host="+host+" path="+path);

		Thread thread = new Thread(new Runnable() {
			public void run() {
				final String result = post8(charSet, proxyHost, proxyPrt, host, path, referer, param);
				if(_listener != null){
					_listener.onBgPostEvent(777, result);
				}
			}
		});
		thread.start();

		Log.w(TAG, "%%  post() Threadを起動した");
	}

	/**
	 * Same as post but runs post8https; both report event 777, so the listener cannot tell from
	 * the code which path produced a result.
	 */
	public void postHttps(
		final String charSet,
		final String proxyHost,
		final int proxyPrt,
		final String host,
		final String path,
		final String referer,
		final ArrayList<NameValuePair> param) {

		Log.w(TAG, "%%  post() host="+host+" path="+path);

		Thread thread = new Thread(new Runnable() {
			public void run() {
				final String result = post8https(charSet, proxyHost, proxyPrt, host, path, referer, param);
				if(_listener != null){
					_listener.onBgPostEvent(777, result);
				}
			}
		});
		thread.start();

		Log.w(TAG, "%%  postHttps() Threadを起動した");
	}

	/**
	 * Builds the body, opens a direct or proxied connection, sets headers and cookies, writes the
	 * body, then scans response headers for cookies and gzip before reading the body. No status
	 * check is made; an error status makes getInputStream throw, typically FileNotFoundException,
	 * which returns "". param must be non-null, since its size is read without a check.
	 */
	public String post8(
		final String charSet,
		final String proxyHost,
		int proxyPrt,
		final String host,
		final String path,
		final String referer,
		final ArrayList<NameValuePair> param) {

		String resultStr = "";

		String postUrl  = "http://" + host + path;

		Log.v(TAG, "%%  post8() postUrl="+postUrl);

		if(postUrl == null) return "";
		else if(postUrl.equals("")) return "";

		String text = "";
		boolean isFirst = true;

		try {
			// Pairs are joined in list order, for example (a, "x y") and (b, "1") give
			// "a=x+y&b=1"; an empty list leaves an empty body.
			for(int i=0; i<param.size(); i++){

				if (isFirst) {
					isFirst = false;
				} else {
					// パラメータ間の余白は%20ではなく+を使う。
					text += "&";
				}
				text += URLEncoder.encode(param.get(i).getName(), charSet);
				text += "=";
				text += URLEncoder.encode(param.get(i).getValue(), charSet);
			}
		}
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		URL url = null;
		try {
			url = new URL(postUrl);
		}
		catch (java.net.MalformedURLException e) {
			Log.e(TAG, "%%  MalformedURLException 1");
			e.printStackTrace();
			return "";
		}

		HttpURLConnection con = null;
		try {

			// A null or empty proxyHost means a direct connection, and proxyPrt is then ignored.
			if(proxyHost!=null && !proxyHost.equals("")){
				Proxy proxy = new Proxy(Proxy.Type.HTTP,
						new InetSocketAddress(proxyHost, proxyPrt));
				con = (HttpURLConnection) url.openConnection(proxy);
			}else{
				con = (HttpURLConnection) url.openConnection();
			}

		}
		catch (java.io.IOException e) {
			Log.e(TAG, "%%  IOException 2");
			e.printStackTrace();
			return "";
		}

		con.setReadTimeout(TIMEOUT);
		con.setConnectTimeout(TIMEOUT);
		// Redirects are not followed, so a 3xx reply is treated as the final response.
		con.setInstanceFollowRedirects(false);

		con.setRequestProperty("Accept-Encoding", "gzip");
		con.setRequestProperty("Accept", "*/*");

		// Hosts whose name contains "tora3" get their own User-Agent, the agent string in
		// X-2ch-UA, and a fixed Referer; any other host gets the POST URL itself as Referer.
		if (host.contains("tora3")) {
			Log.v(TAG, "%%  tora3 host="+host);
			con.setRequestProperty("User-Agent", "DOLIB/1.00");
			con.setRequestProperty("X-2ch-UA", A1FOX_USER_AGENT);
			con.setRequestProperty("Accept-Language", "jp");
			con.setRequestProperty("Referer", "https://2chv.tora3.net/");

		} else {
			con.setRequestProperty("User-Agent", A1FOX_USER_AGENT);
			con.setRequestProperty("Referer", postUrl);
		}

		con.setRequestProperty("Content-Type",  "application/x-www-form-urlencoded");
		con.setRequestProperty("Host",  host);
		// URLEncoder output is all ASCII, so the character count of text equals the number of
		// bytes the writer sends.
		con.setRequestProperty("Content-Length", ""+text.length());
		con.setRequestProperty("Connection", "close");

		// With _pon "a" and _hap and _pren empty, "PON=a;" is appended to whatever P2.getCookieA()
		// returns.
		String strCookie = P2.getCookieA();
		if(!_pon.equals(""))  strCookie  += "PON=" + _pon + ";";
		if(!_hap.equals(""))  strCookie  += "HAP=" + _hap + ";";
		if(!_pren.equals(""))  strCookie  += "PREN=" + _pren + ";";
		Log.e(TAG, "%% Cookie = (hidden)");

		con.setRequestProperty("Cookie", strCookie);

		try {
			// The method must be set before getOutputStream below, which opens the connection and
			// fixes the request line and headers.
			con.setRequestMethod("POST");
		}
		catch (java.net.ProtocolException e) {
			Log.e(TAG, "%%  ProtocolException 3");
			e.printStackTrace();
			con.disconnect();
			return "";
		}

		con.setDoInput(true);
		con.setDoOutput(true);
		con.setUseCaches(false);

		Log.e(TAG, "%%  データを出力 = "+text);

		OutputStream os = null;
		BufferedWriter writer = null;
		try {
			// Opening the output stream connects and sends the headers, so every request property
			// must already be set above this point.
			os = con.getOutputStream();
			writer = new BufferedWriter(new OutputStreamWriter(os));
			writer.write(text);
			writer.flush();
		}
		catch (java.net.UnknownHostException e) {
			Log.e(TAG, "%%  UnknownHostException 4 = "+e.getMessage());
			return "";
		}
		catch (java.net.ConnectException e) {
			Log.e(TAG, "%%  ConnectException 4 = "+e.getMessage());
			return "";
		}
		catch (java.net.SocketTimeoutException e) {
			Log.e(TAG, "%%  SocketTimeoutException 4 = "+e.getMessage());
			return "";
		}
		catch (IOException e) {
			Log.e(TAG, "%%  IOException 4 = "+e.getMessage());
			e.printStackTrace();
			return "";
		}
		finally{
			try {
				if(writer != null) writer.close();
				if(os != null) os.close();
			}
			catch (IOException e) {
				e.printStackTrace();
				return "";
			}
		}

		try {
			// The connection is already open from getOutputStream, and connect() on an open
			// connection has no effect.
			con.connect();
		}
		catch (IOException e) {
			Log.e(TAG, "%%  IOException 5");
			e.printStackTrace();
			return "";
		}

		if(con == null){
			Log.e(TAG, "%% con == null");
			return "";
		}

		// 戻り値の処理
		String key = null ;
		boolean GZIP = false;  //gzip圧縮されてたらtrue
		// Index 0 is the status line (null key) on the JDK and the first header on Android.
		// Cookies from the response are stored before the body is read. They are then sent with
		// every later request from any instance.
		for (int i = (con.getHeaderFieldKey(0) == null) ? 1 : 0; (key = con.getHeaderFieldKey(i)) != null; i++) {
			if(key.equals("Set-Cookie")){
				Log.v(TAG, "%%    header <"+key+">");
				saveCookie(con.getHeaderField(i));
			}
			// The gzip flag only changes how the body is read; the decoding below depends on it
			// because Accept-Encoding was set by hand.
			if(key.equals("Content-Encoding") && con.getHeaderField(i).contains("gzip")) GZIP = true;
		}

		InputStream in = null;

		BufferedReader reader = null;
		try {
			in = con.getInputStream();
			// Accept-Encoding is set by hand, so a gzip body is unwrapped here, as in post8https.
			if(GZIP) in = new GZIPInputStream(in);
		    // The same charSet both encodes the request parameters and decodes the response.
		    reader = new BufferedReader(new InputStreamReader(in, charSet));

			String line;
			// readLine strips line terminators, so "a\r\nb" comes back as "ab".
			while ((line = reader.readLine()) != null) {
				resultStr += line;
			}
		}
		catch (java.io.FileNotFoundException e) {
			Log.e(TAG, "%%  FileNotFoundException 8 = "+e.getMessage());
			return "";
		}
		catch (java.io.EOFException e) {
			Log.e(TAG, "%%  EOFException 8 = "+e.getMessage());
			return "";
		}
		catch (java.net.SocketTimeoutException e) {
			Log.e(TAG, "%%  SocketTimeoutException 8 = "+e.getMessage());
			return "";
		}
		catch (IOException e) {
			// 読み込めた分はそのまま返す
			Log.e(TAG, "%%  IOException 8 = "+e.getMessage());
			e.printStackTrace();
		}
		finally{
			try {
				if(reader != null)	reader.close();
				if(in != null)	in.close();
				if(con != null)	con.disconnect();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}

		return resultStr;
	}

	/**
	 * Works like post8 over HTTPS, but checks the status before touching headers or body: only 200
	 * continues, and any other code, including a 3xx since redirects are off, disconnects and
	 * returns "". Every header is logged, with Set-Cookie values hidden.
	 */
	public String post8https(
		final String charSet,
		final String proxyHost,
		int proxyPrt,
		final String host,
		final String path,
		final String referer,
		final ArrayList<NameValuePair> param) {

		String resultStr = "";

		String postUrl  = "https://" + host + path;

		Log.v(TAG, "%%  post8https() postUrl="+postUrl);
		Log.v(TAG, "%%  post8https() charSet="+charSet);

		if(postUrl == null) return "";
		else if(postUrl.equals("")) return "";

		String text = "";
		boolean isFirst = true;

		try {
			for(int i=0; i<param.size(); i++){

				if (isFirst) {
					isFirst = false;
				} else {
					// パラメータ間の余白は%20ではなく+を使う。
					text += "&";
				}
				text += URLEncoder.encode(param.get(i).getName(), charSet);
				text += "=";
				text += URLEncoder.encode(param.get(i).getValue(), charSet);
			}
		}
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		URL url = null;
		try {
			url = new URL(postUrl);
		}
		catch (java.net.MalformedURLException e) {
			Log.e(TAG, "%%  MalformedURLException 1");
			e.printStackTrace();
			return "";
		}

		HttpURLConnection con = null;
		try {

			if(proxyHost!=null && !proxyHost.equals("")){
				Proxy proxy = new Proxy(Proxy.Type.HTTP,
						new InetSocketAddress(proxyHost, proxyPrt));
				con = (HttpURLConnection) url.openConnection(proxy);
			}else{
				con = (HttpURLConnection) url.openConnection();
			}

		}
		catch (java.io.IOException e) {
			Log.e(TAG, "%%  IOException 2");
			e.printStackTrace();
			return "";
		}

		con.setReadTimeout(TIMEOUT);
		con.setConnectTimeout(TIMEOUT);
		con.setInstanceFollowRedirects(false);

		con.setRequestProperty("Accept-Encoding", "gzip");
		con.setRequestProperty("Accept", "*/*");

		if (host.contains("tora3")) {
			Log.v(TAG, "%%  tora3 host="+host);
			con.setRequestProperty("User-Agent", "DOLIB/1.00");
			con.setRequestProperty("X-2ch-UA", A1FOX_USER_AGENT);
			con.setRequestProperty("Accept-Language", "jp");
			con.setRequestProperty("Referer", "https://2chv.tora3.net/");

		} else {
			con.setRequestProperty("User-Agent", A1FOX_USER_AGENT);
			con.setRequestProperty("Referer", postUrl);
		}

		con.setRequestProperty("Content-Type",  "application/x-www-form-urlencoded");
		con.setRequestProperty("Host",  host);
		con.setRequestProperty("Content-Length", ""+text.length());
		con.setRequestProperty("Connection", "close");

		String strCookie = P2.getCookieA();
		if(!_pon.equals(""))  strCookie  += "PON=" + _pon + ";";
		if(!_hap.equals(""))  strCookie  += "HAP=" + _hap + ";";
		if(!_pren.equals(""))  strCookie  += "PREN=" + _pren + ";";
		Log.e(TAG, "%% Cookie = (hidden)");

		con.setRequestProperty("Cookie", strCookie);

		try {
			con.setRequestMethod("POST");
		}
		catch (java.net.ProtocolException e) {
			Log.e(TAG, "%%  ProtocolException 3");
			e.printStackTrace();
			con.disconnect();
			return "";
		}

		con.setDoInput(true);
		con.setDoOutput(true);
		con.setUseCaches(false);

		Log.e(TAG, "%%  データを出力 = "+text);

		OutputStream os = null;
		BufferedWriter writer = null;
		try {
			os = con.getOutputStream();
			writer = new BufferedWriter(new OutputStreamWriter(os));
			writer.write(text);
			writer.flush();
		}
		catch (java.net.UnknownHostException e) {
			Log.e(TAG, "%%  UnknownHostException 4 = "+e.getMessage());
			return "";
		}
		catch (java.net.ConnectException e) {
			Log.e(TAG, "%%  ConnectException 4 = "+e.getMessage());
			return "";
		}
		catch (java.net.SocketTimeoutException e) {
			Log.e(TAG, "%%  SocketTimeoutException 4 = "+e.getMessage());
			return "";
		}
		catch (IOException e) {
			Log.e(TAG, "%%  IOException 4 = "+e.getMessage());
			e.printStackTrace();
			return "";
		}
		finally{
			try {
				if(writer != null) writer.close();
				if(os != null) os.close();
			}
			catch (IOException e) {
				e.printStackTrace();
				return "";
			}
		}

		try {
			con.connect();
		}
		catch (IOException e) {
			Log.e(TAG, "%%  IOException 5");
			e.printStackTrace();
			return "";
		}

		//http ステータスチェック
		int status = 0;
		try {
			// getResponseCode reads the response headers, so a failure while receiving them lands
			// in the IOException branch below and returns "".
			status = con.getResponseCode();
			Log.v(TAG, "%%  status = "+status);

			switch (status) {

				case HttpURLConnection.HTTP_OK:
					break;

				default:
					Log.e(TAG, "%%  status = "+status+"  "+con.getResponseMessage());
					con.disconnect();
					return "";

			}

		}
		catch (IOException e) {
			Log.e(TAG, "%%  IOException 6");
			e.printStackTrace();
			if(con != null)	con.disconnect();
			return "";
		}

		if(con == null){
			Log.e(TAG, "%% con == null");
			return "";
		}

		// 戻り値の処理
		Log.v(TAG, "%% ヘッダーの取得");

		boolean GZIP = false;  //gzip圧縮されてたらtrue

		String key = null ;

		for (int i = (con.getHeaderFieldKey(0) == null) ? 1 : 0; (key = con.getHeaderFieldKey(i)) != null; i++) {

			// Set-Cookie values are replaced by "(hidden)" in the log, and all other header values
			// are printed as received.
			Log.v(TAG, "%%    header <"+key+"> = "+(key.equals("Set-Cookie") ? "(hidden)" : con.getHeaderField(i)));

			if(key.equals("Set-Cookie")){
				Log.v(TAG, "%%    header <"+key+">");

				saveCookie(con.getHeaderField(i));
			}

			if(key.equals("Content-Encoding")){
				Log.v(TAG, "%%    header <"+key+"> = "+con.getHeaderField(i));

				if(con.getHeaderField(i).contains("gzip")){  //gzip圧縮されているなら、

					Log.e(TAG, "%% GZIP ");

					GZIP = true;
				}
			}

		}

		// 応答内容の本体を表すInputStream
		InputStream in = null;
		// The gzip wrapper is kept in its own variable so the finally block can close it as well
		// as the raw stream.
		InputStream sIn = null;

		BufferedReader reader = null;
		try {
			in = con.getInputStream();

			if(GZIP){
			    sIn = new GZIPInputStream(in);
			    reader = new BufferedReader(new InputStreamReader(sIn, charSet));
			}else{
			    reader = new BufferedReader(new InputStreamReader(in, charSet));
			}

			String line;
			while ((line = reader.readLine()) != null) {
				resultStr += line;
			}

		}
		catch (java.io.FileNotFoundException e) {
			Log.e(TAG, "%%  FileNotFoundException 8 = "+e.getMessage());
			return "";
		}
		catch (java.io.EOFException e) {
			Log.e(TAG, "%%  EOFException 8 = "+e.getMessage());
			return "";
		}
		catch (java.net.SocketTimeoutException e) {
			Log.e(TAG, "%%  SocketTimeoutException 8 = "+e.getMessage());
			return "";
		}
		catch (IOException e) {
			// 読み込めた分はそのまま返す
			Log.e(TAG, "%%  IOException 8 = "+e.getMessage());
			e.printStackTrace();
		}
		finally{
			try {
				if(reader != null)	reader.close();
				if(sIn != null)	sIn.close();
				if(in != null)	in.close();
				if(con != null)	con.disconnect();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}

		return resultStr;
	}

	/**
	 * Takes only the first name=value pair: the name starts after the first '[' (or at index 0
	 * when there is none) and ends at the first '=', and the value runs to the first ';'. For
	 * example, "PON=abc; path=/" gives name "PON" (0 to 3) and value "abc" (4 to 7). Names that
	 * match none of the branches are ignored.
	 */
	private void saveCookie(String cookiesStr){

		int bracketPos = cookiesStr.indexOf("[");
		int equalsPos = cookiesStr.indexOf("=");
		int valueEnd = cookiesStr.indexOf(";");
		// 属性の無いクッキーは値が末尾まで続く
		if(valueEnd < 0) valueEnd = cookiesStr.length();
		String name = cookiesStr.substring(bracketPos+1, equalsPos);
		String value = cookiesStr.substring(equalsPos+1, valueEnd);

		if(name.equals("PON")){
			_pon = value;

		}else if(name.equals("HAP")){
			_hap = value;

		}else if(name.equals("PREN")){
			_pren = value;

		}else if(name.equals("cid") && !value.equals("deleted")){

			P2.setCid(value);

		}else if(name.equals("PS")){

			P2.setPs(value);

		}else if(name.equals("check_cip")){

			P2.setCip(value);
		}

	}

	/**
	 * Runs get8 on a new thread and reports its result as event 888.
	 */
	public void get(
		final String host,
		final String path) {

		Thread thread = new Thread(new Runnable() {
			public void run() {
				final String result = get8(host, path);
				if(_listener != null){
					_listener.onBgPostEvent(888, result);
				}
			}
		});
		thread.start();
	}

	/**
	 * A plain HTTP GET with no proxy and no gzip request; the body is decoded with the charset
	 * named in the response. Only 200 and 206 are read; any other outcome returns "".
	 */
	public String get8(
		final String inHost,
		final String inPath) {

		String resultStr = "";

		Log.v(TAG, "%% ■ get8() host/path = " + inHost + inPath);
		String getUrl  = "http://" + inHost + inPath;

		java.net.URL url = null;
		try {
			url = new java.net.URL(getUrl);

		} catch (java.net.MalformedURLException e) {
			Log.e(TAG, "%% ■ get8(1) MalformedURLException = "+e.getMessage());
			e.printStackTrace();
			return "";
		}

		HttpURLConnection con = null;
		try {

			con = (HttpURLConnection) url.openConnection();
			con.setRequestMethod("GET");
			con.setDoInput(true);
			con.setUseCaches(false);

			con.setReadTimeout(10000);
			con.setConnectTimeout(15000);
			con.setInstanceFollowRedirects(false);
			con.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
			con.setRequestProperty("Accept-Language", "jp");
			con.setRequestProperty("User-Agent", A1FOX_USER_AGENT);

			// Unlike the POST paths, entries here are separated by "; " with a space.
			String strCookie = P2.getCookieA();
			if(!_pon.equals(""))  strCookie  += "PON="  + _pon + "; ";
			if(!_hap.equals(""))  strCookie  += "HAP="  + _hap + "; ";
			if(!_pren.equals(""))  strCookie += "PREN=" + _pren + "; ";
			Log.e(TAG, "%% Cookie = (hidden)");
			con.setRequestProperty("Cookie", strCookie);

		} catch (java.io.IOException e) {
			Log.e(TAG, "%% ■ get8(2) IOException = "+e.getMessage());
			e.printStackTrace();
			return "";
		}

		//connect
		int status = 0;
		String resMess = "";
		try {
			con.connect();

		} catch (java.io.IOException e) {
			Log.e(TAG, "%% ■ getHTTP(3) IOException = "+e.getMessage());
			e.printStackTrace();
			if(con != null)	con.disconnect();
			return "";

		}

		// 取得に失敗した場合は status = 0 のまま下の default へ進む
		try {
			// If this throws, status stays 0 and the connection is already disconnected, so the
			// switch takes the default branch.
			status = con.getResponseCode();
			resMess = con.getResponseMessage();

		} catch (java.io.IOException e) {
			Log.e(TAG, "%% ■ get8(4) IOException = "+e.getMessage());
			e.printStackTrace();
			if(con != null)	con.disconnect();
		}

		switch (status) {

		case HttpURLConnection.HTTP_OK:
		case HttpURLConnection.HTTP_PARTIAL:
			String cType = con.getHeaderField("Content-Type");
			// Charset lookup in Java ignores case, so "Shift_Jis" names the same charset as
			// "Shift_JIS".
			String charset = "Shift_Jis";
			// The match ignores case, so "utf-8" in lowercase is UTF-8 too.
			if (cType != null && cType.toUpperCase().contains("UTF-8")) charset = "UTF-8";

			// 応答内容の本体を表すInputStream
			InputStream in = null;

			if(con == null){
				Log.e(TAG, "%% con == null");
				return "";
			}

			// 戻り値の処理
			String key = null ;
			// Cookies are saved only for 200 and 206 responses, since this loop sits inside that
			// case.
			for (int i = (con.getHeaderFieldKey(0) == null) ? 1 : 0; (key = con.getHeaderFieldKey(i)) != null; i++) {
				if(key.equals("Set-Cookie")) {
					Log.v(TAG, "%%    header <"+key+">");
					saveCookie(con.getHeaderField(i));
				}
			}

			BufferedReader reader = null;
			try {
				in = con.getInputStream();

				reader = new BufferedReader(new InputStreamReader(in, charset));

				// The body is read in chunks of up to 2097152 chars until read returns -1, and
				// unlike post8 it keeps line terminators.
				char[] buffer = new char[2097152];
				StringBuilder output = new StringBuilder();
				int readLength = 0;
				while (readLength != -1) {
					readLength = reader.read(buffer, 0, buffer.length);
					if (readLength != -1) {
						output.append(buffer, 0, readLength);
					}
				}
				resultStr = String.valueOf(output);

			} catch (java.io.IOException e) {
				Log.e(TAG, "%% ■ get8(5) IOException = "+e.getMessage());
				e.printStackTrace();
				if(con != null)	con.disconnect();
				return "";

			} finally {
				try {
					if(reader != null)	reader.close();
					if(in != null)	in.close();
					if(con != null)	con.disconnect();

				} catch (java.io.IOException e) {
					Log.e(TAG, "%% ■ get8(6) IOException = "+e.getMessage());
					e.printStackTrace();
					return "";
				}
			}

			break;

		// Any other status, including 0 after a failed status read or a 3xx with redirects off,
		// leaves resultStr empty.
		default:
			Log.e(TAG, "%%  status = "+status+"  "+resMess);
			if(con != null)	con.disconnect();
		}

		return resultStr;
	}
}
