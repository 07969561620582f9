/*
 * Model behind the main screen. It gets paired Baum-family devices from BluetoothManager and
 * caches the last list it fetched. It answers device lookups by index from that cache and table
 * lookups from the braille table assets. getBaumDeviceList must run before
 * getBaumBluetoothDeviceAt, because the latter reads only the cached list.
 */
package com.fendelio.brailledisplayviewer.main.model;

import com.fendelio.brailledisplayviewer.main.MainMVP;
import com.fendelio.brailledisplayviewer.main.model.bluetooth.BaumBluetoothDevice;
import com.fendelio.brailledisplayviewer.main.model.bluetooth.BluetoothManager;
import com.fendelio.brailledisplayviewer.main.model.brailletables.BrailleTableManager;
import com.fendelio.brailledisplayviewer.utils.CLogger;
import com.fendelio.brailledisplayviewer.utils.Func;

import java.util.List;

public class MainModel implements MainMVP.MainModel {

    private MainMVP.MainPresenter presenter;
    private BluetoothManager bluetoothManager;

    private List<BaumBluetoothDevice> baumBluetoothDeviceList;

    public MainModel(MainMVP.MainPresenter presenter) {
        this.presenter = presenter;

        bluetoothManager = new BluetoothManager();
    }


    @Override
    public List<BaumBluetoothDevice> getBaumDeviceList() {
        // A fresh manager fetches the default adapter again on every refresh, and isBluetoothOn
        // then uses this newer manager.
        bluetoothManager = new BluetoothManager();

        baumBluetoothDeviceList = bluetoothManager.getBaumBluetoothDevice();

        // A list rejected by Func.Lists.isValid comes back as null, so callers must check for null
        // and not only for size.
        return Func.Lists.isValid(baumBluetoothDeviceList) ? baumBluetoothDeviceList : null;
    }

    @Override
    public boolean isBluetoothOn() {
        return bluetoothManager != null && bluetoothManager.isBluetoothOn();
    }

    @Override
    public BaumBluetoothDevice getBaumBluetoothDeviceAt(int selectedIndex) {
        BaumBluetoothDevice baumBluetoothDevice = null;

        try {
            // With no cached list the result stays null, and an index out of range is caught and
            // logged, which also gives null.
            if (Func.Lists.isValid(baumBluetoothDeviceList))
                baumBluetoothDevice = baumBluetoothDeviceList.get(selectedIndex);

        } catch (Exception e) {
            CLogger.e("GetBluetoothAt", e);
        }

        return baumBluetoothDevice;
    }

    @Override
    public String getBaumTableAt(int selectedIndex) {
        List<String> listTables = BrailleTableManager.getInstance().getBrailleTablesFromRes();
        // An index past the end of the list, or an empty asset list, yields an empty string and
        // not an exception.
        return (Func.Lists.isValid(listTables) && selectedIndex < listTables.size()) ? listTables.get(selectedIndex) : "";
    }

}
