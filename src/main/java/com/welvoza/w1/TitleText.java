/*
 * A TextView subclass that stores the context it was built with, and whose layout-inflation
 * constructor makes the view focusable except in the layout editor preview.
 */
package com.welvoza.w1;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * タイトルテキスト
 **/
public class TitleText extends TextView {

    private Context mContext = null;

    public TitleText(Context pContext) {
        super(pContext);
        this.mContext = pContext;
    }

    public TitleText(Context pContext, AttributeSet attrs) {
        super(pContext, attrs);
        // In the layout editor preview, neither the context is stored nor focusability changed.
        if (isInEditMode()) {
            // nop
        } else {
            this.mContext = pContext;
            this.setFocusable(true);
        }
    }

}
