/*
 * Stores the application context in the Properties singleton at startup, before any other code
 * reads it from there.
 */
package com.fendelio.brailledisplayviewer.main;

import android.app.Application;

import com.fendelio.brailledisplayviewer.utils.Properties;

public class MainApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        Properties.getInstance().setContext(getApplicationContext());
    }

}
