/*
 * Connects the main screen to a MainModel that this presenter builds for itself. It passes UI
 * events on to view methods and data requests to the model. Tapping the device button runs three
 * checks in a fixed order: a braille table must be selected, Bluetooth must be on, and the model's
 * device list must be valid. Each failed check shows its own toast instead of the device dialog.
 * Choosing a table looks up its name in the model and saves it through the BrailleTableManager
 * singleton.
 */
package com.fendelio.brailledisplayviewer.main.presenter;

import com.fendelio.brailledisplayviewer.R;
import com.fendelio.brailledisplayviewer.main.MainMVP;
import com.fendelio.brailledisplayviewer.main.model.MainModel;
import com.fendelio.brailledisplayviewer.main.model.bluetooth.BaumBluetoothDevice;
import com.fendelio.brailledisplayviewer.main.model.brailletables.BrailleTableManager;
import com.fendelio.brailledisplayviewer.utils.Func;
import com.fendelio.brailledisplayviewer.utils.Properties;

import java.util.List;

public class MainPresenter implements MainMVP.MainPresenter {

    private MainMVP.MainView view;
    private MainMVP.MainModel model;

    public MainPresenter(MainMVP.MainView view) {
        this.view = view;
        // The model is given this presenter when it is built, so the view and the model both refer
        // to the same presenter.
        this.model = new MainModel(this);
    }

    @Override public void setup() {
        view.setupViews();
    }

    @Override public void showToast(String message) {
        view.showToast(message);
    }

    @Override public void onBluetoothDeviceItemSelected(int position) {
        view.onBluetoothDeviceSelected(position);
    }

    @Override public void onBrailleTableItemSelected(int position) {
        // The position comes from a TableFragment row, so it must index the model's table list in
        // the same order as the list shown there.
        final String tableName = model.getBaumTableAt(position);
        // A name is saved only if Func.Text.isEmpty does not flag it; otherwise the stored
        // selection stays as it was.
        if (!Func.Text.isEmpty(tableName)){
            BrailleTableManager.getInstance().saveBrailleTableToSharedPref(tableName);
        }
    }

    @Override
    public void onBluetoothDevicesClicked() {
        // The table check comes first, so with no table chosen the user gets the select-table
        // message even when Bluetooth is off.
        if (BrailleTableManager.getInstance().hasSelectedTable()) {
            if (isBluetoothOn()) {
                if (isDeviceAvailable()) {
                    view.showBluetoothDevices();
                } else {
                    view.showToast(view.getContext().getString(R.string.no_available_devices));
                }
            }else {
                view.showToast(Properties.getInstance().getContext().getString(R.string.turnOnBluetooth));
            }
        }else{
            view.showToast(view.getContext().getString(R.string.select_table_message));
        }
    }

    @Override
    public void onBrailleTablesClicked() {
        view.showBrailleTables();
    }

    @Override
    public List<BaumBluetoothDevice> getAvailableDevices() {
        // DeviceFragment builds its list from this, and later row positions go back through
        // getBaumBluetoothDeviceAt against the same model list.
        return model.getBaumDeviceList();
    }

    @Override
    public BaumBluetoothDevice getBaumBluetoothDeviceAt(int position) {
        return model.getBaumBluetoothDeviceAt(position);
    }

    @Override public void onInformationClicked() {
        view.showInformation();
    }

    /**
     * The device dialog opens only when Func.Lists.isValid accepts the model's current device
     * list.
     */
    private boolean isDeviceAvailable() {
        return Func.Lists.isValid(model.getBaumDeviceList());
    }

    @Override
    public boolean isBluetoothOn() {
        return model.isBluetoothOn();
    }
}
