package com.welvoza.a1;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SearchRecentSuggestionsProvider;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.google.analytics.tracking.android.EasyTracker;
import com.welvoza.ch2.Ch2Dat;
import com.welvoza.ch2.Ch2Ita;
import com.welvoza.ch2.Ch2Res;
import com.welvoza.ch2.DatOkiniHelper;
import com.welvoza.d1.A1Memory;
import com.welvoza.d1.ActivityDB;
import com.welvoza.d1.SettingActivity;
import com.welvoza.g1.GazouActivity;
import com.welvoza.s1.A1Receiver;
import com.welvoza.s1.A1Service;
import com.welvoza.w1.AsyncCallback;
import com.welvoza.w1.Dengon;
import com.welvoza.w1.FileRead;
import com.welvoza.w1.HttpGet;
import com.welvoza.w1.PageStack;
import com.welvoza.w1.TitleText;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * メインのアクティビティ
 *   ページ 0..8 = fragment10, 29, 31, 40, 50, 60, 70, 80, 90 (ViewPager)
 *   通信は getWeb (HttpGet) で、結果はページの種類ごとに Souko へ渡す
 */
public class MainActivity extends ActionBarActivity implements SearchView.OnQueryTextListener {
    static final String TAG = "MainActivity";

    /** べっかんこ (キーワード検索) の問い合わせ先。キーワードは UTF-8 で PATH の後ろにつく */
    static final String BEKKANKO_HOST = "search.bekkanko.example";
    static final String BEKKANKO_PATH = "/find?q=";
    /** dat のキャッシュは HttpGet が読んだ文字コードで書く。Range の開始位置はそのバイト数 */
    static final String DAT_CHARSET = "Shift_JIS";
    static final String SUGGEST_AUTHORITY = "A1ProviderAuthority";

    private static final Class<?>[] PAGES = {
        fragment10.class, fragment29.class, fragment31.class, fragment40.class, fragment50.class,
        fragment60.class, fragment70.class, fragment80.class, fragment90.class };

    private Souko _souko = null;
    private ViewPager mViewPager = null;
    private PageStack _pageStack = null;
    private ProgressDialog _pd = null;
    private FileRead _fileRead = null;
    private A1Receiver _a1Receiver = null;
    private TitleText _titleView = null;

    // ページごとのタイトル。フラグメントから先に来るので、表示はそのページになったとき
    private final String[] _title = new String[PAGES.length];
    private final float[] _titleSize = new float[PAGES.length];
    private final ColorStateList[] _titleColor = new ColorStateList[PAGES.length];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _souko = (Souko) getApplication();
        A1Memory.Load(this);
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            Souko.versionName = info.versionName;
            Souko.versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "%% versionName なし");
        }
        _souko.Init(this);

        setContentView(R.layout.activity_main);
        _titleView = new TitleText(this);
        ActionBar bar = getSupportActionBar();
        bar.setDisplayShowTitleEnabled(false);
        bar.setDisplayShowCustomEnabled(true);
        bar.setCustomView(_titleView);

        _pd = new ProgressDialog(this);
        _fileRead = new FileRead(this, _souko);
        _pageStack = new PageStack();
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return Fragment.instantiate(MainActivity.this, PAGES[position].getName());
            }

            @Override
            public int getCount() {
                return PAGES.length;
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showTitle(position);
            }
        });

        // キャッシュの読み込みはネットより先に (AsyncTask は順番に動く)
        showCache();
        _souko.Load();
        _souko.makeF60Data();

        _a1Receiver = new A1Receiver();
        registerReceiver(_a1Receiver, new IntentFilter("A1_ACTION"));
        startService(new Intent(this, A1Service.class));

        mViewPager.setCurrentItem(_souko.startpage);
        showTitle(mViewPager.getCurrentItem());
    }

    /** 前回の板一覧と最後に読んだスレをキャッシュから出す */
    private void showCache() {
        String brd = Ch2Dat.extractMatchString("\\/([a-zA-Z0-9]+)\\/", Souko.BBS_MENU_PATH);
        if (isCached(Souko.BBS_MENU_HOST, brd, "bbsmenu1.html")) {
            _fileRead.read("UTF-8", "bbsmenu", "bbsmenu1.html", Souko.BBS_MENU_HOST, brd);
        }
        DatOkiniHelper helper = new DatOkiniHelper(this, _souko);
        Ch2Dat dat = helper.getNewestDat();
        helper.close();
        if (dat != null && isCached(dat.getHost(), dat.getBrd(), dat.getCacheFile())) {
            _souko.setCurrentDat(dat);
            _souko.setCurrentDat(dat.getHost(), dat.getBrd(), dat.getKey());
            _fileRead.read(DAT_CHARSET, "pageDat", dat.getCacheFile(), dat.getHost(), dat.getBrd());
        }
    }

    private boolean isCached(String host, String brd, String file) {
        return new File(A1Memory.makeFullDirName(this, host, brd), file).exists();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // お気に入りが変わったら (一括巡回のあとなど) 一覧を作り直す
        if (_souko.okini_new) {
            _souko.setF20data();
        }
    }

    @Override
    protected void onPause() {
        _souko.Save();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(_a1Receiver);
        _pd.dismiss();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // 書き込み中なら書き込みをやめる。それ以外は来たページへ戻る
        if (_souko.isPostMode()) {
            _souko.setPostMode(false, null, null);
            ActionBarShow();
            return;
        }
        int page = _pageStack.pop();
        if (page >= 0) {
            mViewPager.setCurrentItem(page);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(this);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_refresh) {
            _souko.getBBSmenu(this);
            return true;
        }
        if (item.getItemId() == R.id.action_settings) {
            startActivity(new Intent(this, SettingActivity.class));
            return true;
        }
        if (item.getItemId() == R.id.action_db) {
            startActivity(new Intent(this, ActivityDB.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        search(query);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    /** 検索候補から選んだとき */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            search(intent.getStringExtra(SearchManager.QUERY));
        }
    }

    private void search(String query) {
        new SearchRecentSuggestions(this, SUGGEST_AUTHORITY, SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES)
                .saveRecentQuery(query, null);
        findKeywordFromBekkanko(query);
    }

    public ProgressDialog getProgressDialog() {
        return _pd;
    }

    public void Dengon(String message) {
        Dengon.show2(R.id.dengon, mViewPager, message);
    }

    public void setCurrentItem(int page) {
        mViewPager.setCurrentItem(page);
    }

    public void setCurrentItemWithPush(int fromPage, int toPage) {
        _pageStack.push(fromPage);
        mViewPager.setCurrentItem(toPage);
    }

    public void setA1Title(int page, float textSize, ColorStateList color, String title) {
        _title[page] = title;
        _titleSize[page] = textSize;
        _titleColor[page] = color;
        if (mViewPager != null && mViewPager.getCurrentItem() == page) {
            showTitle(page);
        }
    }

    private void showTitle(int page) {
        if (_title[page] == null) {
            setA1Title(page, 18f, ColorStateList.valueOf(Color.BLACK), getString(R.string.app_name));
            return;
        }
        _titleView.setTextSize(_titleSize[page]);
        _titleView.setTextColor(_titleColor[page]);
        _titleView.setText(_title[page]);
    }

    public void ActionBarHide() {
        getSupportActionBar().hide();
    }

    public void ActionBarShow() {
        getSupportActionBar().show();
    }

    public void trackStart() {
        EasyTracker.getInstance(this).activityStart(this);
    }

    public void trackStop() {
        EasyTracker.getInstance(this).activityStop(this);
    }

    /**
     * 板を開く
     * @param newlyChosen true = 新しく選んだ (履歴に残し、キャッシュを先に出す) / false = 取り直すだけ
     */
    public void setIta(String name, String url, boolean newlyChosen) {
        Ch2Ita ita = new Ch2Ita(this, _souko);
        ita.setCh2Ita(name, url);
        setIta(ita, newlyChosen);
    }

    public void setIta(Ch2Ita ita, boolean newlyChosen) {
        _souko._currentIta = ita;
        String file = ita.getBrd() + ".html";
        if (newlyChosen) {
            DatOkiniHelper helper = new DatOkiniHelper(this, _souko);
            helper.AddIta(Ch2Dat.OKINI_KEEP, ita, Ch2Dat.NEW_TIME);
            helper.close();
            if (isCached(ita.getHost(), ita.getBrd(), file)) {
                _fileRead.read("UTF-8", "pageIta", file, ita.getHost(), ita.getBrd());
            }
        }
        setA1Title(3, 18f, ColorStateList.valueOf(Color.BLACK), ita.getSubject());
        getWeb("板のロード", ita.getSubject() + " 板", ita.getHost(), ita.getPath(), "pageIta", file, "all");
    }

    /**
     * スレを開く。キャッシュがあればそれを出して新着だけ取る
     * @param updateTime 履歴の時刻を更新するか (前後のスレへの移動では更新しない)
     */
    public void setDat(Ch2Dat dat, boolean b1, boolean updateTime) {
        _souko.setCurrentDat(dat);
        _souko.setCurrentDat(dat.getHost(), dat.getBrd(), dat.getKey());
        DatOkiniHelper helper = new DatOkiniHelper(this, _souko);
        helper.AddDat(Ch2Dat.OKINI_KEEP, dat.getSubject(), dat.getUrl(), dat.getNoI(), updateTime);
        helper.close();
        if (isCached(dat.getHost(), dat.getBrd(), dat.getCacheFile())) {
            _fileRead.read(DAT_CHARSET, "pageDat", dat.getCacheFile(), dat.getHost(), dat.getBrd());
            _souko.getMoreDat();
        } else {
            _souko.getAllDat();
        }
    }

    public void setDat(String url, boolean b) {
        if (!url.endsWith("/")) {
            url += "/";
        }
        Ch2Dat dat = new Ch2Dat(this, _souko);
        dat.setCh2Dat(0, "", "", url);
        setDat(dat, b, Ch2Dat.NEW_TIME);
    }

    /** dat 落ちのスレを offlaw2.so で読む */
    public void setDatOchi(String url, boolean b) {
        Ch2Dat dat = new Ch2Dat(this, _souko);
        dat.setCh2DatOchi(url);
        _souko.setCurrentDat(dat);
        getWeb("dat 落ち", dat.getSubject(), dat.getHost(), dat.getPathDatOchi(), "400", dat.getCacheFile(), "all");
    }

    public void findKeywordFromBekkanko(String keyword) {
        _souko.setF60textMoji(keyword);
        setCurrentItemWithPush(mViewPager.getCurrentItem(), 5);
        try {
            getWeb("べっかんこ", "「" + keyword + "」を探し中", BEKKANKO_HOST,
                    BEKKANKO_PATH + URLEncoder.encode(keyword, "UTF-8"), "bekkanko", "bekkanko.dat", "all");
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "%% findKeywordFromBekkanko() " + e.getMessage());
        }
    }

    public void startGazou(Ch2Res res, int pos) {
        _souko.setDataGG(res, pos);
        Intent intent = new Intent(this, GazouActivity.class);
        intent.putExtra("PAGE", pos);
        startActivity(intent);
    }

    /**
     * HttpGet で取ってきて、ページの種類 (page) ごとに Souko へ渡す
     */
    public void getWeb(final String title, final String message, String host, String path,
            String page, String file, String range) {
        new HttpGet(this, host, path, new AsyncCallback() {
            @Override
            public void onPreExecute() {
                _pd.setTitle(title);
                _pd.setMessage(message);
                _pd.setIndeterminate(true);
                _pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                _pd.show();
            }

            @Override
            public void onProgressUpdate(int progress) {
                setProgress(progress * 100);
            }

            // HttpGet returns (result, page, host, path, file, range), whatever the names below say.
            @Override
            public void onPostExecute(String result, String page, String host, String path, String file, String range) {
                _pd.hide();
                onWeb(result, page, host, path, file);
            }

            @Override
            public void onCancelled(String p0, String p1, String p2, String fileName, String host, String brd) {
                _pd.hide();
            }
        }).execute(host, path, page, file, range);
    }

    private void onWeb(String result, String page, String host, String path, String file) {
        boolean empty = result.length() < 1;
        if (page.equals("bbsmenu")) {
            if (empty) {
                Dengon("板一覧を取ってこれなかった");
            } else {
                _souko.setPageBbsMenu(result);
            }
        } else if (page.equals("top10news")) {
            if (empty) {
                _souko.endTop10(this);
            } else {
                _souko.makePageTop10news(result);
            }
        } else if (page.equals("pageIta")) {
            if (empty) {
                _souko.endItaLoad(this);
            } else {
                _souko.setDataF40(true, result, host, path);
            }
        } else if (page.equals("400")) {
            if (empty) {
                _souko.endDatLoad(this);
            } else {
                // dat 落ちのお知らせはキャッシュにしない
                if (!result.contains("2chDatOchi/host=")) {
                    _fileRead.write(false, DAT_CHARSET, host, file, brdOf(path), result);
                }
                _souko.goTop(result, host, path);
            }
        } else if (page.equals("moreDat")) {
            if (empty) {
                _souko.endDatLoad(this);
                Dengon("新着はないみたい");
            } else {
                _fileRead.write(true, DAT_CHARSET, host, file, brdOf(path), result);
                _souko.makePageMoreDat(result, host, path, true, 4);
            }
        } else if (page.equals("kotobaTop10")) {
            _souko.makePageKotobaTop10(result);
        } else if (page.equals("bekkanko")) {
            _souko.makePageBekkanko(result);
        }
    }

    /** "/brd/dat/key.dat" または offlaw2.so の "...&bbs=brd&key=..." から板を取り出す */
    private static String brdOf(String path) {
        String brd = Ch2Dat.extractMatchString("^/([a-zA-Z0-9]+)/dat/", path);
        if (brd.equals("are")) {
            brd = Ch2Dat.extractMatchString("bbs=([a-zA-Z0-9]+)", path);
        }
        return brd;
    }
}
