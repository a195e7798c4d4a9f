/*
 * Downloads text for a forum client in the background, choosing one of two fetch paths per
 * request. doInBackground receives five strings (host, path, page kind, output file name, range
 * mode) and stores them with setPage. Range mode "more" takes the raw-socket path, which asks only
 * for bytes past the size of the file already saved and keeps the lines that arrive. Every other
 * mode uses HttpURLConnection with optional gzip: the body is returned whole, parsed into a
 * tab-separated board menu and saved, or saved as a subject list. A 302 answer on either path
 * becomes a placeholder post, most failures yield an empty string, and the callback is told of
 * start, progress and result.
 */
package com.welvoza.w1;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import com.welvoza.a1.Souko;
import com.welvoza.ch2.Ch2Dat;
import com.welvoza.d1.A1Memory;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * Each instance carries a single request whose fields setPage fills from the execute arguments, so
 * a new instance is needed for every download, as an AsyncTask runs only once.
 */
public class HttpGet extends AsyncTask<String, Integer, String> {
    static final String TAG = "HttpGet";
    /**
     * Sent as the User-Agent on both the HttpURLConnection path and the hand-written socket
     * request.
     */
    private static final String A1FOX_USER_AGENT = "Monazilla/1.00 (A1Fox/1.00)";
    // 65536
    static final int RANGE = 65536;

    /**
     * Counted in chars, not bytes: each full read allocates a char[524288] buffer for every call
     * that reads a whole body.
     */
    static final int BUFF_SIZE = 524288;

    private static Souko _souko = null;
    private AsyncCallback _asyncCallback = null;
    /**
     * setPage overwrites _page, _host, _path, _file and _range at the start of doInBackground, so
     * these initial values are never the ones a request is sent with.
     */
    private String _page = "808";
    private String _host = "123";
    private String _path = "789";
    private String _file = "456";
    private String _range = "abc";
    private String _brd = "news";

    private Activity _activity;

    /**
     * The host and path given here are replaced by params[0] and params[1] in doInBackground; the
     * activity is kept for building save directories through A1Memory.
     */
    public HttpGet(Activity act, String host, String path, AsyncCallback asyncCallback) {
        _activity = act;
        _host = host;
        _path = path;
        _asyncCallback = asyncCallback;
    }

    /**
     * Argument order matches doInBackground's params 0 to 4; the board name is taken from the path
     * with a pattern for an alphanumeric segment between two slashes.
     */
    private void setPage(String host, String path, String page, String oFile, String range) {
        _page = page;
        _host = host;
        _path = path;
        _file = oFile;
        _range = range;
        _brd = Ch2Dat.extractMatchString("\\/([a-zA-Z0-9]+)\\/", path);
    }

    // ダウンロード済みデータの容量を取得
    private long getFileSize(String fName, final String host, final String brd) {
        // The size is available() on a freshly opened stream, which for a local file is its unread
        // length; a missing file or read error yields 0, so a "more" request then asks from byte
        // 0.
        long size = 0;
        String fullDirName = "";
        // A null or empty host leaves the parent directory as "", so the file name is resolved
        // without the host/board directory.
        if (host != null && !host.equals("")) {
            fullDirName = A1Memory.makeFullDirName(_activity, host, brd);
        }
        FileInputStream fis = null;
        try {
            File file = new File(fullDirName, fName);
            fis = new FileInputStream(file);
            size = fis.available();
            fis.close();
        } catch (FileNotFoundException e) {
            Log.d(TAG, "%% ●FileNotFoundException fName= " + fName);
            size = 0;
        } catch (IOException e) {
            Log.d(TAG, "%% ●IOException fName= " + fName);
            e.printStackTrace();
            size = 0;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return size;
    }

    //////////////////////////////////////////
    // HTTP GET で取得 (gzip 対応)
    //////////////////////////////////////////
    private String getHTTPconnection(String host, String brd) throws IOException {
        Long stratTime = System.currentTimeMillis();
        // The URL comes from the fields _host and _path; the host and brd arguments only choose
        // where bbsMenu and subject save their output.
        String target = "http://" + _host + _path;
        URL url = null;
        try {
            url = new URL(target);
        } catch (MalformedURLException e1) {
            Log.e(TAG, "%%  MalformedURLException 1");
            e1.printStackTrace();
            return "";
        }
        HttpURLConnection con;
        try {
            con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("GET");
            con.setDoInput(true);
            con.setUseCaches(false);
        } catch (IOException e1) {
            Log.e(TAG, "%%  IOException 2");
            e1.printStackTrace();
            return "";
        }
        // タイムアウト設定
        con.setReadTimeout(5 * 1000);
        con.setConnectTimeout(5 * 1000);
        // Redirects are not followed, so a 302 reaches the switch below and is turned into the
        // dat-ochi placeholder instead of fetching the new location.
        con.setInstanceFollowRedirects(false);

        // request head
        con.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
        con.setRequestProperty("Accept-Language", "jp");
        con.setRequestProperty("User-Agent", A1FOX_USER_AGENT);
        // Because gzip is requested here, decompression is done by hand below whenever
        // Content-Encoding says gzip.
        con.setRequestProperty("Accept-Encoding", "gzip");
        try {
            con.connect();
        } catch (IOException e) {
            Log.e(TAG, "%%  IOException con.connect(8) = " + e.getMessage());
            Log.v(TAG, "%%  getHTTPconnection() target = " + target);
            e.printStackTrace();
            if (con != null) {
                con.disconnect();
            }
            return "";
        }

        BufferedReader br = null;
        // An IOException from getResponseCode is not caught here; it leaves the method and
        // doInBackground turns it into "".
        int status = con.getResponseCode(); //con.connect()と同等 (最初のHeader受信をまつ)
        // Java charset names are case-insensitive, so "Shift_Jis" names Shift_JIS; it stays the
        // decoder unless a UTF-8 Content-Type switches it.
        String charSet = "Shift_Jis";

        switch (status) {
            case HttpURLConnection.HTTP_OK:
            case HttpURLConnection.HTTP_PARTIAL://部分応答です。 206 GET Rangeに応答
            {
                Log.v(TAG, "%% ヘッダーの取得");
                long cLen = 1;
                boolean GZIP = false;
                // Scans header keys from index 1 until the first null key; the name must be
                // exactly "Content-Encoding" and its value need only contain "gzip".
                for (int i = 1; ; i++) {
                    String headerName = con.getHeaderFieldKey(i);
                    if (headerName == null) {
                        break;
                    }
                    if (headerName.equals("Content-Encoding") && con.getHeaderField(i).contains("gzip")) {
                        Log.e(TAG, "%% GZIP ");
                        GZIP = true;
                    }
                }

                String contentType = con.getHeaderField("Content-Type");
                // A Content-Type containing "UTF-8", in any case, switches away from Shift_JIS.
                // next2ch.net hosts are forced to Shift_JIS whatever they declare.
                if (contentType != null && contentType.toUpperCase().contains("UTF-8")) {
                    charSet = "UTF-8";
                }
                if (_host.contains("next2ch.net")) {
                    charSet = "Shift_JIS";
                }

                if (cLen < -1) {
                    cLen = 1;
                }
                if (cLen < 0) {
                    String s = con.getHeaderField("Content-Range");
                    Log.v(TAG, "%% Content-Range = " + s);
                }

                //------ 取得 ------
                InputStream gzipIn = null;
                InputStream in = null;
                String result;
                try {
                    in = con.getInputStream();
                    // The gzip wrapper sits between the raw stream and the decoder so the charset
                    // is applied to decompressed bytes.
                    if (GZIP) {
                        gzipIn = new GZIPInputStream(in);
                        br = new BufferedReader(new InputStreamReader(gzipIn, charSet));
                    } else {
                        br = new BufferedReader(new InputStreamReader(in, charSet));
                    }
                    // "top10news" and any unrecognised page kind both return the decoded body
                    // unchanged; "bbsmenu" and "pageIta" also write a file before returning.
                    if (_page.equals("top10news")) {
                        char[] buffer = new char[BUFF_SIZE];
                        StringBuilder output = new StringBuilder();
                        int readLength = 0;
                        for (; readLength != -1; ) {
                            readLength = br.read(buffer, 0, buffer.length);
                            if (readLength == -1) {
                                break;
                            }
                            output.append(buffer, 0, readLength);
                        }
                        result = String.valueOf(output);
                    } else if (_page.equals("bbsmenu")) {
                        result = bbsMenu(br, host, brd);
                    } else if (_page.equals("pageIta")) {
                        result = subject(br, _file, host, brd);
                    } else {
                        char[] buffer = new char[BUFF_SIZE];
                        StringBuilder output = new StringBuilder();
                        int readLength = 0;
                        for (; readLength != -1; ) {
                            readLength = br.read(buffer, 0, buffer.length);
                            if (readLength == -1) {
                                break;
                            }
                            output.append(buffer, 0, readLength);
                        }
                        result = String.valueOf(output);
                    }
                } catch (IOException e) {
                    Log.e(TAG, "%%  IOException 8 = " + e.getMessage());
                    e.printStackTrace();
                    return "";
                } finally {
                    // Closing runs even after the catch has chosen "", and an IOException from any
                    // close here escapes the method to doInBackground.
                    if (br != null)
                        br.close();
                    if (gzipIn != null)
                        gzipIn.close();
                    if (in != null)
                        in.close();
                    if (con != null)
                        con.disconnect();
                }
                Long endTime = System.currentTimeMillis();
                Log.e(TAG, "%% getHTTPconnection() Time:" + (endTime - stratTime) + "ms" + " _page = " + _page);
                return result;
            }
            // A temporary redirect is read as the thread having dropped out, and the caller gets a
            // generated placeholder post instead of an empty result.
            case HttpURLConnection.HTTP_MOVED_TEMP:// dat落ちとして扱う
            {
                con.disconnect();
                return datOchi(_host, _path);
            }
            // 304 means nothing changed, so "" tells the caller there is no new text.
            case HttpURLConnection.HTTP_NOT_MODIFIED://304 ファイル変更なし
            {
                con.disconnect();
                return "";
            }
            default: {
                Log.e(TAG, "%%  status = " + status + "  " + con.getResponseMessage());
                con.disconnect();
                return "";
            }
        }
    }    //End getHTTPConnection()

    //////////////////////////////////////////
    // Socket で Range 指定の差分を取得
    //////////////////////////////////////////
    private String getSocket(String host, String brd) {
        // Sends a hand-built HTTP/1.1 GET on port 80 so a byte range can be asked for, then
        // returns only the body lines that look like complete posts.
        InetAddress serverAddr = null;
        Log.e(TAG, "getSocket%%  _host+_path = " + _host + _path);
        // The saved file's length is the first byte asked for, so the request continues where the
        // local copy stops.
        long mSize = getFileSize(_file, host, brd);
        BufferedWriter wr = null;
        BufferedReader rd = null;
        boolean HEAD = true;
        Socket con = null;
        String charSet = "Shift_Jis";
        String s = "";
        try {
            serverAddr = InetAddress.getByName(_host);
        } catch (UnknownHostException e1) {
            Log.e(TAG, "%%  UnknownHostException = " + e1.getMessage());
            e1.printStackTrace();
            return "";
        }
        try {
            con = new Socket(serverAddr.getHostAddress(), 80);
            // A read that waits longer than 10 seconds throws SocketTimeoutException, an
            // IOException, so the method returns "".
            con.setSoTimeout(10000);
            wr = new BufferedWriter(new OutputStreamWriter(con.getOutputStream(), charSet));
            wr.write("GET " + _path + " HTTP/1.1" + "\r\n");
            wr.write("User-Agent: " + A1FOX_USER_AGENT + "\r\n");
            wr.write("Accept-Language: ja" + "\r\n");
            wr.write("Content-Type: application/x-www-form-urlencoded" + "\r\n");
            // Only "more" adds a header, and doInBackground calls this method only for "more".
            // Ranges are inclusive, so a 1000-byte file sends "bytes=1000-66536", asking for at
            // most 65537 bytes.
            if (_range.equals("more")) {
                String rg = String.format("bytes=%d-%d", mSize, mSize + RANGE);
                wr.write("Range: " + rg + "\r\n");
            } else if (_range.equals("new")) {
                ;
            } else if (_range.equals("all")) {
                ;
            } else if (_range.equals("")) {

            }
            wr.write("Host: " + _host + "\r\n");
            // Without it an HTTP/1.1 server keeps the connection open and the last readLine below
            // waits for the timeout, which throws the lines read away.
            wr.write("Connection: close" + "\r\n");
            // The blank line after the headers ends the request header block.
            wr.write("\r\n\n");
            wr.flush();

            charSet = "Shift_Jis";
            // No Accept-Encoding is sent on this path, so the body is read as plain Shift_JIS text
            // with no gzip step.
            rd = new BufferedReader(new InputStreamReader(con.getInputStream(), charSet));
            String line = rd.readLine();
            if (line == null) {
                Log.e(TAG, "%% Socket サーバーが何も返さずに切った");
                return "";
            }

            // "HTTP/1.1 206 Partial Content" splits into three parts and gives 206; a status line
            // with two or fewer parts leaves -1 and falls to the default case.
            String[] statusParts = line.split(" ");
            int status = -1;
            if (statusParts.length > 2) {
                status = Integer.parseInt(statusParts[1]);
            }
            // 200 has no break and falls through, so a full reply is read exactly like a partial
            // one.
            switch (status) {
                case HttpURLConnection.HTTP_OK:
                    // 200  http level

                case HttpURLConnection.HTTP_PARTIAL://部分応答です。 206 GET Rangeに応答
                    long cLen = 1;
                    // ヘッダー部を読み飛ばす
                    for (; line != null && (!HEAD || !line.equals("")); line = rd.readLine()) {
                        if (HEAD && line.startsWith("Content-Length: ")) {
                            cLen = getContentLength(line);
                            if (cLen < -1) {
                                cLen = 1;
                            }
                        }
                    }
                    int ii = 1;
                    // With an empty range mode the body is not read and an empty string is
                    // returned.
                    if (_range.equals("")) {//無し
                    } else {
                        // The first body line is always kept; after it, lines are kept only while
                        // they end with "<>", so reading stops at the first other line or at end
                        // of stream.
                        for (line = rd.readLine(); line != null && (ii == 1 || line.endsWith("<>")); ii++) {
                            s += line + "\n";
                            long charsRead = s.length();
                            // Compares chars collected with the byte length: 1024 chars of a
                            // 4096-byte body gives 25; with cLen left at 1 the value is 100 times
                            // the char count.
                            int progress = (int) (100 * charsRead / cLen);
                            // プログレス
                            publishProgress(progress);
                            line = rd.readLine();
                        }
                    }
                    con.close();
                    return s;
                case HttpURLConnection.HTTP_NOT_MODIFIED://304 ファイル変更なし
                {
                    Log.v(TAG, "%% HTTP/1.1 304 Not Modified ");
                    return "";
                }
                case HttpURLConnection.HTTP_MOVED_TEMP:// 302 dat落ちとして扱う
                    Log.v(TAG, "%%  302 Found dat落ち? OK  = " + line);
                    return datOchi(_host, _path);
                // 416 means the start byte is at or past the end of the server's file, so there is
                // nothing new and "" is returned.
                case 416://指定した位置が範囲外
                    return "";

                default:
                    Log.e(TAG, "%% Socket サーバーとの接続に失敗しました。 NG = " + line);
                    return "";
            }
        } catch (UnknownHostException e) {
            Log.e(TAG, "%%  UnknownHostException = " + e.getMessage());
            e.printStackTrace();
            return "";

        } catch (IOException e) {
            Log.e(TAG, "%%  IOException333 = " + e.getMessage());
            e.printStackTrace();
            return "";

        } finally {
            try {
                if (rd != null)
                    rd.close();
                if (wr != null)
                    wr.close();
                if (con != null)
                    con.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }    //End getSocket()

    // dat 落ち
    private String datOchi(String host, String path) {

        // Ch2Dat is given the host and path so the board and thread key can be read back for the
        // link built below.
        Ch2Dat dat = new Ch2Dat(_activity, _souko);
        String title = "dat 落ち";
        dat.setCh2Dat(title, host, path);
        String brd = dat.getBrd();
        String key = dat.getKey();
        String s = "";
        // The fields are separated by "<>" and line breaks are <br>, matching the separators used
        // in the thread lines read on the socket path.
        s += "★A1Fox★ <>";
        s += "nanashi age<>";
        s += ("12/34/56 33:44:55 ID:Happy!!<>");
        s += title + " <br>";
        s += "host=" + host + "<br>";
        s += "path=" + path + "<br>";
        s += ("<br>");
        s += ("<br>");
        s += ("これを見る方法ってどうやるんだっけ? <br>");
        s += ("ある方法で見れるらしい (作成中) <br>");
        s += (" <br>");

        String logjmp = "a1fox://2chDatOchi/" +
                "host=" + host + "/" +
                "brd=" + brd + "/" +
                "key=" + key;
        s += "押してみる? → " + logjmp + " <br> ↓<br>";
        return s;
    }

    //////////////////////////////////////////
    // subject
    //////////////////////////////////////////
    private String subject(BufferedReader r, String file, String host, String brd) {
        // Reads the whole list, turns &quot; into a double quote, overwrites the file under the
        // host/board directory as UTF-8 and returns the same text. A write failure is only logged;
        // the text is still returned.
        Long stratTime = System.currentTimeMillis();
        // ログ書き込み
        OutputStreamWriter osw = null;
        BufferedWriter w = null;
        FileOutputStream fos = null;
        String fullDirName = "";
        // The save directory is resolved before the body is read, from the host and board passed
        // in.
        fullDirName = A1Memory.makeFullDirName(_activity, host, brd);
        char[] buffer = new char[BUFF_SIZE];
        StringBuilder output = new StringBuilder();
        int readLength = 0;
        for (; readLength != -1; ) {
            try {
                readLength = r.read(buffer, 0, buffer.length);
            } catch (IOException e) {
                // a list cut short is not saved over the stored one
                e.printStackTrace();
                return "";
            }
            if (readLength == -1) {
                break;
            }
            output.append(buffer, 0, readLength);
        }
        String s = String.valueOf(output);
        // html 置換   変換
        s = s.replaceAll("&quot;", "\"");

        try {
            File outFile = new File(fullDirName, file);
            // FileOutputStream without append truncates, so the earlier list is replaced, not
            // extended.
            fos = new FileOutputStream(outFile);
            osw = new OutputStreamWriter(fos, "UTF-8");
            w = new BufferedWriter(osw);
            w.write(s);
            w.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (w != null)
                    w.close();
                if (osw != null)
                    osw.close();
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        Long endTime = System.currentTimeMillis();
        Log.e(TAG, "%% subject() Time:" + (endTime - stratTime) + "ms");

        return s;
    }   // subject()

    //////////////////////////////////////////
    // bbsmenu
    //////////////////////////////////////////
    private String bbsMenu(BufferedReader r, String host, String brd) {
        Long stratTime = System.currentTimeMillis();
        char[] buffer = new char[BUFF_SIZE];
        StringBuilder output = new StringBuilder();
        int readLength = 0;
        for (; readLength != -1; ) {
            try {
                readLength = r.read(buffer, 0, buffer.length);
            } catch (IOException e) {
                // a menu cut short is not saved over the stored one
                e.printStackTrace();
                return "";
            }
            if (readLength == -1) {
                break;
            }
            output.append(buffer, 0, readLength);
        }

        Long endTime = System.currentTimeMillis();
        Log.e(TAG, "%% bbsMenu() Time read:" + (endTime - stratTime) + "ms");

        String menu = "";
        // Splitting on "\n" alone leaves any "\r" at line ends; the patterns in doBBSmenu still
        // match because "." stops before it.
        String[] lines = String.valueOf(output).split("\n");
        for (String line : lines) {
            // Lines under 10 chars and lines with any listed substring are dropped before parsing,
            // so those links never enter the menu.
            if (line.length() < 10 ||                // 空行等
                    line.contains("//www.") ||
                    line.contains("mailto:") ||
                    line.contains("newsnavi.") ||
                    line.contains("epg.2ch.net") ||
                    line.contains("machi.to") ||
                    line.contains("info.2ch.net")) {
            } else {
                line = doBBSmenu(line);
                // doBBSmenu returns "" for lines matching neither pattern, so requiring two or
                // more chars keeps only parsed entries.
                if (line.length() >= 2) {
                    menu += line;
                }
            }
        }

        endTime = System.currentTimeMillis();
        Log.e(TAG, "%% bbsMenu() Time analize:" + (endTime - stratTime) + "ms");

        // ログ書き込み
        String fullDirName = "";

        fullDirName = A1Memory.makeFullDirName(_activity, host, brd);
        BufferedWriter w = null;
        try {
            // The saved text is the tab-separated menu, not HTML, written as UTF-8 under the
            // host/board directory and replacing any earlier copy.
            File outFile = new File(fullDirName, "bbsmenu1.html");
            FileOutputStream fos = new FileOutputStream(outFile);
            OutputStreamWriter out = new OutputStreamWriter(fos, "UTF-8");
            w = new BufferedWriter(out);
            w.write(menu);
            w.flush();
            w.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (w != null) {
                try {
                    w.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        endTime = System.currentTimeMillis();
        Log.e(TAG, "%% bbsMenu() Time end:" + (endTime - stratTime) + "ms");
        return menu;
    }// bbsMenu()

    //////////////////////////////////////////
    // bbsmenu ピックアップ
    //////////////////////////////////////////
    private String doBBSmenu(String line) {
        String s = "";
        if (line.length() < 1) {
        } else {
            String cate = "";
            Pattern p;
            Matcher m;

            //カテゴリー
            p = Pattern.compile("B>(.+)</B");
            m = p.matcher(line);
            if (m.find()) {
                cate = m.group(1);
                s = "cate\t" + cate + "\n";
            } else {

                //板データ
                p = Pattern.compile("=\"?([^\"\\s>]+)[^>]*>(.+)</A");
                m = p.matcher(line);
                if (m.find()) {
                    s = m.group(1) + "\t" + m.group(2) + "\n";
                }
            }
        }
        return s;
    }// doBBSmenu()

    /**
     * Takes everything after the first space: "Content-Length: 2048" gives 2048; anything there
     * that is not a plain long throws NumberFormatException.
     */
    private long getContentLength(String s) {
        int p = s.indexOf(" ");
        String b = s.substring(p + 1);
        return Long.parseLong(b);
    }// getContentLength()

    /////
    // バックグラウンド処理
    //////
    @Override
    protected String doInBackground(String... params) {
        // The execute arguments must be at least five strings, in the order host, path, page kind,
        // output file and range mode.
        setPage(params[0], params[1], params[2], params[3], params[4]);
        // Replaced by "" when getHTTPconnection throws, so a failure is never taken as content.
        String ret = "投稿でたかな？";
        // Only range mode "more" goes over the raw socket; "new", "all", "" and any other value
        // use HttpURLConnection.
        if (_range.equals("more")) {
            ret = getSocket(_host, _brd);
        } else {
            try {
                ret = getHTTPconnection(_host, _brd);
            } catch (IOException e) {
                e.printStackTrace();
                ret = "";
            }
        }
        return ret;
    }

    //////
    //バックグランド処理の後処理
    //////
    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Runs on the UI thread and passes back the request fields with the result, so one
        // callback can tell which page, file and range mode the text belongs to.
        _asyncCallback.onPostExecute(result, _page, _host, _path, _file, _range);
    }

    //////////////////////////////////////////
    // バックグランド処理の前処理
    //////////////////////////////////////////
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        _asyncCallback.onPreExecute();
    }

    //////////////////////////////////////////
    // 進捗の更新
    //////////////////////////////////////////
    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        // Only the first value is forwarded; getSocket publishes one percentage per call.
        _asyncCallback.onProgressUpdate(progress[0]);
    }
}//End of HttpGet Class
