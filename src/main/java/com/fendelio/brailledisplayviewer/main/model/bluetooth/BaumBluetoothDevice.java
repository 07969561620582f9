/*
 * Wraps an Android BluetoothDevice with its name and address, both read once at construction. It
 * can also hold only a display name with no device behind it.
 */
package com.fendelio.brailledisplayviewer.main.model.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.support.annotation.Nullable;

import com.fendelio.brailledisplayviewer.utils.Func;

import java.io.Serializable;

public class BaumBluetoothDevice implements Serializable {

    private BluetoothDevice bluetoothDevice;

    private String name_device;
    private String address_device;

    public BaumBluetoothDevice(BluetoothDevice bluetoothDevice) {
        if (bluetoothDevice != null) {
            this.bluetoothDevice = bluetoothDevice;

            this.name_device = bluetoothDevice.getName();
            this.address_device = bluetoothDevice.getAddress();
        } else {
            // A null device leaves the wrapped device and the address null and gives a placeholder
            // name.
            this.name_device = "Invalid Device";
        }
    }

    public BaumBluetoothDevice(String deviceName) {
        this.name_device = deviceName;
    }

    @Nullable
    public BluetoothDevice getBluetoothDevice() {
        return this.bluetoothDevice;
    }

    public String getDeviceName() {
        return this.name_device;
    }

    public String getDeviceAddress() {
        // An empty address is reported as null, so callers handle a single absent case.
        return Func.Text.isEmpty(this.address_device) ? null : this.address_device;
    }
}
