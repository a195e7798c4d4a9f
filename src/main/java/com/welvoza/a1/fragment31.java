/*
 * Drives a two-level picker: the first list holds categories and the second holds the boards of
 * the chosen category. The shared Souko application object holds both adapters, the saved
 * positions and the board data. onCreateView sets up both adapters, and onStart restores the
 * checked rows and attaches the click handlers. Clicking a category either fills the second list
 * or, when Souko has no boards for it yet, asks Souko to fetch the board menu. Clicking a board
 * switches the pager and opens that board through MainActivity.
 */
package com.welvoza.a1;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * フラグメント31
 */
public class fragment31 extends Fragment {
    static final String TAG="F31";
    private ListView listView1 = null;
    private ListView listView2 = null;
    private MainActivity mMainActivity = null;
    /**
     * Instance field, filled from the application in onCreateView before findViews needs it.
     */
    private Souko _souko = null;

    /**
     * アクティビティが起動して、一番初めに呼ばれる
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment31, null);

        Long stratTime=System.currentTimeMillis();
        mMainActivity = (MainActivity)getActivity();

        // グローバル変数取得
        if (_souko == null){
            _souko = (Souko)mMainActivity.getApplication();
        }

        // viewの取り出し
        findViews(rootView);

        // アダプタをセット
        _souko.setF30adapter1(mMainActivity,
                listView1  // fragmentのview
                );
        _souko.setF30adapter2(mMainActivity,
                listView2  // fragmentのview
                );

        Long endTime=System.currentTimeMillis();
        Log.v(TAG,"%% onCreateView Time:" + (endTime-stratTime)+"ms");

        return rootView;
    }
    /**
     * アクティビティがStopとなって、一番初めに呼ばれる (GA用)
     */
    @Override
    public void onStop() {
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

        // listView1上下のリスト
        if(listView1!=null){
            // 選択の色
            listView1.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            {
                // Restores the category row kept in Souko, so the selection survives the view
                // being recreated.
                int pos = _souko.getF30pos1();
                listView1.setItemChecked(pos , true);
                listView1.setSelection(pos );
            }
            // カテゴリー変更
            listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position,long id) {
                    // The category position is stored first, because the board click handler reads
                    // it back through getF30pos1.
                    _souko.setF30pos1(position);
                    // クリックで選択色を変える
                    // 次のフラグメントの2つ同時更新
                    listView1.setItemChecked(position , true);
                    {
                        // Re-checks the board row held in Souko, so the second list shows a
                        // selection right after the category changes.
                        int pos = _souko.getF30pos2();
                        listView2.setItemChecked(pos , true);
                        listView2.setSelection(pos );
                    }
                    // まだbbsmenuを読み込んでいない状態の時
                    if(_souko.getItaNum(position)<1){
                        Log.e(TAG,"%%●まだbbsmenuを取ってきていない position = " + position);
                        _souko.getBBSmenu(mMainActivity);
                    }else{
                        _souko.setF30data2(position);
                    }
                }
            });
            // listView2上下のリスト
            if(listView2==null){
                Log.e(TAG,"%% --- listView2 == null");
            }else{
                // 選択の色
                listView2.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                {
                    int pos = _souko.getF30pos2();
                    listView2.setItemChecked(pos , true);
                    listView2.setSelection(pos );

                    // 板をクリックして選択
                    listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                int position,long id) {
                            // The board position is stored together with the current category
                            // position.
                            _souko.setF30pos2(
                                    _souko.getF30pos1(), position);
                            listView2.setItemChecked(position , true);
                            // 全画面で掲示板に飛ぶ
                            if (_souko.busyItaLoad(mMainActivity) == false){
                                // 2ペイン
                                mMainActivity.setCurrentItemWithPush(2,3);
                                // While a board load is running, a click only records and checks
                                // the row. Otherwise the pager is moved, and the name and url are
                                // looked up by category and board position.
                                String url = _souko.getItaUrl(
                                        _souko.getF30pos1(), position);
                                String name = _souko.getItaName(
                                        _souko.getF30pos1(), position);
                                Log.w(TAG,"%% ●onItemClick url = " + url);
                                Log.w(TAG,"%% ●onItemClick name = " + name);

                                // The final true asks for the adapter to be refreshed when the
                                // board opens.
                                mMainActivity.setIta(name,url,true);

                            }
                        }   // クリックイベント
                    });
                }
            }
        }
    }
    /**
     * Looks up both lists, logging a missing one without stopping; sendenON needs _souko, which
     * onCreateView sets first.
     */
    protected void findViews(View v){
        listView1 = (ListView)v.findViewById(R.id.listView1);
        if(listView1==null){
            Log.e(TAG,"%% listView1 == null");
        }

        listView2 = (ListView)v.findViewById(R.id.listView2);
        if(listView2==null){
            Log.e(TAG,"%% listView2 == null");
        }

        // 伝言板ボタン用
        _souko.sendenON(v);
    }
}
