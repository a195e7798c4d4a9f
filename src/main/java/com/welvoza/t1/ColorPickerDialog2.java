/*
 * Subclass that forwards its three arguments to ColorPickerDialog and changes none of its
 * behaviour.
 */
package com.welvoza.t1;

import android.content.Context;

/**
 * 設定画面 (SettingFra40) の色選び。中身は ColorPickerDialog と同じ
 */
public class ColorPickerDialog2 extends ColorPickerDialog {

    public ColorPickerDialog2(Context context, OnColorChangedListener listener, int initialColor) {
        super(context, listener, initialColor);
    }
}
