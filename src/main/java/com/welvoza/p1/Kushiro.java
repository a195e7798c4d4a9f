package com.welvoza.p1;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.ListView;
import android.widget.TextView;

import com.welvoza.a1.R;
import com.welvoza.a1.Souko;
import com.welvoza.ch2.Ch2Dat;
import com.welvoza.s1.A1IntentService;
import com.welvoza.session.P2;
import com.welvoza.v1.DenDen;
import com.welvoza.w1.BgPost;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 釧路 ＝ 串 (プロキシ) の港
 *   Sanma (さんま) = 串ひとつ、Ryo (漁) = 串リストを取りに出る、Fune (船) = 取ってきて KUSHIRO に入れる、
 *   Kikou (帰港) = 一覧を更新、放流 = 全部捨てる
 *   書き込み (KushiroPost / KushiroNewPost) は点数のいちばん高い串を通す。HAP クッキーもここで持つ
 * インスタンスは使い捨てなので、状態は static に持つ
 */
public class Kushiro implements BgPost.BgPostListener {
    static final String TAG = "Kushiro";
    static final String KUSHIRO_USE = "KUSHIRO_USE";
    static final String KUSHIRO_HAP = "KUSHIRO_HAP";
    static final String JOB_FISHING = "魚釣り";
    static final String JOB_POST = "書き込み";
    static final int TIMEOUT = 10000;
    // 串の点数: 届いたら上げて、通らなかったら下げる
    static final int POINT_OK = 10;
    static final int POINT_NG = -50;

    /** 海ごとの串リストの在り処 ("一本釣り" は入力された URL) */
    static final String[][] UMI = {
        {"太平洋", "http://taiheiyo.proxies.example/list.html"},
        {"OKHOTSK", "http://okhotsk.proxies.example/list.html"},
        {"釧路川", "http://kushirogawa.proxies.example/list.html"},
        {"春採湖", "http://harutori.proxies.example/list.html"},
        {"末広町", "http://suehiro.proxies.example/list.html"}};

    private static Context _appContext = null;
    private static boolean _use = false;
    private static KushiroAdapter _adapter = null;
    private static DenDen _denden = null;

    private final Context _context;
    private final Souko _souko;
    private String _job = "";
    private String _proxyAddr = "";
    private int _proxyPort = 0;

    public Kushiro(Context context, Souko souko) {
        _context = context;
        _souko = (souko != null) ? souko : (Souko) context.getApplicationContext();
        new KushiroDB(context, _souko);
        if (_appContext == null) {
            // 最初の一回だけ、保存してある設定と HAP を読む
            _appContext = context.getApplicationContext();
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(_appContext);
            _use = pref.getBoolean(KUSHIRO_USE, false);
            BgPost.setHap(pref.getString(KUSHIRO_HAP, ""));
        }
        // DenDen の Handler は作ったスレッドにつくので、メインスレッドでだけ作る
        if (_denden == null && Looper.myLooper() == Looper.getMainLooper()) {
            _denden = new DenDen();
        }
    }

    public static String getHAP() {
        return BgPost.getHap();
    }

    public static void setHAP(String hap) {
        BgPost.setHap(hap);
        saveHAP();
    }

    private static void saveHAP() {
        if (_appContext != null) {
            PreferenceManager.getDefaultSharedPreferences(_appContext).edit()
                    .putString(KUSHIRO_HAP, BgPost.getHap()).commit();
        }
    }

    public boolean isUse() {
        return _use;
    }

    public void setUse(boolean use, Context act, Souko souko) {
        _use = use;
        PreferenceManager.getDefaultSharedPreferences(_appContext).edit().putBoolean(KUSHIRO_USE, use).commit();
        if (use && KushiroDB.getRecordCount() < 1) {
            denden("串がないぞ。まず釣りに行くのじゃ");
        }
    }

    public void setAdapter(ListView lv) {
        _adapter = new KushiroAdapter(lv.getContext(), R.layout.s20list1, new ArrayList<Sanma>());
        lv.setAdapter(_adapter);
        KushiroDB.setAllDataToAdapter(lv.getContext(), _adapter);
    }

    public void setDenDenTextView(TextView tv) {
        if (_denden != null) {
            _denden.setTextView(tv);
        }
    }

    /** 帰港: 一覧を KUSHIRO テーブルから作り直す */
    public void Kikou(String job, String umi) {
        KushiroDB.setAllDataToAdapter(_context, _adapter);
        denden(umi + " から帰港 " + KushiroDB.getRecordCount() + " 匹");
    }

    /** 漁に出る: A1IntentService が Fune を動かし、終わったら "魚釣り" を知らせてくる */
    public void Ryo(String umi, String url) {
        if (umi.equals("放流")) {
            KushiroDB.DeleteAll();
            Kikou(umi, umi);
            return;
        }
        denden(umi + " へ出港");
        Intent intent = new Intent(_context, A1IntentService.class);
        intent.putExtra("JOB", JOB_FISHING);
        intent.putExtra("umi", umi);
        intent.putExtra("url", url);
        _context.startService(intent);
    }

    /** 船: 串リストを取ってきて a.b.c.d:port を KUSHIRO に入れる (A1IntentService のスレッドで、終わるまで戻らない) */
    public void Fune(String umi, String url) {
        String target = url;
        for (String[] u : UMI) {
            if (u[0].equals(umi)) {
                target = u[1];
            }
        }
        String page = get(target);
        KushiroDB kushiroDB = new KushiroDB(_context, _souko);
        SQLiteDatabase db = kushiroDB.getWritableDatabase();
        Matcher m = Pattern.compile("(\\d+\\.\\d+\\.\\d+\\.\\d+:\\d+)").matcher(page);
        int n = 0;
        while (m.find()) {
            if (kushiroDB.Insert(db, new Sanma(m.group(1)))) {
                n++;
            }
        }
        Log.w(TAG, "%% Fune() " + umi + " " + n + " 匹");
    }

    public void AddSanma(String line) {
        KushiroDB kushiroDB = new KushiroDB(_context, _souko);
        kushiroDB.Insert(kushiroDB.getWritableDatabase(), new Sanma(line));
    }

    public void KushiroPost(String host, String path, String ref, ArrayList<NameValuePair> params) {
        post(JOB_POST, host, path, ref, params);
    }

    public void KushiroNewPost(String host, String path, String ref, ArrayList<NameValuePair> params) {
        post("スレ立て", host, path, ref, params);
    }

    private void post(String job, String host, String path, String ref, ArrayList<NameValuePair> params) {
        _job = job;
        if (host.equals(P2.getP2Host())) {
            // p2 には書き込み先の板のホストと csrfid を渡す
            if (!hasParam(params, "host")) {
                params.add(new BasicNameValuePair("host", Ch2Dat.extractMatchString("^http://([^/]+)/", ref)));
            }
            params.add(new BasicNameValuePair("csrfid", P2.getCsrfid()));
        }
        if (_use) {
            String list = KushiroDB.getSanmaList(1);
            if (list.length() < 1) {
                souko("串がないので書き込めない。釣りに行くのじゃ");
                return;
            }
            Sanma sanma = new Sanma(list.split("\t")[0]);
            _proxyAddr = sanma.getAddr();
            _proxyPort = Integer.parseInt(sanma.getPort());
        }
        souko(job + " 送信中 " + (_use ? _proxyAddr + ":" + _proxyPort : ""));
        BgPost bgPost = new BgPost();
        bgPost.setBgPostListener(this);
        bgPost.post("Shift_JIS", _proxyAddr, _proxyPort, host, path, ref, params);
    }

    private static boolean hasParam(ArrayList<NameValuePair> params, String name) {
        for (NameValuePair p : params) {
            if (p.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    /** 板の返事を見る (BgPost のスレッドで呼ばれる) */
    @Override
    public void onBgPostEvent(int event, String result) {
        if (_proxyAddr.length() > 0) {
            KushiroDB.goUp(_proxyAddr, _proxyPort, result.length() > 0 ? POINT_OK : POINT_NG);
        }
        saveHAP();
        if (result.length() < 1) {
            souko(_job + " 失敗: つながらなかった");
        } else if (result.contains("2ch_X:true") || result.contains("2ch_X:false") || result.contains("書きこみました")) {
            souko(_job + " しました");
            if (_job.equals(JOB_POST)) {
                Intent intent = new Intent("A1_ACTION");
                intent.putExtra("message", _job);
                intent.putExtra("JOB", JOB_POST);
                _context.sendBroadcast(intent);
            } else {
                // スレ立てのあとは板を取り直す
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        _souko.getMainActivity().setIta(_souko._currentIta, false);
                    }
                });
            }
        } else {
            String why = Ch2Dat.extractMatchString("<b>(.+?)</b>", result);
            if (why.equals("are")) {
                why = Ch2Dat.extractMatchString("<title>(.+?)</title>", result);
            }
            souko(_job + " 失敗: " + why);
        }
    }

    /** 書き込み画面の伝言 (Souko.DenDen) へ、メインスレッドで */
    private void souko(final String mes) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                _souko.DenDen(mes);
            }
        });
    }

    /** 串の画面の伝言 (DenDen) へ */
    private static void denden(String mes) {
        if (_denden != null) {
            _denden.postFromBG(mes);
        } else {
            Log.w(TAG, "%% " + mes);
        }
    }

    private static String get(String target) {
        StringBuilder page = new StringBuilder();
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(target).openConnection();
            con.setConnectTimeout(TIMEOUT);
            con.setReadTimeout(TIMEOUT);
            BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream(), "Shift_JIS"));
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                page.append(line).append("\n");
            }
            reader.close();
        } catch (IOException | IllegalArgumentException e) {
            Log.e(TAG, "%% get() " + target + " " + e.getMessage());
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
        return page.toString();
    }
}
