/*
 * Declares the contracts of the main screen's model-view-presenter split. The model supplies
 * paired devices, braille table names and the Bluetooth state. The presenter receives the view's
 * click and selection events and relays device lookups and toasts. The view shows the device list,
 * the table list, the information screen or a toast, and it exposes its Context.
 */
package com.fendelio.brailledisplayviewer.main;

import android.content.Context;

import com.fendelio.brailledisplayviewer.main.model.bluetooth.BaumBluetoothDevice;

import java.util.List;

public interface MainMVP {

    interface MainModel {

        List<BaumBluetoothDevice> getBaumDeviceList();

        BaumBluetoothDevice getBaumBluetoothDeviceAt(int selectedIndex);

        /**
         * Implemented by MainModel as a lookup by position in the list of table assets.
         */
        String getBaumTableAt(int selectedIndex);

        boolean isBluetoothOn();

    }

    interface MainPresenter {

        List<BaumBluetoothDevice> getAvailableDevices();

        boolean isBluetoothOn();

        BaumBluetoothDevice getBaumBluetoothDeviceAt(int selectedIndex);

        void setup();

        void showToast(String text);

        void onBrailleTablesClicked();

        void onBrailleTableItemSelected(int selectedIndex);

        void onBluetoothDevicesClicked();

        void onBluetoothDeviceItemSelected(int selectedIndex);

        void onInformationClicked();
    }

    interface MainView {

        void showBluetoothDevices();

        void showBrailleTables();

        void showInformation();

        void showToast(String text);

        Context getContext();

        void onBluetoothDeviceSelected(int selectedIndex);

        void setupViews();
    }


}
