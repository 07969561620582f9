/*
 * The main screen. It creates a MainPresenter with itself as the view, and the presenter calls
 * back setupViews to wire three buttons. Each button click goes to the presenter, which decides
 * whether to open the device, table or information dialog or to show a toast. Selecting a device
 * stores it on BrailleMonitorModel and starts BrailleMonitorActivity. The activity registers a
 * Bluetooth state receiver in onCreate, unregisters it in onDestroy, and dismisses open dialogs in
 * onPause.
 */
package com.fendelio.brailledisplayviewer.main.view;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.fendelio.brailledisplayviewer.R;
import com.fendelio.brailledisplayviewer.brailleMonitor.model.BrailleMonitorModel;
import com.fendelio.brailledisplayviewer.brailleMonitor.view.BrailleMonitorActivity;
import com.fendelio.brailledisplayviewer.main.MainMVP;
import com.fendelio.brailledisplayviewer.main.model.bluetooth.BaumBluetoothDevice;
import com.fendelio.brailledisplayviewer.main.presenter.MainPresenter;
import com.fendelio.brailledisplayviewer.utils.Properties;

public class MainActivity extends AppCompatActivity implements MainMVP.MainView, View.OnClickListener{
    private MainMVP.MainPresenter presenter;

    private DeviceFragment fragment_devices;
    private TableFragment fragment_tables;
    private InformationFragment fragment_information;

    /**
     * Receives only adapter state-change broadcasts, matching the IntentFilter registered in
     * onCreate.
     */
    private final BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)){
                // If the extra is missing, the state defaults to BluetoothAdapter.ERROR, which
                // matches none of the cases below.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.ERROR);
                switch(state){
                    case BluetoothAdapter.STATE_OFF:
                        break;

                    case BluetoothAdapter.STATE_TURNING_OFF:
                        break;

                    case BluetoothAdapter.STATE_ON:
                        break;

                    case BluetoothAdapter.STATE_TURNING_ON:
                        break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // setContentView must run before this, because setup calls setupViews, which looks up
        // buttons in the inflated layout.
        presenter = new MainPresenter(this);
        presenter.setup();

        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        // This registration is paired with the unregisterReceiver call in onDestroy.
        registerReceiver(bluetoothStateReceiver, filter);
    }

    @Override
    public void setupViews(){
        findViewById(R.id.button_selectBrailleTables).setOnClickListener(this);
        findViewById(R.id.button_selectBluetoothDevices).setOnClickListener(this);
        findViewById(R.id.button_information).setOnClickListener(this);
    }

    @Override
    public void showBluetoothDevices() {
        fragment_devices = new DeviceFragment();
        // As a non-cancelable dialog, it closes only through its close button or when a device is
        // chosen, not by the back key or an outside tap.
        fragment_devices.setCancelable(false);
        // The presenter is set before show because the fragment's onCreateView needs it to build
        // the list.
        fragment_devices.setPresenter(presenter);
        fragment_devices.show(getSupportFragmentManager(),"Devices");
    }

    @Override
    public void showBrailleTables() {
        fragment_tables = new TableFragment();
        fragment_tables.setCancelable(false);
        fragment_tables.setPresenter(presenter);
        fragment_tables.show(getSupportFragmentManager(), "Tables");
    }

    @Override
    public void showInformation() {
        fragment_information = new InformationFragment();
        // Unlike the two list dialogs, this one can be closed with the back key or an outside tap.
        fragment_information.setCancelable(true);
        fragment_information.show(getSupportFragmentManager(), "Information");
    }

    @Override public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBluetoothDeviceSelected(int position) {
        BaumBluetoothDevice baumBluetoothDevice = presenter.getBaumBluetoothDeviceAt(position);
        // The chosen device goes to the next screen through a static setter on
        // BrailleMonitorModel, not through Intent extras.
        BrailleMonitorModel.setBaumBluetoothDevice(baumBluetoothDevice);

        final Intent intentLaunchBrailleMonitor = new Intent(Properties.getInstance().getContext(), BrailleMonitorActivity.class);
        startActivity(intentLaunchBrailleMonitor);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.button_selectBluetoothDevices:
                presenter.onBluetoothDevicesClicked();
                break;

            case R.id.button_selectBrailleTables:
                presenter.onBrailleTablesClicked();
                break;

            case R.id.button_information:
                presenter.onInformationClicked();
                break;
        }
    }

    @Override
    public Context getContext() {
        // The presenter takes its toast strings from the application context returned here.
        return getApplicationContext();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(bluetoothStateReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Each field holds the most recently shown dialog of its kind; it is null only if that
        // kind was never shown.
        if (fragment_devices != null)
            fragment_devices.dismiss();

        if (fragment_tables != null)
            fragment_tables.dismiss();

        if (fragment_information != null)
            fragment_information.dismiss();
    }
}
