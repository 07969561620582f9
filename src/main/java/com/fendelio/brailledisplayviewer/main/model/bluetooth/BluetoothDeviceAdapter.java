/*
 * RecyclerView adapter that shows one row per BaumBluetoothDevice, by its name. It inflates
 * item_bluetooth_device for each row and hands the same OnItemClicked to every view holder, so a
 * tap reports back with the row's position.
 */
package com.fendelio.brailledisplayviewer.main.model.bluetooth;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fendelio.brailledisplayviewer.R;
import com.fendelio.brailledisplayviewer.main.OnItemClicked;
import com.fendelio.brailledisplayviewer.main.view.BluetoothDeviceViewHolder;
import com.fendelio.brailledisplayviewer.utils.CLogger;
import com.fendelio.brailledisplayviewer.utils.Func;

import java.util.ArrayList;
import java.util.List;

public class BluetoothDeviceAdapter extends RecyclerView.Adapter<BluetoothDeviceViewHolder> {

    private List<BaumBluetoothDevice> baumBluetoothDeviceList;

    private OnItemClicked onItemClicked;

    public BluetoothDeviceAdapter(List<BaumBluetoothDevice> devicesList, OnItemClicked onItemClicked) {
        this.baumBluetoothDeviceList = devicesList;

        this.onItemClicked = onItemClicked;

        // A list rejected by Func.Lists.isValid is replaced with an empty ArrayList, because
        // binding and counting read this field without a null check.
        if (!Func.Lists.isValid(this.baumBluetoothDeviceList))
            this.baumBluetoothDeviceList = new ArrayList<>();
    }

    @Override
    public BluetoothDeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bluetooth_device, parent, false);

        return new BluetoothDeviceViewHolder(view, this.onItemClicked);
    }

    @Override
    public void onBindViewHolder(BluetoothDeviceViewHolder holder, int position) {
        try {
            // If the lookup fails, the error is logged and the row shows a placeholder name. A
            // null entry leaves the holder's earlier text in place, which matters because holders
            // are recycled.
            BaumBluetoothDevice baumBluetoothDevice = baumBluetoothDeviceList.get(position);

            if (baumBluetoothDevice != null) {
                holder.setBluetoothDeviceName(baumBluetoothDevice.getDeviceName());
            }

        } catch (Exception e) {
            CLogger.e("BT_ADAPT_HODLER", e);
            holder.setBluetoothDeviceName("Invalid Device");
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 when the list is empty.
        return Func.Lists.isValid(baumBluetoothDeviceList) ? baumBluetoothDeviceList.size() : 0;
    }

}
