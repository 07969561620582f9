package com.fendelio.brailledisplayviewer.utils;

import android.content.Context;

/**
 * Holds the application Context, set once by MainApp, for classes that have no Context of their
 * own.
 */
public class Properties {

    private static Properties instance;

    private Context context;

    private Properties() {
    }

    public static Properties getInstance() {
        if (Properties.instance == null) {
            Properties.instance = new Properties();
        }

        return Properties.instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return this.context;
    }
}
