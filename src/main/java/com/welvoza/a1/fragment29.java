/*
 * Shows two stacked lists with a draggable boundary between them, plus a title whose click calls
 * Souko.okiniToggle and plays a scale animation. onCreateView hands both lists and the title to
 * the shared Souko application object, which loads the first data and sets the title. onStop saves
 * each list's checked row into static fields; onStart restores them and attaches the click and
 * touch listeners. Touches on either list go through onTouch, which can grab the edge between the
 * lists and lay both out again as the finger moves. Animations are cached in static fields so each
 * is loaded only once.
 */
package com.welvoza.a1;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.TextView;

/**
 * フラグメント29 お気に入り画面
 */
public class fragment29 extends Fragment
    implements View.OnClickListener, View.OnTouchListener {
    static final String TAG="F29";
    /**
     * One pixel distance serves two jobs: how close a touch must be to a list edge to start a
     * drag, and how much margin is kept clear while dragging.
     */
    private static final int EDGE = 80; // 80px 以下で移動モード
    private TextView _tvDengon = null;
    private TextView _titleView = null;
    private MainActivity mMainActivity = null;
    private Souko _souko = null;
    private View _parent = null;

    private ListView listView1 = null;
    private ListView listView2 = null;

    /**
     * Set once a drag grabs the edge and cleared on lift or cancel; while it is set, move events
     * resize the lists instead of scrolling them. Each list has its own flag because each handler
     * tracks its own gesture.
     */
    private boolean _moveMode1 = false;
    private boolean _moveMode2 = false;
    /**
     * Static, so the checked row outlives this fragment instance: it is written in onStop and read
     * back in onStart.
     */
    private static int _pos1 = 0; // 選択のポジション
    private static int _pos2 = 0; // 選択のポジション


    /**
     * Static caches shared by every instance; each is loaded the first time it is needed and
     * reused afterwards.
     */
    static Animation anim1=null; // fade Anim
    static Animation anim2=null; // trans Anim
    static Animation anim3=null; // scale Anim

    /**
     * アクティビティが起動して、一番初めに呼ばれる
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment29, null);

        Long stratTime=System.currentTimeMillis();
        mMainActivity = (MainActivity)getActivity();

        // グローバル変数取得
        if (_souko == null){
            _souko = (Souko)mMainActivity.getApplication();
        }

        // viewの取り出し
        findViews(rootView);

        // アダプタをセット
        _souko.setF20adapter1(mMainActivity,
                listView1,  // fragmentのview
                _titleView   // top10を新着にセットするのに使う
                );
        // Both adapters are set before setF20dataFirst and setF20title run, so the first data and
        // the title have lists to go to.
        _souko.setF20adapter2(mMainActivity,
                listView2,  // fragmentのview
                _titleView   // top10を新着にセットするのに使う
                );
        // 最初のデータを表示同時に時間読込
        _souko.setF20dataFirst();

        // fragmentがOPENになったので、タイトルを更新する。
        _souko.setF20title();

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
        // 選択のポジションを覚えておく (onStart で戻す)
        if(listView1 != null) _pos1 = listView1.getCheckedItemPosition();
        if(listView2 != null) _pos2 = listView2.getCheckedItemPosition();
        super.onStop();
    }
    /**
     * アクティビティが表示された時に呼ばれる
     */
    @Override
    public void onStart() {
        super.onStart();

        Log.w(TAG,"%% ●onStart()");
        // Without an activity nothing is set up here: no tracking, no animations and no listeners.
        if(mMainActivity == null){
            Log.e(TAG,"%% onStart() Activity == null");
        }else{

            // GA用
            mMainActivity.trackStart();

            // アニメーション 一回ロードするといい様だ。
            if(anim1==null){
                // Loaded with the activity as context; the null check keeps the first loaded
                // instance for all later starts.
                anim1 = AnimationUtils.loadAnimation(getActivity(),
                        R.anim.fade_anim);
            }
            if(anim2==null){
                anim2 = AnimationUtils.loadAnimation(getActivity(),
                        R.anim.trans_anim);
            }

            // listView1上下のリスト
            if(listView1==null){
                Log.e(TAG,"%% --- listView1 == null");
            }else{
                // 選択の色
                listView1.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                // Restores the rows saved in onStop; on the very first start both are 0, the top
                // row.
                listView1.setItemChecked(_pos1 , true);
                listView1.setSelection(_pos1 );
                // listView2上下のリスト
                if(listView2==null){
                    Log.e(TAG,"%% --- listView1 == null");
                }else{
                    // 選択の色
                    listView2.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                    listView2.setItemChecked(_pos2 , true);
                    listView2.setSelection(_pos2 );
                    // カテゴリー
                    _titleView.setOnClickListener(this);
                    // スプリッタ移動用 タッチ
                    listView1.setOnTouchListener(this);
                    // Touch listeners are attached only when both lists exist, since each touch
                    // handler lays out both lists.
                    listView2.setOnTouchListener(this);
                }
            }

        }
    }
    /**
     * Looks up each view and only logs one that is missing. _parent supplies the screen bounds the
     * drag handlers measure against, and Souko must already be set because sendenON is called
     * here.
     */
    protected void findViews(View v){
        listView1 = (ListView)v.findViewById(R.id.listView1);
        if(listView1==null){
            Log.e(TAG,"listView1 == null");
        }
        listView2 = (ListView)v.findViewById(R.id.listView2);
        if(listView2==null){
            Log.e(TAG,"listView2 == null");
        }
        _titleView = (TextView)v.findViewById(R.id.f20Title);
        if(_titleView == null){
            Log.e(TAG,"_titleView == null");
        }
        // 伝言板ボタン用
        _souko.sendenON(v);

        _tvDengon = (TextView)v.findViewById(R.id.dengon);
        if(_tvDengon == null){
            Log.e(TAG,"_tvDengon == null");
        }
        _parent = v.findViewById(R.id.parent);
        if(_parent == null){
            Log.e(TAG,"_parent == null");
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG,"%% onResume()");
    }

    // カテゴリーをクリックされたときしか呼ばれない。
    @Override
    public void onClick(View v) {
        // Only the title gets this listener, so the guard checks the title field rather than which
        // view was clicked.
        if(v != null ){
            if(_souko != null){
                if(_titleView != null){
                    _souko.okiniToggle();
                    doAnim3(_titleView);
                }
            }
        }
    }
    /**
     * Loads the scale animation the first time it is needed and replays that same instance on v
     * afterwards.
     */
    private void doAnim3(View v){
        if(v!=null){
            if(anim3==null){
                anim3 = AnimationUtils.loadAnimation(getActivity(),
                        R.anim.scale_anim);
            }
            if(anim3 != null){
                v.startAnimation(anim3);
            }
        }
    }
    /**
     * Returning true consumes the event, so the list does not scroll while a drag owns the
     * gesture. Returning false lets the list handle the event normally, and that includes
     * ACTION_DOWN.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean ret = false;
        if(v != null){
            if(v == listView1){
                ret = onTouchListView1(v, event);
            }else if(v == listView2){
                ret = onTouchListView2(v, event);
            }
        }
        return ret;
    }
    /**
     *  スプリッタ移動タッチ listView1
     */
    public boolean onTouchListView1(View v,
            MotionEvent event) {
        boolean ret = false;
        if(v != null){

            // リストの範囲を得る
            Rect rcParent = new Rect();
            // Global rectangles are in screen coordinates, the same as getRawY, so the edge and
            // the finger can be compared directly.
            _parent.getGlobalVisibleRect(rcParent);
            Rect rcListView1 = new Rect();
            listView1.getGlobalVisibleRect(rcListView1);
            int gy = (int)event.getRawY();
            // iy is measured from listView1's own top; the drag uses it to keep the upper list at
            // least EDGE tall.
            int iy = (int)event.getY();


            // getAction is not masked, so multi-touch pointer actions fall to default.
            // ACTION_CANCEL ends move mode as a lift does.
            int action = event.getAction();
            switch (action) {
            case  MotionEvent.ACTION_CANCEL:
            case  MotionEvent.ACTION_UP:
                Log.v(TAG,"%% ●onTouch(ACTION_UP) spacer("
                        + event.getRawX() + ","
                        + event.getRawY() + ")"
                );
                _moveMode1 = false;
                break;
            case  MotionEvent.ACTION_MOVE:
                // A drag starts only when the finger is within EDGE of the upper list's bottom.
                // With the bottom at 900, gy 850 gives 770 < 900 < 930, so move mode starts. With
                // gy 1000 the first test gives 920, which is not below 900, so the event goes on
                // to the list.
                int endY = rcListView1.bottom;
                if(_moveMode1 == false){
                    if(
                            (gy - EDGE  < endY) &&
                            (endY < gy + EDGE) ){
                        // 移動モード
                        Log.v(TAG,"%% ●onTouch(!_moveMode EDGE)"
                            + " endY=" + endY
                            + " gy=" + gy
                        );
                        _moveMode1 = true;
                        ret = true;
                    }
                }else{
                    // 移動中
                    boolean mv = true;
                    // A move is skipped, but still consumed, when the finger is within EDGE of
                    // listView1's top or of the parent's bottom, so the drag stops at those
                    // margins.
                    if(iy < EDGE){
                        mv = false;
                    }
                    if(gy > rcParent.bottom - EDGE){
                        mv = false;
                    }
                    if(mv == true){
                        // Converts screen y to the parent's coordinates. With the parent's top at
                        // 200 and gy 600, y is 400: listView1 spans 0 to 400 and listView2 starts
                        // at 401 and keeps its current bottom.
                        int y = gy - rcParent.top;
                        Rect newRect1 =
                                new Rect(0,  0, listView1.getWidth(), y);

                        Rect newRect2 =
                                new Rect(0, y + 1, listView2.getWidth(),
                                        listView2.getBottom());
                            // Both lists are placed by calling layout directly with the new
                            // bounds, without a measure pass.
                            listView1.layout(
                                    newRect1.left, newRect1.top,
                                    newRect1.right, newRect1.bottom
                            );
                            listView2.layout(
                                    newRect2.left, newRect2.top,
                                    newRect2.right, newRect2.bottom
                            );
                    }

                    ret = true;
                }
                break;
            default:
                break;
            }
        }
        return ret;
    }
    public boolean onTouchListView2(View v,
            MotionEvent event) {
        boolean ret = false;
        if(v != null){

            // リストの範囲を得る
            Rect rcParent = new Rect();
            _parent.getGlobalVisibleRect(rcParent);
            Rect rcListView2 = new Rect();
            listView2.getGlobalVisibleRect(rcListView2);


            int gy = (int)event.getRawY();

            int action = event.getAction();
            switch (action) {

            case  MotionEvent.ACTION_CANCEL:
            case  MotionEvent.ACTION_UP:
                Log.v(TAG,"%% ●onTouchListView2(ACTION_UP) ("
                        + event.getRawX() + ","
                        + event.getRawY() + ")"
                );
                _moveMode2 = false;
                break;
            case  MotionEvent.ACTION_MOVE:
                // The lower list grabs its own top edge, which sits at the upper list's bottom, so
                // the shared boundary can be dragged from either list.
                int startY = rcListView2.top;
                if(_moveMode2 == false){
                    if(
                            (gy - EDGE  < startY) &&
                            (startY < gy + EDGE) ){
                        // 移動モード
                        Log.v(TAG,"%% ●onTouchListView2(!_moveMode EDGE)"
                            + " startY=" + startY
                            + " gy=" + gy
                        );
                        _moveMode2 = true;
                        ret = true;
                    }
                }else{
                    // 移動中
                    int y = gy - rcParent.top;

                    boolean mv = true;
                    // Unlike the upper list's handler, both limits here come from the parent: the
                    // finger must stay at least EDGE inside its top and its bottom.
                    if(gy < rcParent.top + EDGE){
                        mv = false;
                    }
                    if(gy > rcParent.bottom - EDGE){
                        mv = false;
                    }
                    if(mv == true){
                        Rect newRect1 =
                                new Rect(0,  0, listView1.getWidth(), y);

                        Rect newRect2 =
                                new Rect(0, y + 1, listView2.getWidth(),
                                        listView2.getBottom());
                            listView1.layout(
                                    newRect1.left, newRect1.top,
                                    newRect1.right, newRect1.bottom
                            );
                            listView2.layout(
                                    newRect2.left, newRect2.top,
                                    newRect2.right, newRect2.bottom
                            );
                    }
                    // Every move in move mode is consumed, even one that is skipped, so the list
                    // never scrolls in the middle of a drag.
                    ret = true;
                }
                break;
            default:
                break;
            }
        }
        return ret;
    }
}
