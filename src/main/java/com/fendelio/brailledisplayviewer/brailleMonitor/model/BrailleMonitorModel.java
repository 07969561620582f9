/*
 * Holds a presenter reference and a Bluetooth device kept in a static field, so every instance and
 * every caller of the static accessors share one device until it is replaced; setup does nothing.
 */
package com.fendelio.brailledisplayviewer.brailleMonitor.model;

import com.fendelio.brailledisplayviewer.brailleMonitor.BrailleMonitorMVP;
import com.fendelio.brailledisplayviewer.main.model.bluetooth.BaumBluetoothDevice;

public class BrailleMonitorModel implements BrailleMonitorMVP.BrailleMonitorModel {

    //region Variables
    private static BaumBluetoothDevice baumBluetoothDevice;
    private BrailleMonitorMVP.BrailleMonitorPresenter presenter;
    //endregion


    //region BrailleMonitorMVP.BrailleMonitorModel
    public BrailleMonitorModel(BrailleMonitorMVP.BrailleMonitorPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setup() {

    }
    //endregion

    //region Getters & Setters

    public static BaumBluetoothDevice getBaumBluetoothDevice() {
        return baumBluetoothDevice;
    }

    /**
     * Overwrites the device shared by all instances; passing null clears it.
     */
    public static void setBaumBluetoothDevice(BaumBluetoothDevice baumBluetoothDevice) {
        BrailleMonitorModel.baumBluetoothDevice = baumBluetoothDevice;
    }
    //endregion

}
