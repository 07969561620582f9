/*
 * A dialog that lists the Bluetooth devices the presenter returns. setPresenter must be called
 * before the view is created; otherwise onCreateView returns the inflated layout without wiring
 * its buttons or list. Tapping a row closes the dialog and sends the row position to the
 * presenter. The refresh button asks the presenter again for the device list, and the close button
 * only dismisses the dialog.
 */
package com.fendelio.brailledisplayviewer.main.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fendelio.brailledisplayviewer.R;
import com.fendelio.brailledisplayviewer.main.MainMVP;
import com.fendelio.brailledisplayviewer.main.OnItemClicked;
import com.fendelio.brailledisplayviewer.main.model.bluetooth.BaumBluetoothDevice;
import com.fendelio.brailledisplayviewer.main.model.bluetooth.BluetoothDeviceAdapter;

import java.util.List;

public class DeviceFragment extends DialogFragment implements View.OnClickListener{

    private MainMVP.MainPresenter presenter;

    private RecyclerView recyclerView_items;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View fragment = inflater.inflate(R.layout.fragment_items, container);

        // If the presenter is missing, the recycler view is never looked up and later clicks have
        // nothing to act on.
        if (fragment != null && presenter != null) {
            fragment.findViewById(R.id.button_close).setOnClickListener(this);
            fragment.findViewById(R.id.button_refresh).setOnClickListener(this);

            recyclerView_items = fragment.findViewById(R.id.recyclerView_items);
            recyclerView_items.setLayoutManager(new LinearLayoutManager(getContext()));

            setupDevices(false);
        }

        return fragment;
    }

    /**
     * A new adapter is built on each call, so a refresh shows whatever list the presenter returns
     * at that moment.
     */
    private void setupDevices(boolean withRefresh) {
        List<BaumBluetoothDevice> pairedDevices = presenter.getAvailableDevices();

        BluetoothDeviceAdapter bluetoothDeviceAdapter = new BluetoothDeviceAdapter(pairedDevices, new OnItemClicked() {
            @Override
            public void onItemClicked(View view, int position) {
                // The dialog is dismissed before the presenter is told, and the presenter's call
                // leads MainActivity to start the monitor screen.
                dismiss();
                presenter.onBluetoothDeviceItemSelected(position);
            }
        });

        recyclerView_items.setAdapter(bluetoothDeviceAdapter);

        // The toast appears only for a refresh the user asked for, not on the first load from
        // onCreateView.
        if (withRefresh)
            presenter.showToast(getString(R.string.refresh_done));
    }


    public void setPresenter(MainMVP.MainPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(View v) {
        // Only the refresh and close buttons are handled; clicks from other views are ignored.
        switch (v.getId()) {
            case R.id.button_refresh:
                setupDevices(true);
                break;

            case R.id.button_close:
                dismiss();
                break;

        }
    }
}
