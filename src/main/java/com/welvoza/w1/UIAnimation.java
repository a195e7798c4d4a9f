/*
 * Static helpers that animate a view: startAlpha fades it from opaque to a given alpha after an
 * optional delay, and startTrans slides it vertically by its own height, either in or out. The
 * shorter startAlpha overloads pass a zero wait and no listener to the full one. Both attach an
 * optional listener, so callers can chain work when the animation ends.
 */
package com.welvoza.w1;

import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * アニメーションクラス<BR>
 */
public class UIAnimation {

    final static String TAG = "animation";

    /*******************************************************************************
     * 透明度変化アニメーション
     *
     * @param pAlpha   0-1
     ******************************************************************************/
    static public void startAlpha(View pTarget, float pAlpha, long pDuration) {
        startAlpha(pTarget, pAlpha, pDuration, 0, null);
    }

    static public void startAlpha(View pTarget, float pAlpha, long pDuration, long pWait) {
        startAlpha(pTarget, pAlpha, pDuration, pWait, null);
    }

    static public void startAlpha(View pTarget, float pAlpha, long pDuration, long pWait,
                                  Animation.AnimationListener pListener) {

        // Fades from fully opaque to pAlpha, so 0 fades out completely, and stays there. The fade
        // always starts at 1.0, whatever the view's current alpha.
        AlphaAnimation animation = new AlphaAnimation(1.0f, pAlpha);
        animation.setStartOffset(pWait);
        animation.setDuration(pDuration);
        // Keeps the final alpha once the fade ends; without it the view would jump back to fully
        // opaque.
        animation.setFillAfter(true);
        if (pListener != null) {
            animation.setAnimationListener(pListener);
        }

        animation.start();
        pTarget.startAnimation(animation);
    }

    /*******************************************************************************
     * 画面表示制御
     ******************************************************************************/
    static public void
    startTrans(View pTarget, boolean fillBefore, boolean fillAfter, long pDuration, Animation.AnimationListener run_next) {

        // 移動先を判定する
        int from_x = 0, from_y = 0, to_x = 0, to_y = 0;

        // The height is read when called, so a view not yet laid out reports 0 and the translation
        // moves nothing.
        int h = pTarget.getHeight();
        // With fillAfter the view slides up from one height below into place and stays (height
        // 200: y 200 to 0); otherwise it slides down from 0 to 200 and snaps back when done, since
        // the end position is not kept.
        if (fillAfter) {
            from_y = h;
        } else {
            to_y = h;
        }

        // アニメーション開始
        Log.d(TAG, "DV%% ●startTrans (" + from_x + "," + from_y + ") -> (" + to_x + "," + to_y + ")");
        TranslateAnimation trans = new TranslateAnimation(from_x, to_x, from_y, to_y);
        trans.setDuration(pDuration);
        trans.setFillAfter(fillAfter);
        // fillBefore decides whether the start offset is applied before the animation begins.
        trans.setFillBefore(fillBefore);

        if (run_next != null) {
            trans.setAnimationListener(run_next);
        }

        pTarget.startAnimation(trans);
    }


}
