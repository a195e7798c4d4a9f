package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the analytics library's EasyTracker (an outside service that can't be had here).
 * It keeps only the members the app calls and counts the activities it was told about; nothing is
 * sent anywhere.
 */
public class EasyTracker {
    private static EasyTracker _instance = null;
    private int _started = 0;

    public static EasyTracker getInstance(Context context) {
        if (_instance == null) {
            _instance = new EasyTracker();
        }
        return _instance;
    }

    public void activityStart(Activity activity) {
        _started++;
    }

    public void activityStop(Activity activity) {
        _started--;
    }
}
