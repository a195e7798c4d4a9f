/*
 * Shows a dialog with a colour swatch, three SeekBars for red, green and blue, and an OK button,
 * all built in code. The constructor fixes the starting colour. onCreate sets each bar from that
 * colour's channels before the bars start reporting. Every bar move then rebuilds _color from all
 * three bars and repaints the swatch, and OK hands the current _color to the listener and closes
 * the dialog.
 */
package com.welvoza.t1;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * 色を選ぶダイアログ
 *   赤・緑・青のバーで選んで、OK で一度だけ colorChanged(色) を呼ぶ。キャンセルなら呼ばない
 */
public class ColorPickerDialog extends Dialog implements SeekBar.OnSeekBarChangeListener {

    public interface OnColorChangedListener {
        void colorChanged(int color);
    }

    private final OnColorChangedListener _listener;
    private final SeekBar[] _bars = new SeekBar[3];
    private View _sample = null;
    private int _color;

    /**
     * Example: an initialColor of 0x00336699 is stored as 0xff336699.
     */
    public ColorPickerDialog(Context context, OnColorChangedListener listener, int initialColor) {
        super(context);
        _listener = listener;
        // 透明のままでは見えないので不透明にする
        _color = initialColor | 0xff000000;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Color Picker");
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(16, 16, 16, 16);
        _sample = new View(getContext());
        layout.addView(_sample, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 96));
        int[] rgb = { Color.red(_color), Color.green(_color), Color.blue(_color) };
        // Each bar's progress is set before this dialog becomes its listener, so no callback fires
        // while later bars are still null; onProgressChanged reads all three.
        for (int i = 0; i < _bars.length; i++) {
            _bars[i] = new SeekBar(getContext());
            _bars[i].setMax(255);
            _bars[i].setProgress(rgb[i]);
            _bars[i].setOnSeekBarChangeListener(this);
            layout.addView(_bars[i]);
        }
        Button ok = new Button(getContext());
        ok.setText("OK");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _listener.colorChanged(_color);
                dismiss();
            }
        });
        layout.addView(ok);
        setContentView(layout);
        _sample.setBackgroundColor(_color);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Reads all three bars rather than just progress, and Color.rgb always gives full alpha:
        // bars at 255, 0 and 128 give 0xffff0080.
        _color = Color.rgb(_bars[0].getProgress(), _bars[1].getProgress(), _bars[2].getProgress());
        _sample.setBackgroundColor(_color);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
