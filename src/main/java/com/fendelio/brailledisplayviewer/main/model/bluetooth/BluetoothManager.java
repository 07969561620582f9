/*
 * Filters the adapter's bonded devices down to those whose names start with one of the Baum
 * product prefixes, wraps each match in BaumBluetoothDevice, and reports whether Bluetooth is
 * enabled. Each instance fetches the default adapter once, in its constructor.
 */
package com.fendelio.brailledisplayviewer.main.model.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.fendelio.brailledisplayviewer.utils.CLogger;
import com.fendelio.brailledisplayviewer.utils.Func;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class BluetoothManager {

    private BluetoothAdapter bluetoothAdapter;

    /**
     * The prefixes are upper case and isBaumDevice upper-cases the name first, so matching ignores
     * case: a device named vario 40 matches VARIO.
     */
    private String[] baumDeviceArray = {"BAUM", "VARIO", "PRONTO"};

    public BluetoothManager() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    public List<BaumBluetoothDevice> getBaumBluetoothDevice() {
        List<BaumBluetoothDevice> bluetoothDeviceList = null;

        try {
            // On a device without Bluetooth the default adapter is null, so this call throws and
            // the catch returns null. An empty bonded set gives an empty list.
            Set<BluetoothDevice> pairedBluetoothList = bluetoothAdapter.getBondedDevices();

            if (pairedBluetoothList != null) {
                bluetoothDeviceList = new ArrayList<>();

                for (BluetoothDevice btDevice : pairedBluetoothList) {
                    // A device must match a name prefix and also still be in the BOND_BONDED
                    // state.
                    if (isBaumDevice(btDevice.getName()) && btDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
                        bluetoothDeviceList.add(new BaumBluetoothDevice(btDevice));
                    }
                }

            }

        } catch (Exception e) {
            CLogger.e(e.getMessage());
            bluetoothDeviceList = null;
        }

        return bluetoothDeviceList;
    }


    private boolean isBaumDevice(String deviceName) {
        boolean isBaum = false;

        // Null or empty names are rejected here, before any prefix comparison.
        if (!Func.Text.isEmpty(deviceName)) {
            deviceName = deviceName.toUpperCase();

            for (String name : baumDeviceArray) {
                if (deviceName.startsWith(name)) {
                    isBaum = true;
                    break;
                }
            }
        }

        return isBaum;

    }

    public boolean isBluetoothOn() {
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

}
