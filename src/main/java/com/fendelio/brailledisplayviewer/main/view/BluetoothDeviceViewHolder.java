/*
 * Holds one row of the device list. It shows a device name in a TextView and reports taps on the
 * row, with the row's layout position, to the OnItemClicked callback it was built with.
 */
package com.fendelio.brailledisplayviewer.main.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fendelio.brailledisplayviewer.R;
import com.fendelio.brailledisplayviewer.main.OnItemClicked;

/**
 * BluetoothDeviceViewHolder class
 *
 * Represents a view for Devices in a list.
 */
public class BluetoothDeviceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private TextView textView_name;
    private OnItemClicked onItemClicked;

    public BluetoothDeviceViewHolder(View itemView, OnItemClicked onItemClicked) {
        super(itemView);
        this.onItemClicked = onItemClicked;
        // The listener is set on the whole row, so a tap anywhere on it counts as a selection.
        itemView.setOnClickListener(this);

        textView_name = itemView.findViewById(R.id.textView_deviceName);
    }

    public void setBluetoothDeviceName(String text) {
        // Newline characters are removed so the name shows on one line; for example "Dev\nA"
        // becomes "DevA".
        final String newText = text.replaceAll("\n","");
        textView_name.setText(newText);
    }

    @Override
    public void onClick(View v) {
        onItemClicked.onItemClicked(v, getLayoutPosition());
    }
}
