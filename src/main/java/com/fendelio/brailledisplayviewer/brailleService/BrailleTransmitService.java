/*
 * Hosts the braille presenter in an Android service and acts as its view by sending the
 * presenter's intents out as broadcasts. onCreate sets up the presenter and starts the connection.
 * The service is sticky and hands out no binder, and onDestroy, onRebind and keepAlive(false) all
 * end the device connection.
 */
package com.fendelio.brailledisplayviewer.brailleService;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.fendelio.brailledisplayviewer.brailleService.presenter.BrailleTransmitPresenter;

public class BrailleTransmitService extends Service implements BrailleTransmitMVP.BrailleTransmitView {

    private BrailleTransmitMVP.BrailleTransmitPresenter presenter;
    public static final String BROADCAST_ACTION = "com.fendelio.brailledisplayviewer.brailleService.BrailleTransmitService";

    @Override
    public void onCreate() {
        super.onCreate();
        // The presenter uses this service as its view for context and broadcasts; setup must run
        // before connectToDevice, whose reader relies on the parser that setup builds.
        presenter = new BrailleTransmitPresenter(this);
        presenter.setup();
        presenter.connectToDevice();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes the system call onRebind when clients bind again.
        return true;
    }

    @Override
    public void onRebind(Intent intent) {
        // A new bind after an unbind closes the device connection and stops the service.
        keepAlive(false);
    }

    @Override
    public void keepAlive(boolean keepAlive) {
        if(keepAlive){
            // Starting itself keeps the service running after its clients unbind.
            startService(new Intent(this.getApplicationContext(), getClass()));
        }else{
            presenter.disconnectFromDevice();
            stopSelf();
        }
    }

    @Override
    public void sendIntent(Intent intent) {
        sendBroadcast(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Sticky, so if the process is killed the system recreates the service and onCreate
        // reconnects.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        presenter.disconnectFromDevice();
        super.onDestroy();
    }

    @Override
    public Context getContext() {
        // Application context, used by the presenter to look up strings.
        return getApplicationContext();
    }
}
