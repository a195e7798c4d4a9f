package com.welvoza.g1;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * URL の画像を別スレッドで取ってきて表示する ImageView
 *   画像でない URL や取れなかったときは空のまま
 */
public class UrlImageView extends ImageView {
    static final String TAG = "UrlImageView";
    static final int TIMEOUT = 10000;

    public interface OnImageLoadListener {
        void onStart(String url);
        void onComplete(String url);
    }

    private static final Handler _handler = new Handler(Looper.getMainLooper());
    private OnImageLoadListener _listener = null;
    private String _url = null;

    public UrlImageView(Context context) {
        super(context);
    }

    public UrlImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnImageLoadListener(OnImageLoadListener listener) {
        _listener = listener;
    }

    public void setImageUrl(final String url) {
        // 使い回された行では前の絵を消し、遅れて届いた前の URL の絵は捨てる
        _url = url;
        setImageDrawable(null);
        if (_listener != null) {
            _listener.onStart(url);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(url);
                _handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (url.equals(_url)) {
                            if (bitmap != null) {
                                setImageBitmap(bitmap);
                            }
                            if (_listener != null) {
                                _listener.onComplete(url);
                            }
                        }
                    }
                });
            }
        }).start();
    }

    private static Bitmap load(String url) {
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(url).openConnection();
            con.setConnectTimeout(TIMEOUT);
            con.setReadTimeout(TIMEOUT);
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = con.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException | IllegalArgumentException e) {
            Log.w(TAG, "%% load() " + url + " " + e.getMessage());
            return null;
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }
}
