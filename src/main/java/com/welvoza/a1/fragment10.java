/*
 * Builds a screen with one list, a title text and five image buttons, all tied to the shared Souko
 * application object, which owns the list adapter, the saved cursor position and the value in
 * _mode_top10. onCreateView inflates the layout, looks up the views and hands the list and title
 * to Souko. onStart then restores the checked row and makes this fragment the click listener.
 * onClick either opens a fixed board through MainActivity or reloads the list with a mode number.
 * Souko must be fetched before findViews runs, because findViews already calls into it.
 */
package com.welvoza.a1;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * フラグメント10
 */
public class fragment10 extends Fragment implements View.OnClickListener {
    static final String TAG="F10";
    
    /**
     * Static, so only the first instance fetches it from the activity's application, and every
     * later instance of this class shares it.
     */
    private static Souko _souko = null;
    private ListView listView1 = null;
    private TextView _titleView = null;
    private MainActivity mMainActivity = null;

    ImageButton _ib1 = null;
    ImageButton _ib2 = null;
    ImageButton _ib3 = null;
    ImageButton _ib4 = null;
    ImageButton _ib5 = null;

    /**
     * アクティビティが起動して、一番初めに呼ばれる
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
        // A null parent is passed, so the inflated root is not attached to container here; the
        // fragment framework attaches the returned view.
        View rootView = inflater.inflate(
                R.layout.fragment10, null);

        // Timing starts after inflation, so the logged figure covers only view lookup and adapter
        // setup.
        Long stratTime=System.currentTimeMillis();
        mMainActivity = (MainActivity)getActivity();

        // グローバル変数取得
        if (_souko == null){
            _souko = (Souko)mMainActivity.getApplication();
        }

        // viewの取り出し
        findViews(rootView);

        // アダプターセット
        _souko.setF10adapter(
                listView1,  // fragmentのview
                _titleView   // top10を新着にセットするのに使う
                );
        _souko.setF10Title(_titleView); //top10,live2chの切り替え時に使う

        Long endTime=System.currentTimeMillis();
        Log.v(TAG,"%% onCreateView Time:" + (endTime-stratTime)+"ms");

        return rootView;
    }
    /**
     * アクティビティがStopとなって、一番初めに呼ばれる (GA用)
     */
    @Override
    public void onStop() {
        // Tracking stops before super.onStop, mirroring onStart, which starts it after
        // super.onStart.
        mMainActivity.trackStop();
        super.onStop();
    }
    /**
     * アクティビティが表示された時に呼ばれる
     */
    @Override
    public void onStart() {
        super.onStart();

        // GA用
        mMainActivity.trackStart();

        // ListViewへのセットアップ
        if(listView1==null){
            Log.e(TAG,"%% --- listView1 == null");
        }else{
            // カーソル位置（選択位置）
            int pos = _souko.getF10pos();

            // ListViewにチェックを入れる
            listView1.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            // The position comes from Souko rather than this fragment, so the highlighted row
            // survives the view being recreated. Listeners are attached only when listView1 was
            // found; without it, neither the title nor any button gets a handler.
            listView1.setItemChecked(pos, true);
            listView1.setSelection(pos);

            // クリックの動作を登録
            _titleView.setOnClickListener(this);
            _ib1.setOnClickListener(this);
            _ib2.setOnClickListener(this);
            _ib3.setOnClickListener(this);
            _ib4.setOnClickListener(this);
            _ib5.setOnClickListener(this);
        }
    }

    /**
     * Looks up each view by id and only logs when one is missing, leaving that field null.
     */
    protected void findViews(View v){
        listView1 = (ListView)v.findViewById(R.id.listView1);
        if(listView1==null){
            Log.e(TAG,"listView1 == null");
        }
        _titleView = (TextView)v.findViewById(R.id.f10Title);
        if(_titleView == null){
            Log.e(TAG,"_titleView == null");
        }
        // 伝言板ボタン用
        _souko.sendenON(v);

        _ib1  = (ImageButton)v.findViewById(R.id.imageButton1);
        if(_ib1 == null){
            Log.e(TAG,"_ib1 == null");
        }
        _ib2  = (ImageButton) v.findViewById(R.id.imageButton2);
        if(_ib2 == null){
            Log.e(TAG,"_ib2 == null");
        }
        _ib3  = (ImageButton) v.findViewById(R.id.imageButton3);
        if(_ib3 == null){
            Log.e(TAG,"_ib3 == null");
        }
        _ib4  = (ImageButton) v.findViewById(R.id.imageButton4);
        if(_ib4 == null){
            Log.e(TAG,"_ib4 == null");
        }
        _ib5  = (ImageButton) v.findViewById(R.id.imageButton5);
        if(_ib5 == null){
            Log.e(TAG,"_ib5 == null");
        }
    }

    /**
     * クリックされた時に呼ばれる
     */
    @Override
    public void onClick(View v) {
        // Dispatches on view id; the title view has no case of its own, so its clicks fall into
        // default.
        switch(v.getId()){
        case R.id.imageButton1:
            Log.v(TAG,"%% onClick() imageButton1");
            // Buttons 1 and 5 switch the pager first, then open their fixed board and refresh the
            // adapter only when Souko reports no board load in progress, so a tap during loading
            // only switches the page.
            mMainActivity.setCurrentItemWithPush(0,3);
            if (_souko.busyItaLoad(mMainActivity) == false){
                String name = "ニュース速報";
                String url = "http://hayabusa3.2ch.net/news/";
                Boolean b = true;   // アダプターを更新
                mMainActivity.setIta(name, url, b);
            }
            break;
        case R.id.imageButton2:
            Log.v(TAG,"%% onClick() imageButton2");
            // Buttons 2, 3 and 4 reload the list with the fixed mode numbers 11, 10 and 18.
            _souko.reLoadTop10(11);
            break;
        case R.id.imageButton3:
            Log.v(TAG,"%% onClick() imageButton3");
            _souko.reLoadTop10(10);
            break;
        case R.id.imageButton4:
            Log.v(TAG,"%% onClick() imageButton4");
            _souko.reLoadTop10(18);
            break;
        case R.id.imageButton5:
            Log.v(TAG,"%% onClick() imageButton5");
            mMainActivity.setCurrentItemWithPush(0,3);
            if (_souko.busyItaLoad(mMainActivity) == false){
                String name = "アニメ新作情報";
                String url = "http://engawa.2ch.net/anime3/";
                Boolean b = true;   // アダプターを更新
                mMainActivity.setIta(name, url, b);
            }
            break;
        default:
            // A title click toggles between 10 and 11: when _mode_top10 is 11 it reloads with 10,
            // and from any other value, 18 included, it reloads with 11.
            if(_souko._mode_top10 == 11){
                Log.v(TAG,"%% onClick() TOP10NEWS");
                _souko.reLoadTop10(10);
            }else{
                Log.v(TAG,"%% onClick() TOP10LIVE");
                _souko.reLoadTop10(11);
            }
            break;
        }
    }


    @SuppressWarnings("unused")
    private static class Util {
        /**
         * Matches on the exact runtime class name of clazz, so instances of its subclasses are not
         * returned.
         */
        public static <T extends View> List<T> findViewsWithClass(View v, Class<T> clazz) {
            List<T> views = new ArrayList<T>();
            findViewsWithClass(v, clazz.getName(), views);
            return views;
        }

        public static List<View> findViewsWithClassName(View v, String className) {
            List<View> views = new ArrayList<View>();
            findViewsWithClass(v, className, views);
            return views;
        }

        /**
         * Walks the tree depth-first and tests a view before its children, so a parent appears
         * before its descendants in the result; only ViewGroup instances are descended into.
         */
        private static <T extends View> void findViewsWithClass(View v, String className, List<T> views) {
            if (v.getClass().getName().equals(className)) {
                views.add((T) v);
            }
            if (v instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) v;
                for (int i = 0; i < g.getChildCount(); i++) {
                    findViewsWithClass(g.getChildAt(i), className, views);
                }
            }
        }
    }
}
