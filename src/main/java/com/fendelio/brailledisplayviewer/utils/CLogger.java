package com.fendelio.brailledisplayviewer.utils;

import android.util.Log;

/**
 * Writes the app's messages and errors to the Android log under one tag.
 */
public class CLogger {

    private final static String TAG = "BrailleDisplayViewer";

    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void e(String message, Exception e) {
        Log.e(TAG, String.valueOf(message), e);
    }
}
