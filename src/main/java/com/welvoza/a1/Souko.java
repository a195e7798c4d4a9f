/*
 * Holds the state that the app's screens share: one activity reference, the list adapters and
 * views of each tab (top ten, favorites and history, categories and boards, thread list,
 * responses, search, word ranking), the current board and thread, and preference-backed settings.
 * Init must run first, because it stores the activity that almost every method uses, builds the
 * adapters, seeds the favorites database and creates the history lists. Load then reads
 * preferences, and Save writes them back. Downloaded text enters through the makePage and setData
 * methods, which parse it into adapter rows on the calling thread and hand database updates to a
 * worker thread. The busy and end method pairs share one timestamp so that a request coming too
 * soon after an accepted one is refused.
 */
package com.welvoza.a1;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welvoza.ch2.Ch2Dat;
import com.welvoza.ch2.Ch2DatAdapter;
import com.welvoza.ch2.Ch2DatOkini;
import com.welvoza.ch2.Ch2Ita;
import com.welvoza.ch2.Ch2ItaAdapter;
import com.welvoza.ch2.Ch2ItaOkini;
import com.welvoza.ch2.Ch2Res;
import com.welvoza.ch2.Ch2ResAdapter;
import com.welvoza.ch2.Ch2StringAdapter;
import com.welvoza.ch2.DatOkiniHelper;
import com.welvoza.p1.Kushiro;
import com.welvoza.session.NG;
import com.welvoza.session.NGWord;
import com.welvoza.t1.IroIro;
import com.welvoza.w1.UIAnimation;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

/**
 *   Souko ＝ 倉庫
 *         アクティビティ・変数・定数・構造体も アプリ内で共通のもの
 */
@ReportsCrashes(formKey = "",
mailTo = "reports@example.com",
mode = ReportingInteractionMode.DIALOG,
resDialogText = R.string.acra_dialog_text,
resDialogTitle = R.string.acra_dialog_title,
resDialogCommentPrompt = R.string.acra_dialog_comment_prompt
)

public class Souko extends Application {
    /**
     * Host and path of the board menu page; the OK button of the dialog built in getBBSmenu passes
     * both to the activity's download call.
     */
    public static final String BBS_MENU_HOST = "www.acme.example";
    public static final String BBS_MENU_PATH = "/bbsmenu.html";
    static final String TAG = "Souko";

    /**
     * Both delays are measured from lastTime, and only an accepted request in busyTop10,
     * busyItaLoad or busyDatLoad moves it forward, so the three kinds of request throttle each
     * other.
     */
    private static final long EVENT_DELAY = 3000; // 連発防止遅延時間（ミリ秒）
    private static final long EVENT_SAIKAI = 2000; // 2秒以上たってるようなら再開
    /**
     * Counter behind miru(); being static, it keeps counting across instances, starting at 1234.
     */
    private static int _miru =1234;
    /**
     * Read by IsA1Fox and written by setA1FoxExist; nothing else in this class changes it.
     */
    private static boolean _A1Fox = false;

    /**
     * Created lazily, either by Init or by getKushiro, and then kept for the life of the process
     * because it is static.
     */
    private static Kushiro _kushiro = null;

    /**
     * f20_mode picks which rows setF20data reads and which of the favorites or history lists
     * DeleteDatOkini and DeleteItaOkini remove from; okiniToggle flips it between these two
     * values.
     */
    public static final int F20_RIREKI = 20;
    public static final int F20_OKINI = 21;
    public static int f20_mode = F20_OKINI;



    /**
     * makePageDat marks a response as complete when its number lies strictly within COMPLETE of
     * the saved read position: with a position of 100, responses 81 through 119 qualify.
     */
    static final int COMPLETE = 20;     // ここまでの前後ｘ件は完全読み込み
    /**
     * Page length used by makePageDat when it computes a backward start, which is then floored at
     * 1.
     */
    static final int PAGE = 1010;     // 1ページ分のレス数 for F50 初期値
    /**
     * Caps how many subject lines setDataF40 turns into rows, and sizes the _datName and _datKey
     * arrays.
     */
    static final int DATMAX = 800;    // スレ一覧の上限

    /**
     * Static arrays that the constructor reallocates, so each new instance replaces them; _datNum
     * is set by setDataF40 to the capped line count.
     */
    public static String[] _datName = null;
    public static String[] _datKey = null;
    public static int _datNum = 0;

    /**
     * The four lists are created together by makeRireki during Init; makePageDat registers every
     * opened thread in datRireki, so a page build before Init finds it null.
     */
    static Ch2DatOkini datOkini = null; // おきに
    static Ch2DatOkini datRireki = null; // おきに履歴
    static Ch2ItaOkini itaOkini = null; // おきに
    static Ch2ItaOkini itaRireki = null; // おきに履歴
    
    /**
     * Read from the preference key "senden" in Load; when it is 0, sendenON removes the web view
     * from the layout.
     */
    public int sendenNew;
    
    /**
     * Becomes true once setPageBbsMenu has parsed a board menu.
     */
    public boolean is33Exist = false;
    
    /**
     * Top ten sources chosen in reLoadTop10; reLoadTop10toggle only alternates between the news
     * and live values, and the other two are reached by passing them to reLoadTop10 directly.
     */
    public final int TOP10NEWS = 11;
    public final int TOP10LIVE = 10;
    public final int TOP10WAOW = 18;
    public final int TOP10YURA = 19;
    public int _mode_top10 = TOP10NEWS;

    // 現在地（緯度・経度・高度）
    double latitude = 123.0;
    /**
     * These position values and the distances below are read only by makeF60Data, which prints
     * them on the info page.
     */
    double longitude = 456.0;
    double altitude = 789.0;
    // 各地点からの距離 (km)
    float _dis_susuki = 3.0F;
    float _dis_douton = 3.0F;
    float _dis_nakasu = 3.0F;

    /**
     * The arrays are sized by the _dobon values while the loops stop at _cate_max and _ita_max, so
     * the loops use 42 of 44 category rows and 100 of 102 board slots.
     */
    private static final int _cate_dobon= 44;
    private static final int _ita_dobon= 102;
    public static final int _cate_max= 42;
    public static final int _ita_max= 100;

    String tab2 = "";
    /**
     * Freshness flags: tab3_new is set when setDataF40 fills the thread list and tab33_new when
     * setPageBbsMenu stores a menu; okini_new is set by okiniToggle and startPatrol and cleared by
     * setF20data once the lists are reloaded.
     */
    boolean tab3_new=false;
    String tab5 = "";
    boolean tab33_new = false;
    public boolean okini_new = false;
    String gac = "";
    String tab33;

    /**
     * Set to 1 by Save after the preferences are committed.
     */
    Integer update = 0;
    /**
     * These settings get defaults in Load, are then overridden from the default SharedPreferences,
     * and Save writes them back under the same keys.
     */
    String p1;
	String p2;
	String m1;
	String m2;
	String font;
	String kuma1;
	String kuma2;
	String kuma3;
	String kuma4;
	String kuma5;
    Integer startpage;
    /**
     * time1 to time5 default to one shared current instant in Load, so a first run records that
     * instant before any saved value exists; makeF60Data prints all five.
     */
    long time1;
    long time2;
    long time3;
    long time4;
    long time5;

    /**
     * Position within the opened thread: cResNo is the response at hand, cResLast the highest
     * number loaded, and cResStart and cResEnd the lowest and highest numbers placed on the page;
     * goPrev and goNext derive cResNo from the last two.
     */
    private String cHost = "";
    private String cPath = "";
    private String cIta = "";
    private String cKey = "";
    private int cResNo = 0;
    private int cResLast = 0;
    private int cResStart = 2000;
    private int cResEnd = 0;
    /**
     * Latest thread title parsed by getSubject; a title line reading "are" keeps this value.
     */
    public String _subject = "なにがくるかに";
    /**
     * Current thread, reached through getCurrentDat and setCurrentDat, which log a null value but
     * still accept or return it.
     */
    private  Ch2Dat _currentDat = null;
    public Ch2Ita _currentIta = null;

    /**
     * Color settings created by Init and written out by Save, so Save needs Init to have run.
     */
    public IroIro _iroRes = null;
    public IroIro _iroResLink = null;

    /**
     * Message log kept newest first and capped at DENDEN lines by addDenden; DenDen copies it into
     * the view given to setDendenTV.
     */
    private String _denden = "";
    private TextView _dendenTV = null;
    
    /**
     * HTML built by makeF60Data and returned unchanged by getF60Data until the next build.
     */
    private String _f60_html = "";

    /**
     * _MooreDatAdded is set by makePageMoreDat and _NeeewDatAdded by makePageDat; isInit stays
     * true from Init until the first page build, so that build does not switch tabs.
     */
    public boolean _MooreDatAdded = false;
    public boolean _NeeewDatAdded = false;
    public boolean isInit = true;
    public boolean is33Loading = false;
    /**
     * While a flag is set, a busy check within EVENT_SAIKAI of the last accepted request shows the
     * in-progress message instead of the wait message; the matching end method clears the flag.
     */
    private boolean isItaLoading = false;
    private boolean isDatLoading = false;
    private boolean isTop10Loading = false;

    //リストのクリック禁止に使うやつ
    private long lastTime = System.currentTimeMillis() - (EVENT_DELAY * 10);

    /**
     * Board name label given to setF50infoBar and written by showSubjectF50.
     */
    private TextView _tvF50B1 = null;
    

    /**
     * Selected display row in the category list; saved under "pos1" and used by setF30adapter2 to
     * choose which boards to list.
     */
    private int _pos1 = 0;
    
    /**
     * The literal "?????" marks that no search term has been set; while it holds, setF60textMoji
     * shows a hint instead of the term.
     */
    private String _kensakuMoji = "?????";
    
    static MainActivity _MainActivity = null;
    /**
     * Set by Init and used by almost every method to reach the activity, its downloads and the
     * database helpers, so those methods depend on Init having run.
     */
    static MainActivity _activity = null;
    static Context _context = null;

    /**
     * Created once in Init; Load and Save go through the static NG and NGWord methods.
     */
    private static NG _ng = null;
    private static NGWord _ngWord = null;
    
    private EditText _tvF50post = null; // 書き込み文字列を保存しておくテキストボックス

    /////////////////////////////////////////////////////////////////
    // GG -- 親取得のための変数
    private Ch2Res _GG_res = null;
    /**
     * -1 together with a null _GG_res means no response has been chosen; setDataGG sets both at
     * once.
     */
    private int _GG_pos = -1;



    ///////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////
    // タブ F50　レス一覧
    private static Ch2ResAdapter _adapter50 = null;
    /**
     * Response tab views, stored by setF50adapter; like the other tab fields they are static, so
     * every instance shares them.
     */
    private static TextView _tvF50 = null;
    private static ListView _lvF50 = null;

    // タブ F30　カテゴリ・板一覧
    private static Ch2StringAdapter _menuAdapter1 = null;
    /**
     * The first adapter lists category names, the second the boards of the selected category.
     */
    private static Ch2StringAdapter _menuAdapter2 = null;
    private static ListView _lvF301 = null;
    private static ListView _lvF302 = null;
    /**
     * _cate, _itaUrl, _itaName and _itaNum are indexed by storage row, while _cate_name and _pos2
     * are indexed by display row; _cate_idx maps a display row to its storage row. For example,
     * when the menu's first category matches display name 1, _cate_idx[1] becomes 0, so
     * getItaNum(1) reads _itaNum[0].
     */
    private String _cate[];
    private String _cate_name[];
    private int[] _cate_idx;
    private String _itaUrl[][];
    private String _itaName[][];
    private int[] _itaNum;
    private int[] _pos2;
	
    // タブ F10　トップテン
    static Ch2DatAdapter adapterF10 = null;
    /**
     * Top ten tab views and the remembered scroll row, which makePageTop10news resets to 0.
     */
    private static ListView _lvF10 = null;
    private static TextView _tvF10 = null;
    private static int _posF10 = 0;
    
    // タブ 40 スレ一覧
    private static Ch2DatAdapter _adapter40 = null;
    /**
     * Thread list tab views and its remembered scroll row.
     */
    private static ListView _lvF40 = null;
    private static TextView _tvF40 = null;
    private static int _posF40 = 0;

    
    // タブ 60 べっかんこ
    private static Ch2DatAdapter adapterF60 = null;
    /**
     * Search result tab views; the text view shows the term set through setF60textMoji.
     */
    private static ListView _lvF60 = null;
    private static TextView _tvF60 = null;
    
    // タブ 70 新語今日の言葉（ランキング）
    private static Ch2StringAdapter _F70Adapter = null;
    /**
     * Word ranking list, filled by makePageKotobaTop10.
     */
    private static ListView _lvF70 = null;
    

    
    // タブ20
    static TextView _F20tv = null;
    /**
     * Favorites and history tab: the first adapter holds boards and the second threads, and both
     * lists share the title view _F20tv, taken from whichever setter ran last.
     */
    static Ch2ItaAdapter _F20adapter1 = null;
    static Ch2DatAdapter _F20adapter2 = null;
    private static ListView _lvF201 = null;
    private static ListView _lvF202 = null;
    
    /**
     * Read by A1FoxUserAgent, setF10Title and makeF60Data; they start as 0 and empty here.
     */
    static int versionCode = 0;
    static String versionName = "";
    
    /**
     * Post mode flag and the two layouts that setPostMode shows one at a time.
     */
    private static boolean _postMode = false;
    private static LinearLayout _postLL1 = null;
    private static LinearLayout _postLL2 = null;

     
    ///////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////
    static final int DENDEN = 16;

    /**
     * Sizes the category and board tables and the thread name and key arrays; Init later fills the
     * category names only while row 0 is still null.
     */
    public Souko() {
    	Log.d(TAG, "Souko%% --- Souko()  Souko");

    	tab2="";
    	tab5="";
        tab33="";
        gac = "gmail";
        
        _cate = new String[_cate_dobon];
        _cate_name = new String[_cate_dobon];
        _cate_idx = new int[_cate_dobon];
        _itaUrl = new String[_cate_dobon][_ita_dobon];
        _itaName = new String[_cate_dobon][_ita_dobon];
        _itaNum = new int[_cate_dobon];
        _pos2 = new int[_cate_dobon];
        
        _datName = new String[DATMAX];
        _datKey = new String[DATMAX];

    }

    /**
     * ACRA.init installs crash reporting with the dialog and texts set in the annotation on this
     * class; it runs after super.onCreate.
     */
    @Override
    public void onCreate()
    {
        Log.w(TAG, "%% ●●● onCreate()");
        super.onCreate();
        ACRA.init(this);
    }

    /**
     * Returns the activity stored by Init, or null before Init.
     */
    public MainActivity getMainActivity()
    {
        return _activity;
    }

    /**
     * With versionName "1.2" the result is "Monazilla/1.00 (2chA1Fox/1.2)".
     */
    public static String A1FoxUserAgent()
    {
        return "Monazilla/1.00 (2chA1Fox/" + versionName + ")";
    }

    /**
     * Stores the view that DenDen writes to; a null view is accepted and later skipped.
     */
    public void setDendenTV(TextView tv)
    {
        _dendenTV = tv;
        if (_dendenTV != null) {
            _dendenTV.setTextColor(Color.BLACK);
        }
    }
    /**
     * The message is logged even without a view, so a view set later shows the accumulated lines
     * on the next call.
     */
    public void DenDen(String mes)
    {
        addDenden(mes);
        if (_dendenTV != null)
        {
            _dendenTV.setText(_denden);
            _dendenTV.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Prepends the message, then keeps only the first DENDEN lines: after the seventeenth message
     * the oldest line is dropped, and each kept line ends in a newline.
     */
    private void addDenden(String mes){
        _denden = mes + "\n" + _denden;
        String[] lines = _denden.split("\n");
        if (lines.length > DENDEN) {
            _denden = "";
            for (int i = 0 ; i < DENDEN ; i ++) {
                _denden = _denden + lines[i] + "\n";
            }
        }
    }
    /**
     * Post-increment: the first call returns 1234, the next 1235.
     */
    public int miru() {
        return _miru++;
    }
    
    public boolean IsA1Fox()
    {
        return _A1Fox;
    }

    public void setA1FoxExist(boolean exist)
    {
        _A1Fox = exist;
    }
    public Ch2Dat getCurrentDat()
    {
        if(_currentDat == null) {
            Log.e(TAG, "%% --- getCurrentDat() _currentDat == null");
        }
        return _currentDat;
    }
    public void setCurrentDat(Ch2Dat dat)
    {
        if (dat == null)
        {
            Log.e(TAG, "%% --- setCurrentDat() dat == null");
        }
        _currentDat = dat;
    }
    /**
     * The site segment depends only on whether cHost contains "bbspink"; the page index comes from
     * nextInt(5), so it is 0 to 4, drawn anew on each call.
     */
    public String getSendenUrl()
    {
        String site = "2ch";
        String place = "douton";
        if (cHost.contains("bbspink"))
        	site = "bbspink";
        
        Random rand = new Random();
        int ran = rand.nextInt(5);
        return "http://clean.ula.cc/_senden/" + site + "/" + place + "/acme" + ran + ".html";
    }
    
    public String getF60Data()
    {
        return _f60_html;
    }
    /**
     * Builds the info page HTML from kuma5, the location and distance fields, the version, the
     * Android ID and the five time fields, then stores it for getF60Data. It reads the ID through
     * getMainActivity, so Init must have run. Calendar.MONTH is zero-based, hence the +1, and
     * minutes and seconds are not padded, so 9:05:03 prints as 9:5:3.
     */
    public void makeF60Data(){
    	String html = "";
    	html += "<html><body bgcolor=\"steelblue\">";
    	html += kuma5;
    	html += "<br><br>";
        html += " 北緯 " + latitude + " <br>";
        html += " 東経 " + longitude + " <br>";
        html += " 高度 " + altitude + " <br>";
        html += " すすきのから <font color=red>" + _dis_susuki + "</font> km<br>";
        html += " 道頓堀から " + _dis_douton + " km<br>";
        html += " 中州から " + _dis_nakasu + " km<br>";
        html += "<br><br>";
        
        html += "versionCode = " + versionCode + "<br>";
        html += "versionName = " + versionName + "<br>";
        
        
        String androidId = "ANDROID_ID:" + Settings.Secure.getString(getMainActivity().getContentResolver(), Settings.Secure.ANDROID_ID) + "<br>"; 
        html += androidId;
        
        Calendar cal = Calendar.getInstance();
        html += "<br><br>";
        String tmp = "";
        
        cal.setTimeInMillis(time1);
        tmp = "インストール: "+cal.get(Calendar.YEAR) + "/" + (cal.get(Calendar.MONTH) +1) + "/" +
        				cal.get(Calendar.DATE) + " " + cal.get(Calendar.HOUR_OF_DAY) + ":" + cal.get(Calendar.MINUTE) +
        				":" + cal.get(Calendar.SECOND)+ "<br>";
        html += tmp;
        
        cal.setTimeInMillis(time2);
        tmp = "最終設定変更: "+cal.get(Calendar.YEAR) + "/" + (cal.get(Calendar.MONTH) +1) + "/" +
        				cal.get(Calendar.DATE) + " " + cal.get(Calendar.HOUR_OF_DAY) + ":" + cal.get(Calendar.MINUTE) +
        				":" + cal.get(Calendar.SECOND)+ "<br>";
        html += tmp;
        
        cal.setTimeInMillis(time3);
        tmp = "最新場所取得: "+cal.get(Calendar.YEAR) + "/" + (cal.get(Calendar.MONTH) +1) + "/" +
        				cal.get(Calendar.DATE) + " " + cal.get(Calendar.HOUR_OF_DAY) + ":" + cal.get(Calendar.MINUTE) +
        				":" + cal.get(Calendar.SECOND)+ "<br>";
        html += tmp;
        
        cal.setTimeInMillis(time4);
        tmp = "時刻4: "+cal.get(Calendar.YEAR) + "/" + (cal.get(Calendar.MONTH) +1) + "/" +
        				cal.get(Calendar.DATE) + " " + cal.get(Calendar.HOUR_OF_DAY) + ":" + cal.get(Calendar.MINUTE) +
        				":" + cal.get(Calendar.SECOND)+ "<br>";
        html += tmp;
        
        cal.setTimeInMillis(time5);
        tmp = "時刻5: "+cal.get(Calendar.YEAR) + "/" + (cal.get(Calendar.MONTH) +1) + "/" +
        				cal.get(Calendar.DATE) + " " + cal.get(Calendar.HOUR_OF_DAY) + ":" + cal.get(Calendar.MINUTE) +
        				":" + cal.get(Calendar.SECOND)+ "<br>";
        html += tmp;
        
        
        html += "\n<br><br>abc<br><br>\n";
        
    	html += "<hr>\n";
		html += "acme 通信社\n";
        html += "</body></html>";
        
        _f60_html = html;
    }
    
    
    /**
     * 2点間の距離を求める
     * @param lat1 緯度1
     * @param lng1 経度1
     * @param lat2 緯度2
     * @param lng2 経度2
     * @param precision 精度
     * @return 距離 (km)
     */
    public static float getDistance(double lat1, double lng1, double lat2, double lng2, int precision) {
        /* 地球の半径 */
        int R = 6371;

        /* 緯度経度をラジアンに変換 */
        double lat = Math.toRadians(lat2 - lat1);
        // Haversine: A is the squared half-chord between the points and C the central angle in
        // radians, so R times C gives kilometres on a sphere of radius 6371.
        double lng = Math.toRadians(lng2 - lng1);

        /* ２点間の距離を求めます（ハーバサイン公式） */
        double A = Math.sin(lat / 2) * Math.sin(lat / 2) +
                     Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) *
                     Math.sin(lng / 2) * Math.sin(lng / 2);
        double C = 2 * Math.atan2(Math.sqrt(A), Math.sqrt(1 - A));

        /* 精度の設定(10のprecision乗の精度) */
        double decimalNo = Math.pow(10, precision);

        /* 距離(L = R * C) */
        double distance = R * C;
        // Rounds to precision decimals: with precision 2, 12.3456 km becomes round(1234.56) =
        // 1235, then 12.35; the division by 1 leaves the value unchanged.
        return (float) (Math.round(decimalNo * distance / 1) / decimalNo);
    }
    
    /**
     * makePageDat leaves cResNo equal to cResLast, so right after a page build this returns false.
     */
    public boolean isMoreDat()
    {
        Log.d(TAG, "%% ● --- isMoreDat cResNo=" + cResNo + " cResLast=" + cResLast);
        
        if (cResNo < cResLast)
            return true;
        else
            return false;
    }
    /**
     * Sets the thread identity and resets both response counters; cPath keeps its value.
     */
    public void setCurrentDat(String host, String ita, String key)
    {
        cHost = host;
        cIta = ita;
        cKey = key;

        cResLast = 0;
        cResNo = 0;

    }
    
    /**
     * Searches storage rows 0 to 41 in order and returns the first board whose URL contains
     * ".2ch.net/" and the board name between slashes, so "news" matches ".../news/". An empty
     * string means no match, which is also the result before any menu is loaded.
     */
    public String getItaNameFromBrd(String brd)
    {
        for (int cate=0 ; cate < _cate_max ; cate ++)
        {
            for (int i=0 ; i < _itaNum[cate]; i ++)
            {
                if (_itaUrl[cate][i].contains(".2ch.net/") && _itaUrl[cate][i].contains("/"+brd+"/"  ) )
                {
                    return _itaName[cate][i];
                }
            }
        }
        return "";
    }
    
    /**
     * Same search as getItaNameFromBrd without the domain check, returning the URL; the first
     * board whose URL contains "/brd/" wins.
     */
    public String getUrlFromBrd(String brd)
    {
        Log.v(TAG, "%% getUrlFromBrd() brd = " + brd);
        for (int cate=0 ; cate < _cate_max ; cate ++)
        {
            for (int i=0 ; i < _itaNum[cate]; i ++)
            {
                if (_itaUrl[cate][i].contains("/"+brd+"/"  ) )
                {
                    return _itaUrl[cate][i];
                }
            }
        }
        return "";
    }
    /**
     * Exact name match over the same rows; the first hit wins, and "" means none.
     */
    public String findUrlFromItaName(String name)
    {
        for (int cate=0 ; cate < _cate_max ; cate ++)
        {
            for (int i=0 ; i < _itaNum[cate]; i ++)
            {
                if (_itaName[cate][i].equals(name))
                    return _itaUrl[cate][i];
            }
        }
        return "";
    }
    /**
     * Exact URL match; showSubjectF50 uses it for the board label, so a URL differing in any
     * character, such as a trailing slash, yields "".
     */
    public String getItaName(String url)
    {
        for (int cate=0 ; cate < _cate_max ; cate ++)
        {
            for (int i=0 ; i < _itaNum[cate]; i ++)
            {
                if (_itaUrl[cate][i].equals(url))
                    return _itaName[cate][i];
            }
        }
        return "";
    }

    /**
     * pos is a display row; the names come from Init, not from the menu.
     */
    public String getCateTitle(int pos)
    {
        return _cate_name[pos];
    }
    /**
     * Maps the display row through _cate_idx before reading the count, so the result follows
     * whatever storage row setPageBbsMenu assigned.
     */
    public int getItaNum(int pos)
    {
        return _itaNum[_cate_idx[pos]];
    }
    
    /**
     * Takes a display row and a board index within it, and goes through _cate_idx like getItaNum;
     * getItaUrl below does the same.
     */
    public String getItaName(int pos1, int pos2)
    {
        return _itaName[_cate_idx[pos1]][pos2];
    }
    
    public String getItaUrl(int pos1, int pos2)
    {
        return _itaUrl[_cate_idx[pos1]][pos2];
    }
    /**
     * Returns the display row whose name equals name, or -1; it reads _cate_name[0..41], which
     * Init fills.
     */
    private int findIdx(String name){
        for (int i = 0 ; i < _cate_max ; i ++ )
        {
            if (_cate_name[i].equals(name))
                return i;
            
        }
        return -1;
    }
    
    
    
    
    
    /**
     * Moves to the response before the first one shown: with cResStart 51, cResNo becomes 50.
     * Nothing happens when the page already starts at 1.
     */
    public void goPrev()
    {
        Log.d(TAG, "Souko%% ● --- goPrev cResNo=" + cResNo + " cResStart=" + cResStart);
        if (cResStart > 1)
        {
            cResNo = cResStart - 1;
            if (cResNo < 0)
                cResNo = 0;
            makePageDat( "",  cHost, cPath, false, 4, false);
        }
    }

    /**
     * Moves one past the last shown response, capped at cResLast: with cResEnd 50 and cResLast 40,
     * cResNo becomes 40.
     */
    public void goNext()
    {
        Log.d(TAG, "Souko%% ● --- goNext cResLast=" + cResLast + " cResStart=" + cResStart);
        cResNo = cResEnd +1;
        if (cResNo > cResLast)
            cResNo = cResLast;
        makePageDat( "",  cHost, cPath, true, 4, false);
    }

    /**
     * Builds from downloaded text with next true and target page 4.
     */
    public void goTop(  String result, String host, String path )
    {
        cResNo = 0;
        makePageDat( result,  host, path, true, 4, true);
    }
    /**
     * Records host and path as current before resetting the position.
     */
    public void goTop( String host, String path )
    {
        cHost = host;
        cPath = path;
        cResNo = 0;
        makePageDat( "",  cHost, cPath, false, 4, false);
    }

    public void goBottom()
    {
        cResNo = cResLast;
        makePageDat( "",  cHost, cPath, false, 4, false);
    }
    
    /**
     * Asks the activity to download the whole current thread into its cache file; nothing happens
     * when no thread is current.
     */
    public void getAllDat()
    {
        if (_currentDat != null)
        {
            String host = _currentDat.getHost();
            String path = _currentDat.getPath();
            String file = _currentDat.getCacheFile();
            _activity.getWeb("dat 取得中", "全データ圧縮形式で取得中ざます\n\n" + _currentDat.getSubject(), host, path, "400", file, "all");
        }
    }
    /**
     * Same as getAllDat but with the "moreDat" tag and "more" mode.
     */
    public void getMoreDat()
    {
        if (_currentDat != null)
        {
            String host = _currentDat.getHost();
            String path = _currentDat.getPath();
            String file = _currentDat.getCacheFile();
            
             _activity.getWeb("新着取得中ざます",
                    _currentDat.getSubject(), host, path,
                    "moreDat", file, "more");

        }
    }
    /**
     * Appends each line as a new response numbered after cResLast, all marked complete: with
     * cResLast 100 and three lines they become 101 to 103, and cResLast becomes 103. The row count
     * taken before appending becomes the scroll target and the saved read position, but only when
     * it is above 0. It needs _adapter50 to exist, and it clears the thread busy flag at the end.
     */
    public void makePageMoreDat( String resultorg, String host, String path, boolean next, int page)
    {
        Log.w(TAG, "%% ● makePageMoreDat() host=" + host + " path=" + path);
        int pos = -1;
        
        if(_lvF50 != null) {
            pos = _lvF50.getCount();
            Log.w(TAG, "%% ● makePageMoreDat() _lvF50.getCount()="+pos);
        }
        int ii = cResLast ;
        String[] lines = resultorg.split("\n");
        for (String line : lines)
        {
            ii++;
            _adapter50.addRes(ii, line, true);
        }
        cResLast = ii;
        
        _adapter50.notifyDataSetChanged();

        if(pos > 0) {
            _lvF50.setSelection(pos);
            saveF50Kokomade(pos);
        }
        
        _MooreDatAdded = true;
        endDatLoad(_activity);
    }
    /**
     * Rebuilds the response list from a downloaded thread, one line per response numbered from 1.
     * Null or empty input, or a missing adapter, returns before anything is cleared. After the
     * rows are added it updates the counters, switches to page unless this is the first build
     * after Init, shows the title, scrolls to the saved read position and starts the background
     * continuation.
     */
    public void makePageDat( String result, String host, String path, boolean next, int page, boolean newTime )
    {
        Long stratTime=System.currentTimeMillis();  
        if (host == null) return;
        if (path == null) return;
        
        if (result == null) return;
        if(result.length() < 1) {
            return ;
        }
        if(_adapter50 == null) {
            return ;
        }
        _adapter50.Clear();
        cResNo = 0;
        // A different host or path also resets cResLast.
        if (!host.equals(cHost) || !path.equals(cPath)) {
            cHost = host;
            cPath = path;
            cResLast = 0;
            cResNo = 0;
        }

        if (cResNo < 0) cResNo = 0;
        String subject = "subject";
        if (cResNo > 999) {
            cResNo = 999 -1;
        }
        int ii = 0;
        int start = cResNo;
        if (!next) {
            start = cResNo - PAGE;
            if ( start < 1 ) start = 1;
        }
        int i = start + PAGE;

        // Starts above any response number so the loop's minimum works; the first line lowers it
        // to 1.
        cResStart = 3000; // 表示した最初の番号
        String[] lines = result.split("\n");
        Ch2Dat dat = null;
        int kokomade = 0;
        for(String line : lines)
        {
            ii++;
            // The first line carries the thread title and also registers the thread in the history
            // list. That needs datRireki, which makeRireki creates from Init. The saved read
            // position comes from that entry, read from the database first.
            if (ii == 1) {
                subject = getSubject(line);
                if (_currentDat != null && _currentDat.getSubject().length() < 1) _currentDat.setSubject(subject);
                dat = datRireki.AddDatOchi(subject, host, path);
                if (dat != null) {
                    dat.synchronizeDB();
                    kokomade = dat.getKokomadeNo();
                }
            }


            boolean complete = false; // バックグランドキャッシュ用

            // With no saved position (0), responses 1 to 19 are complete.
            if (kokomade - COMPLETE < ii && ii < kokomade + COMPLETE) {
                complete = true;
            }
            _adapter50.addRes(ii, line, complete);
            cResNo = ii;
            if (ii < cResStart)
                cResStart = ii;
            if (ii > cResEnd)
                cResEnd = ii;
        }

        // cResLast ends as the line count; cResEnd keeps the larger of its old value and that
        // count, since nothing here lowers it.
        cResLast = ii;

        _subject = subject;

        _NeeewDatAdded = true;
        
        if ( !isInit ) // 初回以外は指定ページへ移動
        {
            if(page>0)
                _activity.setCurrentItem(page);
        }
        isInit = false;
        
        _adapter50.notifyDataSetChanged();



        showSubjectF50();

        if (_lvF50 != null) {
            // The saved read position is used directly as the row index to scroll to.
            _lvF50.setSelection(kokomade);
        }

        // dat comes from the first line. Database syncing and per-response work run on a worker
        // thread, which then clears isDatLoading, so the thread busy flag stays set until that
        // work ends.
        makePageDatSonogoX(dat, host, path);
        Long endTime = System.currentTimeMillis();

        Log.e(TAG, "%% makePageDat Time:"+(endTime -stratTime)+"ms");
    }
    /**
     * Runs makePageDatSonogo and then endDatLoad on a new thread, so the caller returns at once.
     */
    private void makePageDatSonogoX(final Ch2Dat dat, final String host, final String path) {
        Thread thread = new Thread(new Runnable(){
            @Override
            public void run(){
                makePageDatSonogo( dat, host, path );
                endDatLoad(_activity);
            }
        }) ;
        thread.start();

    }
    /**
     * Runs per-response processing for every row, marks quoted responses through check96, syncs
     * the thread with the database and stores cResLast as its cached response count, using a
     * helper it opens and closes itself.
     */
    public void makePageDatSonogo( Ch2Dat dat, String host, String path)
    {
        Long stratTime=System.currentTimeMillis();  
        List<Ch2Res> list = _adapter50.getDataList();
        for (Ch2Res res : list)
        {
            res.Ch2ResSonogo();
        }
        check96();
        dat.synchronizeDB();

        DatOkiniHelper helper = new DatOkiniHelper(_activity, this);
        helper.updateDatCacheResNo(dat, cResLast );
        helper.close();
        Long endTime = System.currentTimeMillis();  
        Log.e(TAG, "%% makePageDatContinue Time:"+(endTime -stratTime)+"ms");
    }

    public void setCurrentPage(int page)
    {
        _activity.setCurrentItem(page);
    }

    /**
     * 96さんcheck
     * 引用
     */
    private void check96() {
        // check96 on a response returns a 1-based response number. After conversion to an index,
        // any number from 1 to the list size marks that response with its own number: a return of
        // 5 calls set96(5) on the fifth row, while 0 or a number past the end is skipped.
        List<Ch2Res> list = _adapter50.getDataList();
        if (list != null) {
            int num = list.size();

            for (Ch2Res res : list)
            {
                int no = res.check96();
                no --;
                if (no >= 0 && num > no) {
                    Ch2Res gro = list.get(no);
                    gro.set96(no+1);
                }
            }
        }
    }
    
    /**
     * Saves the first visible row as the read position; it only logs when no list view is bound.
     */
    public void saveF50Kokomade()
    {
        ListView lv = _lvF50;
        if (lv == null) {
            Log.w(TAG, "%% saveF50Kokomade() _lvF50 == null");
        } else {
            int pos = lv.getFirstVisiblePosition();
            saveF50Kokomade(pos);
        }
    }
    /**
     * Stores pos for the current thread through a short-lived helper; with no current thread it
     * only logs.
     */
    public void saveF50Kokomade(int pos)
    {
        Ch2Dat mae = getCurrentDat();
        if (mae != null)
        {
            DatOkiniHelper helper = new DatOkiniHelper(_activity, this);
            helper.updateDatKokomade(mae, pos);
            helper.close();

        }
        else
        {
            Log.e(TAG, "%% saveF50Kokomade() mae.getSubject() = なし");
        }
       
    }


    public String getSubject( String dat)
    {
        // The greedy groups make the capture the text after the last "<>", given at least three:
        // "a<>b<>c<>d<>Title" yields "Title".
        String sub = Ch2Dat.extractMatchString("<>.+<>.+<>(.+)$", dat);

        // The value "are" keeps the previous subject. Any other value, with &quot; turned back
        // into a quote, also becomes the new _subject.
        if (sub.equals("are")) {
            sub = _subject;
        } else {
            sub = sub.replaceAll("&quot;" ,"\"");
            _subject = sub;
        }
        return sub;
    }
    
    /**
     * The single null check on datRireki guards all four lists, so they are created together and
     * only once.
     */
    private void makeRireki()
    {
        if (datRireki == null) // 起動時読み込み
        {
            Log.d(TAG, "%% datRireki == null だ");
            datRireki = new Ch2DatOkini(_activity, this);
            itaRireki = new Ch2ItaOkini(_activity, this);
            datOkini = new Ch2DatOkini(_activity, this);
            itaOkini = new Ch2ItaOkini(_activity, this);
        }
    }
    /**
     * Removes the row at position from the thread list of the current mode; with any other
     * f20_mode value nothing is removed.
     */
    public void DeleteDatOkini(int position, Ch2Dat dat)
    {
        
        Log.v(TAG, "%% DeleteDatOkini()  position = " + position );
        if(f20_mode == F20_OKINI)
            datOkini.Delete(getF20adapter2(), position, dat);
        else if (f20_mode == F20_RIREKI)
            datRireki.Delete(getF20adapter2(), position, dat);
    }
    /**
     * Same for boards, using the board adapter.
     */
    public void DeleteItaOkini(int position, Ch2Ita ita)
    {
        Log.v(TAG, "%% DeleteItaOkini()  position = " + position );
        if(f20_mode == F20_OKINI)
            itaOkini.Delete(getF20adapter1(), position, ita);
        else if(f20_mode == F20_RIREKI)
            itaRireki.Delete(getF20adapter1(), position, ita);
    }
    
    /**
     * Same lazy creation as in Init, for callers that reach it first.
     */
    public Kushiro getKushiro()
    {
        Log.e(TAG, "%% getKushiro()");
        if (_kushiro == null) {
            Log.e(TAG, "%% 釧路がカラだ");
            _kushiro = new Kushiro(_activity, this);
        }
        return _kushiro;
    }
    /**
     * Sets up the shared state for the given activity. Objects made by an earlier Init are kept,
     * except the two color objects, which are made anew on each call.
     */
    public void Init(MainActivity act)
    {
        Log.e(TAG, "%% Souko.Init() だ");
        isInit = true;
        _activity = act;

        _iroRes = new IroIro(_activity, "RES", -1, Color.BLACK);
        _iroResLink = new IroIro(_activity, "RESLINK", -1, Color.RED);

        if (_kushiro == null) {
            _kushiro = new Kushiro(_activity, this);
            Log.e(TAG, "%% Kushiro 作っただ");
        }
        if (_ng == null) {
            _ng = new NG(_activity);
            Log.e(TAG, "%% NG 作っただ");
        }
        if (_ngWord == null) {
            _ngWord = new NGWord(_activity);
            Log.e(TAG, "%% NGWord 作っただ");
        }

        // Each maker returns early when its adapter already exists, so a second Init reuses the
        // first adapters.
        makeF10adapter(_activity);
        makeF20adapter1(_activity);
        makeF20adapter2(_activity);
        makeF30adapter1(_activity);
        makeF30adapter2(_activity);
        makeF40adapter(_activity);
        makeF50adapter(_activity);
        makeF60adapter(_activity);
        makeF70adapter(_activity);
        
        // Seeds the favorites tables on an empty database, then creates the history and favorites
        // lists.
        setNewOkini();
        makeRireki();
        /////////////////////////////////////////////////////////////////////////
        String guide = "";
        guide += "初めての場合は右上の更新ボタンを押すのじゃ<br><br>";
        guide += "２ちゃんねるに接続して板の一覧を取ってくるからな<br><br>";
        
        // Holds 60 names, but the loop below uses indices 0 to 41 only, so "AA" is the last
        // display row.
        String[] name = {"避難所","ニュース","世界情勢","地震","実況ch","雑談系２","スマホ","ネットゲーム","ゲーム",
                "携帯型ゲーム","家電製品","音楽","社会","会社・職業","裏社会","文化","学問・理系",
                "学問・文系","政治経済","食文化","生活","ネタ雑談","カテゴリ雑談","馴れ合い", "受験・学校",
                "趣味","スポーツ一般","球技","格闘技","旅行・外出","テレビ等","芸能","ギャンブル","漫画・小説等",
                "心と身体","ＰＣ等","ネット関係","be","BBSPINK","おすすめ","案内","AA","運営","当たり!!",
                "44","45","46","47","48","49","50","51","52","53","54"
                ,"55","56","57","58","59"};
                
   
        // Fills the names only on the first Init, mapping each display row to the same storage row
        // and giving every category the guide text until a menu arrives.
        if (_cate_name[0] == null) {
            Log.d(TAG, "%% _cate_name[0] == null だ");
            
            for (int i = 0 ; i < _cate_max ; i ++ ) {
                _cate_idx[i] = i;
                _cate_name[i] = name[i];
                _cate[i] = guide;
                _pos2[i] = 0;
            }
        }

        
        ///////////////////////////////////////////////////////////////////////
    }
    /**
     * Seeds five favorite boards and one favorite thread, but only when the board favorites table
     * is empty; the helper is closed on both paths. One Ch2Ita object is reset before each AddIta
     * call.
     */
    private void setNewOkini() {
        
        DatOkiniHelper helper = new DatOkiniHelper(_activity, this);

        if (getRecordCount(helper) > 0) {
            
            helper.close();
            return;
        }
        Ch2Ita ita = new Ch2Ita(_activity, this);
        ita.setCh2Ita("緊急自然災害", "http://uni.2ch.net/lifeline/");
        helper.AddIta(Ch2Dat.OKINI_ADD, ita, true);
        ita.setCh2Ita("iPhone", "http://anago.2ch.net/iPhone/");
        helper.AddIta(Ch2Dat.OKINI_ADD, ita, true);
        ita.setCh2Ita("交通情報", "http://ikura.2ch.net/trafficinfo/");
        helper.AddIta(Ch2Dat.OKINI_ADD, ita, true);
        ita.setCh2Ita("スマホアプリ", "http://anago.2ch.net/applism/");
        helper.AddIta(Ch2Dat.OKINI_ADD, ita, true);
        ita.setCh2Ita("Android", "http://anago.2ch.net/android/");
        helper.AddIta(Ch2Dat.OKINI_ADD, ita, true);
        
        helper.AddDat(Ch2Dat.OKINI_ADD, "【２ちゃんねる専ブラ】 2chA1fox　募集中", "http://anago.2ch.net/test/read.cgi/applism/1390309154/", 0, false);

        helper.close();
    }
    /**
     * count(*) yields one row, so moving to the last row reaches it; a null helper or database
     * counts as 0.
     */
    private long getRecordCount(DatOkiniHelper helper) 
    {
        if (helper == null) {
            Log.e(TAG, "%% - getRecordCount() _Helper == null");
            return 0;
        }
        SQLiteDatabase db = helper.getReadableDatabase();
        if (db == null) {
            Log.e(TAG, "%% - DeleteAll() db == null");
            return 0;
        }
        String sql = "select count(*) from " + DatOkiniHelper.TBL_ITA_OKINI;
        Cursor c = db.rawQuery(sql, null);
        c.moveToLast();
        long count = c.getLong(0);
        c.close();

        return count;
    }

    /**
     * Loads the filters and preferences. Each field gets a default first, so a key missing from
     * the preferences keeps it. When no board is current, the newest board in the database is
     * opened through the activity, so Init must come first.
     */
    public void Load() {
        Log.d(TAG, "%% Souko.Load() だ");
        NG.Load();
        NGWord.Load();
        
        //////////////////////////////////////
        // Tab5 設定
        kuma1 = "ABC-XYZ";
        kuma2 = "履歴・お気に入りのページ";
        kuma3 = "板一覧";
        kuma4 = "吉備団子";
        kuma5 = "じんぎすかん";
        m1 = "mm1";
        m2 = "mm2";
        p1 = "pp1";
        p2 = "pp2";
        font = "M";
        startpage = 0;
        sendenNew = 1;

        // All five times take the same instant as their default, so a first run records it as the
        // install time.
        time5 = time4 = time3 = time2 = time1 = System.currentTimeMillis();

        
        cHost = "";
        cIta = "";
        cKey = "";
        
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        m1 =pref.getString("m1", m1);
        m2 =pref.getString("m2", m2);
        p1 =pref.getString("p1", p1);
        p2 =pref.getString("p2", p2);
        font =pref.getString("font", font);
        startpage =pref.getInt("startpage", startpage);
        sendenNew =pref.getInt("senden", sendenNew);
        time1 = pref.getLong("time1", time1); // インストール
        time2 = pref.getLong("time2", time2); // 最終設定変更
        time3 =pref.getLong("time3", time3);  // 最新の場所情報取得時刻
        time4 =pref.getLong("time4", time4);
        time5 =pref.getLong("time5", time5);

        cHost = pref.getString("cHost", cHost);
        cIta = pref.getString("cIta", cIta);
        cKey = pref.getString("cKey", cKey);
        _pos1 = pref.getInt("pos1", _pos1);

        // A null result leaves the board unset and only logs.
        if (_currentIta == null) {
            DatOkiniHelper helper = new DatOkiniHelper(_activity, this);
            Ch2Ita ita = helper.getNewestIta();
            helper.close();
            if (ita != null) {
                Log.d(TAG, "%% _currentIta 読み込みだ url=" + ita.getBrdUrl());
                _activity.setIta(ita, true);
            } else {
            Log.d(TAG, "%% _currentIta ita==null ");
            }
        }
        ///////////////////////////////////////////////////////////////////////
	
    }
    /**
     * Writes the filters, colors and preferences; commit writes synchronously, and the color
     * objects exist only after Init.
     */
    public void Save() {
        NGWord.Save();
        NG.Save();
        
        _iroRes.Save();
        _iroResLink.Save();
        
	    SharedPreferences pref =
	    PreferenceManager.getDefaultSharedPreferences(this);
	    SharedPreferences.Editor prefEditor = pref.edit();
	    prefEditor.putString("m1", m1);
	    prefEditor.putString("m2", m2);
	    prefEditor.putString("p1", p1);
	    prefEditor.putString("p2", p2);
	    prefEditor.putString("font", font);
	    prefEditor.putInt("startpage", startpage);
	    prefEditor.putLong("time1", time1); // インストール
	    prefEditor.putLong("time2", time2); // 最終設定変更
	    prefEditor.putLong("time3", time3); // 最新の場所
	    prefEditor.putLong("time4", time4);
	    prefEditor.putLong("time5", time5);

        prefEditor.putString("cHost", cHost);
        prefEditor.putString("cIta", cIta);
        prefEditor.putString("cKey", cKey);
        prefEditor.putInt("pos1", _pos1);
        
	    prefEditor.commit();
	    update = 1;
    }



    /**
     * Removes the web view only when sendenNew is 0 and otherwise leaves the layout as it is; it
     * logs when the view or its container is missing.
     */
    public void sendenON( View v)
    {

        if(v == null) {
            Log.e(TAG, "%% v == null");
            return;
        }
        ViewGroup kaerulayout = (ViewGroup)v.findViewById(R.id.kaeru);
        if (kaerulayout != null) {
            if (sendenNew == 0) {
                WebView senden = (WebView) v.findViewById(R.id.senden);
                if (senden != null) {
                    kaerulayout.removeView(senden);
                }
            }
        } else {
            Log.e(TAG, "W1%% kaerulayout なかった");
        }

    }

    /**
     * Removes the web view whenever it is found, whatever sendenNew holds.
     */
    public void sendenOFF( View v)
    {
        if(v == null) {
            Log.e(TAG, "%% v == null");
            return;
        }
        ViewGroup kaerulayout = (ViewGroup)v.findViewById(R.id.kaeru);
        if (kaerulayout != null) {
            WebView senden = (WebView) v.findViewById(R.id.senden);
            if (senden != null) {
                kaerulayout.removeView(senden);
            }
        } else {
            Log.e(TAG, "W1%% kaerulayout なかった");
        }
    }
    
    /**
     * アイテムをクリックしてから一定時間なにもしない
     * （もう1回押しちゃえないように）
     *
     * @param act メッセージを出すアクティビティ
     * @return 取得中または間隔が短いなら true
     */
    public boolean busyTop10(MainActivity act) {

        // lastTime starts 30000 ms before construction, so the first request passes. Example: a
        // request accepted at t=0; at t=1500, while loading, the in-progress message shows; at
        // t=2500 the wait message shows; at t=3100 the request is accepted even if the loading
        // flag is still set. A refusal leaves lastTime unchanged.
        long now = System.currentTimeMillis(); 
        if (isTop10Loading && now - lastTime < EVENT_SAIKAI) {
            // いま取りにいってるの 2秒以内ならコメント出す
            act.Dengon("今取りに行ってるよ～");
        } else if(now - lastTime < EVENT_DELAY) {
            // もう１回タップされたときで 3秒以内ならコメント出す
            act.Dengon("3000 ms たってないぞ　ちょっとまて");
        } else {
            isTop10Loading = true;

            lastTime = now;
            return false;
        }
        return true;
    }
    /**
     * Shows a message and clears the top ten flag; makePageTop10news calls it at its end.
     */
    public void endTop10(MainActivity act)
    {
        act.Dengon("Top10のデータを取得した");
        isTop10Loading = false;
    }
    
    /**
     * News switches to live; every other mode, the two extra ones included, switches back to news.
     */
    public void reLoadTop10toggle(){
        switch(_mode_top10){
            case TOP10NEWS: _mode_top10 = TOP10LIVE;break;
            default: _mode_top10 = TOP10NEWS;break;
        }
        reLoadTop10(_mode_top10);
    }
    public void reLoadTop10(){
        reLoadTop10(_mode_top10);
    }
    /**
     * Does nothing when busyTop10 refuses. Otherwise it stores the mode and starts the download
     * for it; an unknown mode falls to the default branch, which resets the mode to news.
     */
    public void reLoadTop10(int mode){
        if (busyTop10(_activity)) {
        } else {
            
            _mode_top10 = mode;
	        switch(mode) {
	        case TOP10LIVE:
	            _activity.getWeb("Live Top10", "最新の情報を取得中ざんす",
	                "203.0.113.145", "/~ch2stats/top10live/ula.txt",
	                "top10news", "top10news.dat", "all");
	            break;
            case TOP10WAOW:
                _activity.getWeb("いろいろ Top10", "最新の情報を取得中ざんす",
                    "203.0.113.145", "/~ch2stats/top10regl/ula.txt",
                    "top10news", "top10live.dat", "all");
                break;
            case TOP10YURA:
                _activity.getWeb("地震速報", "最新の情報を取得中ざんす",
                        "headline.2ch.net", "/bbynamazu/ula.txt",
                        "top10news", "top10news.dat", "all");
                break;
            default:
                _mode_top10 = TOP10NEWS;
	            _activity.getWeb("News Top10", "最新の情報を取得中ざんす",
	                "203.0.113.145", "/~ch2stats/top10news/ula.txt",
	                "top10news", "top10news.dat", "all");
	            break;
	        }
            
        }
    }
    ///////////////////////////////////////////////////////////////////////////////
    /**
     * アイテムをクリックしてから一定時間なにもしない
     * （もう1回押しちゃえないように）
     *
     * @param act メッセージを出すアクティビティ
     * @return 取得中または間隔が短いなら true
     */
    public boolean busyItaLoad(MainActivity act) {

        // Same timing rules as busyTop10. A null act only suppresses the messages, and the
        // in-progress message reads _currentIta, so a board must be current when that branch runs.
        long now = System.currentTimeMillis(); 
        if (isItaLoading && now - lastTime < EVENT_SAIKAI) {
            // いま取りにいってるの 2秒以内ならコメント出す
            if (act != null) {
                String name = _currentIta.getSubject();
                act.Dengon("今取りに行ってるよ～ " + name + " 板");
            }
        } else if (now - lastTime < EVENT_DELAY) {
            // もう１回タップされたときで 3秒以内ならコメント出す
            if (act != null) {
                act.Dengon("3000 ms たってないぞ　ちょっとまて");
            }
        } else {
            // ok
            isItaLoading = true;

            lastTime = now;
            return false;
        }
        return true;
    }
    /**
     * Called by the setDataF40 background thread once the database updates finish.
     */
    public void endItaLoad(MainActivity act)
    {
        isItaLoading = false;
    }

    ///////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////
    public boolean busyDatLoad(MainActivity act) {

        // Same timing rules as busyTop10; act must not be null, because the messages are shown
        // without a check.
        long now = System.currentTimeMillis(); 
        if (isDatLoading && now - lastTime < EVENT_SAIKAI) {
            // いま取りにいってるの 2秒以内ならコメント出す
            act.Dengon("今取りに行ってるよ～ 板");

        } else if (now - lastTime < EVENT_DELAY) {
            // もう１回タップされたときで 3秒以内ならコメント出す
            act.Dengon("3000 ms たってないぞ　ちょっとまて");

        } else {
            // ok
            isDatLoading = true;

            lastTime = now;
            return false;
        }

        return true;
    }
    /**
     * Cleared by makePageMoreDat and by the makePageDat background thread.
     */
    public void endDatLoad(MainActivity act)
    {
        isDatLoading = false;
    }
    /**
     * Maps page index 0 to 6 to its bound list; page 1 gives the board list of the favorites tab,
     * and any other index gives null.
     */
    public ListView getCurrentListView(int page)
    {
        ListView lv = null;
            
        switch(page) {
        case 0: lv = _lvF10; break;
        case 1: lv = _lvF201; break;
        case 2: lv = _lvF301; break;
        case 3: lv = _lvF40; break;
        case 4: lv = _lvF50; break;
        case 5: lv = _lvF60; break;
        case 6: lv = _lvF70; break;
        }
        return lv;
    }
    /**
     * 【TabF50】  レス一覧
    *******************************************************************************************/
    public Ch2ResAdapter getF50adapter() {
        return _adapter50;
    }
            
    public Ch2DatAdapter getF40adapter() {
        return _adapter40;
    }

    /**
     * Creates the response adapter once; returns null when act is null, without creating it.
     */
    public Ch2ResAdapter makeF50adapter(MainActivity act) {
        Ch2ResAdapter mAdapter = null;
        Log.e(TAG, "%% ● makeF50adapter() _adapter50 1");

        if (act != null ) {
            Log.e(TAG, "%% ● makeF50adapter() _adapter50 2");
            if ( _adapter50 == null ) {
                Log.e(TAG, "%% ● makeF50adapter() _adapter50 == null");
                _adapter50 = new Ch2ResAdapter(act, this, R.layout.f54list1, null);
            }
                  
            mAdapter = _adapter50;
        }

        return mAdapter;

    }
    /**
     * Only the first view is kept; the other two are ignored.
     */
    public void setF50infoBar(TextView tv1, TextView tv2, TextView tv3) {
        _tvF50B1 = tv1;
    }
    /**
     * Does nothing until a title view is bound. With a current thread, the title is _subject with
     * <br> turned into line breaks, and the label is the board name found from the thread's board
     * URL, falling back to the current board's subject when that lookup is empty. Without a
     * thread, both keep their placeholder texts.
     */
    public void showSubjectF50(){
        if (_tvF50 != null) {
            String s = "今取りに行ってるところだす";
            String n = "板名";
            
            if (_currentDat != null) {
                s = _subject.replaceAll("<br>" ,"\n");
                n = "" + getItaName(_currentDat.getBrdUrl());
            }
            _tvF50.setText(s);
            UIAnimation.startAlpha(_tvF50, 0.0F,1500, 1000, null);
            
            _activity.setA1Title(4, 10.0F, ColorStateList.valueOf(Color.BLACK), s);

            if(n.length() < 1 && _currentIta != null)
                n = _currentIta.getSubject();
            
            if (_tvF50B1 != null)
                _tvF50B1.setText(n);
        }  
    }
    /**
     * 0 when no adapter exists.
     */
    public int getF50pos(){
        int pos = 0;
        if (_adapter50 == null) {
            pos = 0;
        } else {
            pos = _adapter50.getCurrentPos();
        }
        return pos;
    }
    /**
     * Binds the existing adapter, so makeF50adapter must have run; any null argument leaves the
     * binding unchanged and returns null.
     */
    public Ch2ResAdapter setF50adapter(Activity act, ListView lv, TextView tv) {
    	Ch2ResAdapter mAdapter = null;
        if((act != null) && (lv != null) && (tv != null)) {
            _tvF50 = tv;
            _lvF50 = lv;
            lv.setAdapter(_adapter50);
            _adapter50.setListView(lv);
            mAdapter = _adapter50;
        }
        return mAdapter;
    }

    ///////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////
    /**
     * 【TabF30】  カテゴリ・板一覧
     *******************************************************************************************/
    
    public void makeF30adapter1(Context context) {
        // Both list adapters are created once, and only when context is not null.
        if (context != null && _menuAdapter1 == null) { 
            _menuAdapter1 = new Ch2StringAdapter("F31", _activity, android.R.layout.simple_list_item_1, null);
        }
    }
    
    public void makeF30adapter2(Context context) {
        if (context != null && _menuAdapter2 == null) { 
            _menuAdapter2 = new Ch2StringAdapter("F32", _activity, android.R.layout.simple_list_item_1, null);
        }
    }
    
    /**
     * Fills the category names on the first bind, while the adapter is still empty.
     */
    public void setF30adapter1(Activity act, ListView lv){
        if((act != null) && (lv != null)) {
            if (_menuAdapter1.getCount() <= 0) {
                setF30data1();
            }
            _lvF301 = lv;
            lv.setAdapter(_menuAdapter1);
            _menuAdapter1.setBackgroundColor(Color.BLACK);
            _menuAdapter1.notifyDataSetChanged();
            
            lv.setBackgroundColor(Color.DKGRAY);
        }
    }
    /**
     * Adds the 42 display names through getCateTitle.
     */
    private void setF30data1()
    {
        int num1 = _cate_max;
        

        _menuAdapter1.Clear();
        for (int i = 0 ; i < num1 ; i ++) 
            _menuAdapter1.Add(getCateTitle(i));
        
    }
    
    /**
     * Refreshes the board list for the saved category row before binding.
     */
    public void setF30adapter2(Activity act, ListView lv){
        if((act != null) && (lv != null)) {
            setF30data2(_pos1);
        
            _lvF302 = lv;
            lv.setAdapter(_menuAdapter2);
        }
        
    }
    /**
     * pos is a display row; its boards come from the storage row found through getItaNum and
     * getItaName.
     */
    public void setF30data2(int pos) {
        int num2 = getItaNum(pos);
        
        _menuAdapter2.Clear();
        for (int i = 0 ; i < num2 ; i ++) {
            _menuAdapter2.Add(getItaName(pos, i));
        }
        _menuAdapter2.notifyDataSetChanged();
    }
    
    //////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////
    
    
    public void setPageBbsMenu(String result) {
        // Each line is split on tabs, and lines with fewer than two fields are skipped. A first
        // field starting with "c" is a category: its row becomes the next unused storage row, and
        // a known name (second field) also restarts the board count and claims that row. An
        // unknown name still moves boards to that row without restarting the count, and the next
        // known category reuses it. Any other line is a board, URL first and name second; boards
        // before the first category go to row 0.
        tab33 = result;
        tab33_new = true;
            
        // TabFormartでカテゴリ一覧を制作
        String[] bbsmenu = result.split("\n");
            
        int cate = 0;
        int pos = 0;
        int itaNum = 0;
        // A category that the menu does not hold shows row 41, the "なんにもない" row below, not
        // the row of another category.
        for (int i = 0; i < _cate_max; i ++) {
            _cate_idx[i] = _cate_max - 1;
        }
        
        for ( String s : bbsmenu)
        {
            String[] fields = s.split("\t");
            
            if (fields.length >= 2) {
                if (fields[0].startsWith("c")) { // カテゴリ
                    if (cate >= _cate_dobon) { // _cate_idx[]の数
                        break;
                    }
                    pos = cate;
                    String name = fields[1];
                    int idx = findIdx(name);
                    if (idx >= 0) {
                        itaNum = 0;
                        _cate_idx[idx] = pos;
                        _cate[pos] = name;
                        cate++;
                    }
                } else {    // 板
                    // Out-of-range boards are dropped while itaNum keeps counting; _itaNum holds
                    // the number of stored boards, so it stops at 100.
                    if (pos < _cate_max && itaNum < _ita_max) {
                        _itaName[pos][itaNum] = fields[1];
                        _itaUrl[pos][itaNum] = fields[0];
                        _itaNum[pos] = itaNum +1;
                    }
                    itaNum++;
                }
           } // if (fields.length >=2 )
        } // for ( string s : bbsmenu)
        _cate[41] = "なんにもない　なんにもない<br><br>\n";

        // Refreshes the board list of the selected category when its adapter exists.
        is33Loading = false;
        is33Exist = true;

        if(_menuAdapter2 == null) {
            Log.e(TAG, "%% _menuAdapter2 == null");

        }
        if( _menuAdapter2 != null ) {
            setF30data2(_pos1);
        }
    }
    
    /**
     * Shows a confirmation dialog in which only the OK button starts the download; SKIP and NG
     * only log. Nothing happens when act is null.
     */
    public void getBBSmenu(final Activity act)
    {
        if (act == null) {
            return;
        }

        Log.w(TAG, "%% ●getBBSmenu act=" + act.getTitle());

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(act);

        alertDialog.setIcon(R.drawable.ic_launcher);
        alertDialog.setTitle("STEP 1/2\n 2chの BBSMENU(板一覧) 取得中");
        alertDialog.setMessage("2chに接続して最新の BBSMENU(板一覧) を取りに行きます\n\nちょっと待っててネ");
        alertDialog.setPositiveButton("OK",
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        Log.d(TAG, "%% Positive which :" + which);
                        _activity.getWeb("2ch BBSmenu", "２ちゃんねるの板一覧(BBSmenu)を取得中だす。時間がかかるな",
                            BBS_MENU_HOST, BBS_MENU_PATH,
                            "bbsmenu", "bbsmenu.html", "");
                    }
                });
        alertDialog.setNeutralButton("SKIP",
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        Log.d(TAG, "%% Neutral which :" + which);
                    }
                });

        alertDialog.setNegativeButton("NG",
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        Log.d(TAG, "%% Negative which :" + which);
                    }
                });

        alertDialog.create(); 

        alertDialog.show();
        Log.d(TAG, "%% dialogは表示された");

    }
    public void setF30pos1(int pos1)
    {
        _pos1 = pos1;
    }
    /**
     * pos1 is a display row; each category keeps its own selected board row.
     */
    public void setF30pos2(int pos1, int pos2)
    {
        _pos2[pos1]= pos2;
    }
    public int getF30pos1()
    {
        return _pos1;
    }
    /**
     * Selected board row within the current category.
     */
    public int getF30pos2()
    {
        return _pos2[_pos1];
    }

    ///////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////
    /**
     * 【TabF10】  top10表示
     *******************************************************************************************/
    public void setF10pos(int pos)
    {
        _posF10 = pos;
    }
    public int getF10pos()
    {
        return _posF10;
    }
    public void makeF10adapter(Context context) {
        if (context != null && adapterF10 == null) { 
            adapterF10 = new Ch2DatAdapter(_activity, this, 0, R.layout.f42list1, null);
        }
    }
    public void setF10adapter(ListView lv, TextView tv){
        if((lv != null) && (tv != null)) {
            _lvF10 = lv;
            _tvF10 = tv;
            lv.setAdapter(adapterF10);
        }
    }
    /**
     * A null argument keeps the earlier view. The page 0 title gets only the mode text, while the
     * view also gets the app name and version.
     */
    public void setF10Title(TextView tv)
    {
        if ( tv != null) {
            _tvF10 = tv;
        }
        if (_tvF10 != null){
        	
            String openning = "";

            if (_mode_top10 == TOP10NEWS) openning += "ニュース Top10 Now";
            if (_mode_top10 == TOP10LIVE) openning += "実況 Top10 Now";
            if (_mode_top10 == TOP10WAOW) openning += "いろいろ Top10 Now";
            if (_mode_top10 == TOP10YURA) openning += "地震速報";
            _activity.setA1Title(0, 14.0F, ColorStateList.valueOf(Color.BLACK), openning);
            
            openning += "    " + getString(R.string.app_name) + " [ver " + versionName +"]";
            _tvF10.setText(openning);
        }
    }

    /**
     * Requires makeF10adapter to have run.
     */
    boolean isExistF10() {
        return adapterF10.getCount() > 0;
    }

    /**
     * Turns each line into a thread ranked by line order from 1, reading the database for each
     * one, then resets the scroll row and clears the top ten busy flag.
     */
    public void makePageTop10news(String result)
    {
        adapterF10.Clear();
        String[] lines = result.split("\n");
        int num1 = lines.length;
        DatOkiniHelper helper = new DatOkiniHelper(_activity, this);
        SQLiteDatabase db = helper.getReadableDatabase();
        if (db == null) {
            return;
        }
        
        for (int i = 0; i < num1; i ++) {
            Ch2Dat dat = new Ch2Dat(_activity, this);
            dat.setCh2DatTop10(db, i + 1, lines[i]);
            adapterF10.addItem(dat);
        }

        db.close();
        helper.close();
        adapterF10.notifyDataSetChanged();

        setF10Title(_tvF10);   

        if (_lvF10 != null) {
            setF10pos(0);
            _lvF10.setSelection(0);
        } else {
            Log.e(TAG, "%% ● makePageTop10news() _lvF10 == null");
        }
        
        
        endTop10(_activity);
    }

    ///////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////
    /**
     * 【TabF40】  スレ一覧
     *******************************************************************************************/
    public void setF40pos(int pos)
    {
        _posF40 = pos;
    }
    public int getF40pos()
    {
        return _posF40;
    }
    public void makeF40adapter(Context context) {
        if (context != null && _adapter40 == null) { 
            _adapter40 = new Ch2DatAdapter(_activity, this, 3, R.layout.f42list1, null);
        }
    }
            
    public void setF40adapter(ListView lv, TextView tv) {
        if((lv != null) && (tv != null)) {
            _lvF40 = lv;
            _tvF40 = tv;
            lv.setAdapter(_adapter40);
        }
    }
            
    public Ch2Dat getItemF40(int position) {
        return _adapter40.getItem(position);
    }
    /**
     * Fills the thread list from a board subject file and returns early without a current board,
     * with empty text or with no adapter. Lines past DATMAX are ignored, so 1000 lines give 800
     * candidate rows. A line without "<>" is skipped, but numbering follows line position, so gaps
     * can appear. Only the dbUpdate path starts the database work that clears the board busy flag.
     */
    public void setDataF40(boolean dbUpdate, String result, String host, String path)
    {
        Long stratTime=System.currentTimeMillis();
        if(_currentIta == null) {
            return;
        }
        if(result == null) return;
        if(result.length() < 1) return;
        
        String brd = _currentIta.getBrd();
        String[] sure = result.split("\n");
        int sureNum = sure.length;
        
        if(sureNum < 1) return;
        
        Log.w(TAG, "%% setDataF40() sureNum = " + sureNum, new Throwable());
        
        if(sureNum > DATMAX)
            sureNum = DATMAX;
        
        if(_adapter40 == null) {
            return;
        }
        _adapter40.Clear();
        for(int i = 0; i < sureNum; i ++) {
            // sure[i] = "1348562361.dat<>スレッドのタイトル (998)"
            String[] fields = sure[i].split("<>");
            if (fields.length >= 2) {
                Ch2Dat dat = new Ch2Dat(_activity, this);
                // fields[0] is the dat file name and fields[1] the title with its count.
                dat.setCh2DatSubjectTxt(i+1, fields[1], fields[0], host, brd);
                _adapter40.addItem(dat);
            }
        }
        

        // Counts skipped lines too, since it takes the capped line count rather than the number of
        // rows added.
        _datNum = sureNum;
        tab3_new = true;

        if (_lvF40 != null) {
            // Sorts with Ch2DatComparatorNo; the title view is expected to be bound together with
            // the list.
            sortF40No(_lvF40);
            setF40pos(0);
            _lvF40.setSelection(0);
            _tvF40.setText(_currentIta.getSubject());

        }
        if (dbUpdate) {
            setDataF40continueX();
        }
        Long endTime = System.currentTimeMillis();
        Log.e(TAG, "%% setDataF40 Time:"+(endTime -stratTime)+"ms");
    }
    /**
     * Runs the database updates and then endItaLoad on a new thread.
     */
    private void setDataF40continueX()
    {
        Thread thread = new Thread(new Runnable(){
            @Override
            public void run(){
                setDataF40continue();
                endItaLoad(_activity);
            }
        }) ;
        thread.start();

    }
    /**
     * A locked database closes the helper and stops before any row is updated.
     */
    private void setDataF40continue()
    {
        Long stratTime=System.currentTimeMillis();  
        if (_adapter40 == null) {
            return;
        }

        DatOkiniHelper helper = new DatOkiniHelper(_activity, this);
        SQLiteDatabase db;
        try
        {
            db = helper.getWritableDatabase();
            if (db == null) {
                return;
            }
        }
        catch(SQLiteDatabaseLockedException e)
        {
            Log.e(TAG, "%% ■ SQLiteDatabaseLockedException"+e.getMessage());
            helper.close();
            return;
        }
        int sureNum = _adapter40.getCount();
        for (int i = 0; i < sureNum; i ++)
        {
            Ch2Dat dat = _adapter40.getItem(i);
            if (dat != null) {
                dat.setCh2DatSubjectTxtUpdateDB(db);
            }
        }
        db.close();
        helper.close();
        Long endTime = System.currentTimeMillis();

        Log.e(TAG, "%% setDataF40continue Time:"+(endTime -stratTime)+"ms");
    }
    public void sortF40Ikioi(ListView lv) {

        Collections.sort(_adapter40.getDataList(),new Ch2DatComparatorIkioi());
        _adapter40.notifyDataSetChanged();
        
        if (lv != null){
            lv.setSelection(0);
        }
    }
            
    public void sortF40New(ListView lv) {
                
        Collections.sort(_adapter40.getDataList(),new Ch2DatComparatorKey());
        _adapter40.notifyDataSetChanged();
        if (lv != null) {
            lv.setSelection(0);
        }
    }
            
    public void sortF40No(ListView lv) {
                
        Collections.sort(_adapter40.getDataList(),new Ch2DatComparatorNo());
        _adapter40.notifyDataSetChanged();
        if (lv != null) {
            lv.setSelection(0);
            
        }
    }
    /**
     * Descending by speed: with speeds 3.0 and 12.5, the 12.5 thread sorts first; equal speeds
     * compare as 0.
     */
    private class Ch2DatComparatorIkioi implements Comparator<Object> {
        @Override
        public int compare(Object s, Object t) {
            float sf = ((Ch2Dat)s).getIkioiF();
            float tf = ((Ch2Dat)t).getIkioiF();
            return (tf-sf)>0?+1:(tf-sf)<0?-1:0; // 数字の大きい順
        }
    }
    /**
     * Used by sortF40New.
     */
    private class Ch2DatComparatorKey implements Comparator<Object> {
        @Override
        public int compare(Object s, Object t) {
            String sf = ((Ch2Dat)s).getKey();
            String tf = ((Ch2Dat)t).getKey();
                    
            // Keys starting with "924" go to the bottom. Other keys, and two "924" keys, compare as
            // strings in descending order, which equals numeric order for keys of the same length.
            if (tf.startsWith("924") && !sf.startsWith("924")) {
                return -1;
            } else if (sf.startsWith("924") && !tf.startsWith("924")) {
                return 1;
            }
            return (tf.compareTo(sf)); // 数字の大きい順
              }
          }
    /**
     * Order: keys not starting with "924" first, then favorites, then the larger cached response
     * count, then ascending list number.
     */
    private class Ch2DatComparatorNo implements Comparator<Object> {
        @Override
        public int compare(Object s, Object t) {
            Ch2Dat ss = (Ch2Dat)s;
            Ch2Dat tt = (Ch2Dat)t;
            
            String sf = ss.getKey();
            String tf = tt.getKey();

            // 924スレッドは下に回す (924 同士は下の順で比べる)
            if (tf.startsWith("924") && !sf.startsWith("924")) {
                return -1;
            } else if (sf.startsWith("924") && !tf.startsWith("924")) {
                return 1;
            }

            boolean so = ss.isOkini();
            boolean to = tt.isOkini();

            if (so && !to) {
                return -1; // おきには最上部
            } else if(!so && to) {
                return 1;
            } else {

                // A cached count of 50 sorts before 10; on equal counts, number 3 comes before 7.
                int sCacheResno = ss.getCacheResNoInt();
                int tCacheResno = tt.getCacheResNoInt();
                if (sCacheResno < tCacheResno) {
                    return 1;
                } else if (sCacheResno > tCacheResno) {
                    return -1; // キャッシュレス数が多い方が上位
                }
                int sfI = ss.getNoI();
                int tfI = tt.getNoI();
                return sfI - tfI; // 小 -> 大
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////
    /**
     * 【TabF60】 べっかんこ
     *******************************************************************************************/
    public void makeF60adapter(Context context) {
        // Created once, and only when context is not null.
        if (context != null && adapterF60 == null) { 
            adapterF60 = new Ch2DatAdapter(_activity, this, 5, R.layout.f42list1, null);
        }
    }
    /**
     * Only the list is required; a null text view is stored and later skipped by setF60textMoji.
     */
    public void setF60adapter(ListView lv, TextView et) {
        if((lv != null)) {
            _lvF60 = lv;
            _tvF60 = et;
            lv.setAdapter(adapterF60);
        }
        
    }
    /**
     * A null term keeps the previous one, so calling with null just refreshes the label.
     */
    public void setF60textMoji(String moji) {
        
        if(moji != null) {
            _kensakuMoji = moji;
        }
        if(_tvF60 != null) {
            
            if (_kensakuMoji.equals("?????")) {
                _tvF60.setText("タイトルバーの虫眼鏡アイコンをタップ!");
            } else {
                _tvF60.setText("「" + _kensakuMoji + "」で検索した結果だ");
            }
        }
    }

    public Ch2Dat getItemF60(int position) 
    {
        return adapterF60.getItem(position);
    }

    /**
     * Builds search results, one thread per line of at least 10 characters. Numbering follows line
     * position, so lines [long, "", long] give numbers 1 and 3. It returns without clearing when
     * the database cannot be opened.
     */
    public void makePageBekkanko(String result) {
        Log.v(TAG, "%% ● makePageBekkanko() length = "+ result.length());
        DatOkiniHelper helper = new DatOkiniHelper(_activity, this);
        SQLiteDatabase db = helper.getReadableDatabase();
        if (db == null) {
            return;
        }
        
        String[] lines =  result.split("\n");
        int num = lines.length;
        adapterF60.Clear();
        for( int i= 0; i < num ; i ++)
        {
            if (lines[i].length() < 10) {
                continue;
            } else {
                Ch2Dat dat = new Ch2Dat(_activity, this);
                dat.setCh2DatBekkanko(db, i+1, lines[i]);
                adapterF60.addItem(dat);
            }
        }
        db.close();
        helper.close();
        adapterF60.notifyDataSetChanged();
        
        if (_lvF60 != null) {
            _lvF60.setSelection(0);
        }
    }
    ///////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////
    /**
     * 【TabF70】 新語今日の言葉表示
     *******************************************************************************************/
    

    public void makeF70adapter(Context context) {
        if (context != null && _F70Adapter == null) { 
            _F70Adapter = new Ch2StringAdapter("F70", _activity, android.R.layout.simple_list_item_1, null);
        }
    }
    
    public void setF70adapter(Activity act, ListView lv){
        if((act != null) && (lv != null)) {
            if (_F70Adapter.getCount() <= 0) {
                setF30data1();
            }
            _lvF70 = lv;
            lv.setAdapter(_F70Adapter);
        }
    }
    public String getItemF70(int position) {
        return _F70Adapter.getItem(position);
    }
    /**
     * Keeps only lines containing a fixed link host and takes the text between the first ">" and
     * the last "</a", discarding captures that start with "<": "<a href=x>word</a>" yields "word".
     */
    public void makePageKotobaTop10(String result) {
        String[] lines = result.split("\n");
        
        _F70Adapter.Clear();
        for (String line : lines) {
            if (line.contains("rdsig.yahoo.co.jp")) {
                Pattern p = Pattern.compile(">(.+)</a");
                Matcher m = p.matcher( line );
                if( m.find() ) {
                    line = m.group(1);
                    if (!line.startsWith("<")) {
                        _F70Adapter.Add(line);
                    }
                }
            }
        }
        _F70Adapter.notifyDataSetChanged();
        
    }

    ///////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////
    /*******************************************************************************************
     * 【TabF20】  お気に入りもしくは履歴のいちらん表示
     *******************************************************************************************/
    public Ch2ItaAdapter getF20adapter1() {
        return _F20adapter1;
    }
    public Ch2DatAdapter getF20adapter2() {
        return _F20adapter2;
    }

    
    
    /**
     * Both favorites tab adapters are created once, and only when context is not null.
     */
    public void makeF20adapter1(Context context) {
        if (context != null && _F20adapter1 == null) { 
            _F20adapter1 = new Ch2ItaAdapter(_activity, this, android.R.layout.simple_list_item_1, null);
        }
    }
    public void makeF20adapter2(Context context) {
        if (context != null && _F20adapter2 == null) { 
            _F20adapter2 = new Ch2DatAdapter(_activity, this, 1, R.layout.f42list1, null);
        }
    }

    /**
     * Both setters store the shared title view, so the last call decides which view setF20title
     * writes.
     */
    public void setF20adapter1(Activity act, ListView lv, TextView tv){
        if((act != null) && (lv != null)) {
            _F20tv = tv;
            _lvF201 = lv;
            lv.setAdapter(_F20adapter1);

        }
    }
    public void setF20adapter2(Activity act, ListView lv, TextView tv){
        if((act != null) && (lv != null)) {
            _F20tv = tv;
            _lvF202 = lv;
            lv.setAdapter(_F20adapter2);
        }
    }
    public void setF20dataFirst(){
        if((_F20adapter1 != null) && (_F20adapter2 != null)) {
            setF20data();
        }
    }
    /**
     * Reloads both favorites tab lists from the database, newest first, up to 50 rows each.
     * Favorites mode keeps rows whose okiniF equals OKINI_ADD; history mode keeps all boards but
     * only threads whose pos4 is neither '0' nor '-1'. It needs both adapters, and a
     * SQLiteException is only logged, leaving that list as far as it got.
     */
    public void setF20data() {
        if((_F20adapter1 != null) && (_F20adapter2 != null)) {
            Log.w(TAG, "%% setF20data()");
            DatOkiniHelper helper = new DatOkiniHelper(_activity, this);
            SQLiteDatabase db;
            db = helper.getReadableDatabase();
            if (db == null) {
                helper.close();
                return;
            }
            /////////////////////////////////////////////////////// 板取得
            _F20adapter1.Clear();

            Cursor c1 = null;
            try {
                if (f20_mode == F20_OKINI) {
                    c1 = db.query(DatOkiniHelper.TBL_ITA_OKINI, new String[]{"type", "time", "subj", "url", "pos", "okiniF", "summary"}, 
                        "okiniF = ?", new String[]{Ch2Dat.OKINI_ADD}, null, null, "time desc", "50");
                } else {
                    c1 = db.query(DatOkiniHelper.TBL_ITA_OKINI, new String[]{"type", "time", "subj", "url", "pos4", "okiniF", "summary"}, 
                        null, null, null, null, "time desc", "50");
                }
        
                boolean isNext = c1.moveToFirst();
                while(isNext) {
                    String name = c1.getString(2);
                    String url = c1.getString(3);
                  // Column 2 is the name and column 3 the URL, by the order of the projection
                  // above.
                  _F20adapter1.Add(name, url);

                    isNext = c1.moveToNext();
                }
            } catch (SQLiteException e) {
                Log.e(TAG, "%% - SQLiteException = " + e.getMessage());
            } finally {
                if (c1 != null)
                    c1.close();
            }
            _F20adapter1.notifyDataSetChanged();

            /////////////////////////////////////////////// スレッド 取得
            _F20adapter2.Clear();
            Cursor c2 = null;
            try {
                if (f20_mode == F20_OKINI) {
                    c2 = db.query(DatOkiniHelper.TBL_DAT_OKINI, new String[]{"type", "time", "subj", "url", "pos", "okiniF", "summary", "pos3", "pos4", "pos5"}, 
                        "okiniF = ?", new String[]{Ch2Dat.OKINI_ADD}, null, null, "time desc", "50");
                } else {
                    c2 = db.query(DatOkiniHelper.TBL_DAT_OKINI, new String[]{"type", "time", "subj", "url", "pos", "okiniF", "summary", "pos3", "pos4", "pos5"}, 
                        "pos4 != '0' AND pos4 != '-1'", null, null, null, "time desc", "50");
                }
                boolean isNext = c2.moveToFirst();
                // Rank shown for each thread, counting from 1 in query order.
                int pos = 1; // 順位
                while(isNext) {
                    Ch2Dat dat = new Ch2Dat(_activity, this);
                    dat.setCh2Dat(pos, c2.getString(6), c2.getString(2), c2.getString(3));
                    if(c2.getString(5)!=null)
                    {
                        if (Ch2Dat.OKINI_ADD.equals(c2.getString(5))) {
                            dat.setOkiniNoDB(true);
                        }
                    }
                    // pos3, pos4 and pos5 (columns 7 to 9) are stored as text and parsed into the
                    // read position, the cached response count and the new response count.
                    if(c2.getString(7) != null)
                        dat.setKokomadeNo(Integer.parseInt(c2.getString(7)));
                    if(c2.getString(8) != null)
                        dat.setCacheResNo(Integer.parseInt(c2.getString(8)));
                    if(c2.getString(9) != null)
                        dat.setNewResNum(Integer.parseInt(c2.getString(9)));

                    dat.setItaNameToSummary();
                    _F20adapter2.addItem(dat);
            
                    isNext = c2.moveToNext();
                    pos ++;
                }
            } catch (SQLiteException e) {
                Log.e(TAG, "%% - SQLiteException = " + e.getMessage());
            } finally {
                if (c2 != null)
                    c2.close();
            }
            _F20adapter2.notifyDataSetChanged();

            db.close();
            helper.close();
            // Clears the freshness flag set by okiniToggle or startPatrol.
            okini_new = false;
        }   
    }
    /**
     * Flips the mode, marks the lists fresh, then reloads the data and the title.
     */
    public void okiniToggle() {
        if(f20_mode == F20_OKINI) {
            f20_mode = F20_RIREKI;
            okini_new = true;
        } else {
            okini_new = true;
            f20_mode = F20_OKINI;
        }
        setF20data();
        setF20title();
    }
    

    public void setF20title() {
        Log.w(TAG, "%% setF20title() _F20tv = "+ _F20tv);
        
        if (_F20tv != null){
            String openning = "";

            if (f20_mode == F20_RIREKI)openning += "これが私の履歴だ　　　　　お気に入りを見る";
            if (f20_mode == F20_OKINI)openning += "これが私のお気に入りだ　　　　　閲覧履歴を見る";
            _F20tv.setText(openning);

        }
    }

    public boolean isPostMode()
    {
        return _postMode;
    }

    /**
     * A null layout keeps the earlier one, so after a first call that supplied both, the mode can
     * change with nulls; the two layouts are shown one at a time.
     */
    public void setPostMode(boolean mode, LinearLayout ll1, LinearLayout ll2)
    {
        Log.w(TAG, "%% setPostMode() mode="+mode);
        _postMode = mode;
        if (ll1 != null) {
            _postLL1 = ll1;
        }
        if (ll2 != null) {
            _postLL2 = ll2;
        }

        if (_postLL1 != null && _postLL2 != null) {
            if (_postMode) {
                _postLL1.setVisibility(View.VISIBLE);
                _postLL2.setVisibility(View.INVISIBLE);
            } else {
                _postLL1.setVisibility(View.INVISIBLE);
                _postLL2.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Refreshes the thread list and top ten rows, and reloads the favorites tab from the database.
     */
    public void OkiniNotifyDataSetChanged() {
        Log.w(TAG, "%% ●●● OkiniNotifyDataSetChanged()");
        _adapter40.notifyDataSetChanged();
        adapterF10.notifyDataSetChanged();
        setF20data();
    }

    public void setF50PostTV(EditText tv) {
        _tvF50post = tv;
    }

    /**
     * Clears the text only when a post box has been given.
     */
    public void clearF50PostTV() {
        // 書き込みテキスト不要・削除
        if (_tvF50post != null) {
            _tvF50post.setText("");
        }
    }

    /**
     *
     * 現在のデータを返す
     *
     */
    public Ch2ResAdapter getAdapterGG()
    {
        return _adapter50;
    }

    /**
     * Unlike getCurrentDat, returns a null value without logging.
     */
    public Ch2Dat getDatGG()
    {
        return _currentDat;
    }

    public Ch2Res getResGG()
    {
        return _GG_res;
    }

    public int getPosGG()
    {
        return _GG_pos;
    }

    public void setDataGG(Ch2Res res, int pos)
    {
        _GG_res = res;
        _GG_pos = pos;
    }

    /**
     * Compares by URL; false when either side is null.
     */
    public boolean isSameDat(Ch2Dat dat) {
        if (dat == null || getCurrentDat() == null) {
            return false;
        }
        return getCurrentDat().getUrl().equals(dat.getUrl());
    }

    /**
     * URL のホスト部分 (一括巡回用)
     *   例：http://hayabusa3.2ch.net/news/ → hayabusa3.2ch.net
     */
    public String getHost(String url) {
        return Ch2Dat.extractMatchString("^https?://([^/]+)", url);
    }

    /**
     * 一括巡回の開始 (巡回スレッドから呼ばれる)。お気に入りの新着数が変わる。
     */
    public void startPatrol() {
        // Only marks the favorites list as changed; setF20data clears the mark.
        okini_new = true;
    }
}
