/*
 * Declares the contract between the presenter, which connects to the braille display and reads its
 * data, and the service that hosts it, sends its broadcasts and supplies a context.
 */
package com.fendelio.brailledisplayviewer.brailleService;

import android.content.Context;
import android.content.Intent;

public interface BrailleTransmitMVP {

    interface BrailleTransmitPresenter {
        void setup();
        void connectToDevice();
        void disconnectFromDevice();
        void receivingDataReader();
        void setupProtocol();
    }

    interface BrailleTransmitView {
        void keepAlive(boolean keepAlive);
        void sendIntent(Intent intent);
        Context getContext();
    }
}
