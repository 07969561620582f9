/*
 * Runs MainActivity in Robolectric and checks its three buttons and the dialogs they open. Dialog
 * fragments are found by their tags Tables, Devices and Information. Their lists are measured and
 * laid out by hand so that rows exist to click and read. pair replaces the adapter's bonded
 * devices with named shadow devices, and the saved table is read back from the
 * BRAILLE_DISPLAY_VIEWER preferences. The last test calls MainModel directly for out-of-range and
 * empty lookups.
 */
package com.fendelio.brailledisplayviewer.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fendelio.brailledisplayviewer.R;
import com.fendelio.brailledisplayviewer.brailleMonitor.model.BrailleMonitorModel;
import com.fendelio.brailledisplayviewer.brailleMonitor.view.BrailleMonitorActivity;
import com.fendelio.brailledisplayviewer.main.model.MainModel;
import com.fendelio.brailledisplayviewer.main.model.brailletables.BrailleTableManager;
import com.fendelio.brailledisplayviewer.main.view.MainActivity;
import com.fendelio.brailledisplayviewer.utils.Properties;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private MainApp app;
    private MainActivity activity;
    private BluetoothAdapter adapter;

    @Before
    public void setUp() {
        app = (MainApp) RuntimeEnvironment.getApplication();
        adapter = BluetoothAdapter.getDefaultAdapter();
    }

    private void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Idling the main looper runs the work the click posted, such as showing or dismissing a
     * dialog fragment.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private DialogFragment dialog(String tag) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private RecyclerView rows(String tag) {
        RecyclerView list = dialog(tag).getView().findViewById(R.id.recyclerView_items);
        // Without a measure and layout pass the list has no bound rows, and
        // findViewHolderForAdapterPosition would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    private String rowText(RecyclerView list, int position, int textId) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(textId)).getText().toString();
    }

    private String savedTable() {
        return app.getSharedPreferences("BRAILLE_DISPLAY_VIEWER", Context.MODE_PRIVATE).getString("braille_table_name", null);
    }

    /**
     * Each call replaces the whole bonded set. Each address ends in the name's index, so the
     * devices of one call differ.
     */
    private void pair(String... names) {
        Set<BluetoothDevice> bonded = new HashSet<>();
        for (int i = 0; i < names.length; i++) {
            BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:5" + i);
            shadowOf(device).setName(names[i]);
            shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
            bonded.add(device);
        }
        shadowOf(adapter).setBondedDevices(bonded);
    }

    @Test
    public void startsMainActivityFromTheLauncher() {
        // MainApp has put itself into Properties before any activity starts.
        assertSame(app, Properties.getInstance().getContext());

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
        // Exactly one activity in the package answers the launcher intent, and the test launches
        // it through that intent.
        assertEquals(1, found.size());
        launcher.setClassName(app, found.get(0).activityInfo.name);
        activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();

        for (int id : new int[]{R.id.button_selectBrailleTables, R.id.button_selectBluetoothDevices, R.id.button_information}) {
            assertTrue(activity.findViewById(id).isShown());
        }
    }

    @Test
    public void tablesDialogListsAssetTablesAndSavesTheTappedOne() {
        start();
        click(R.id.button_selectBrailleTables);
        RecyclerView list = rows("Tables");
        // The assets hold two tables, and with none saved the first row's status icon is hidden.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imageView_brailleTable_status).getVisibility());

        String second = rowText(list, 1, R.id.textView_brailleTableName);
        assertTrue(second.endsWith(".b2u"));
        // Tapping a row saves its name as braille_table_name and dismisses the dialog.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(dialog("Tables"));
        assertEquals(second, savedTable());

        click(R.id.button_selectBrailleTables);
        list = rows("Tables");
        // On reopening, only the saved table's row shows its status icon.
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imageView_brailleTable_status).getVisibility());
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imageView_brailleTable_status).getVisibility());
        dialog("Tables").getView().findViewById(R.id.button_refresh).performClick();
        assertEquals(app.getString(R.string.refresh_done), ShadowToast.getTextOfLatestToast());
        dialog("Tables").getView().findViewById(R.id.button_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(dialog("Tables"));
    }

    @Test
    public void devicesButtonChecksTableThenBluetoothThenPairedDisplays() {
        start();
        // The checks run in order: no saved table gives select_table_message, then a table with
        // Bluetooth off gives turnOnBluetooth. With Bluetooth on and only a headset and an unnamed
        // device paired, it gives no_available_devices and opens no dialog.
        click(R.id.button_selectBluetoothDevices);
        assertEquals(app.getString(R.string.select_table_message), ShadowToast.getTextOfLatestToast());

        BrailleTableManager.getInstance().saveBrailleTableToSharedPref("us_computer_braille.b2u");
        click(R.id.button_selectBluetoothDevices);
        assertEquals(app.getString(R.string.turnOnBluetooth), ShadowToast.getTextOfLatestToast());

        shadowOf(adapter).setEnabled(true);
        pair("Headset", "");
        click(R.id.button_selectBluetoothDevices);
        assertEquals(app.getString(R.string.no_available_devices), ShadowToast.getTextOfLatestToast());
        assertNull(dialog("Devices"));
    }

    @Test
    public void devicesDialogListsBaumDisplaysAndOpensTheMonitorForTheTappedOne() {
        BrailleTableManager.getInstance().saveBrailleTableToSharedPref("us_computer_braille.b2u");
        shadowOf(adapter).setEnabled(true);
        pair("vario ultra", "Headset", "PRONTO! 40");
        start();
        click(R.id.button_selectBluetoothDevices);

        RecyclerView list = rows("Devices");
        // Of three paired devices only the two display names are listed, and Headset is left out.
        assertEquals(2, list.getAdapter().getItemCount());
        // The bonded devices come from a HashSet, so row order is not fixed and the names are
        // checked without positions.
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 2; i++) names.add(rowText(list, i, R.id.textView_deviceName));
        assertTrue(names.contains("vario ultra") && names.contains("PRONTO! 40"));

        dialog("Devices").getView().findViewById(R.id.button_refresh).performClick();
        assertEquals(app.getString(R.string.refresh_done), ShadowToast.getTextOfLatestToast());
        // Tapping row 1 stores that row's device on BrailleMonitorModel, dismisses the dialog and
        // starts BrailleMonitorActivity.
        rows("Devices").findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(dialog("Devices"));
        assertEquals(names.get(1), BrailleMonitorModel.getBaumBluetoothDevice().getDeviceName());
        assertEquals(BrailleMonitorActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        click(R.id.button_selectBluetoothDevices);
        dialog("Devices").getView().findViewById(R.id.button_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(dialog("Devices"));
    }

    @Test
    public void informationDialogShowsTheAppAndClosesOnBack() {
        start();
        click(R.id.button_information);
        DialogFragment information = dialog("Information");
        // The dialog can be cancelled, and its layout's first child shows app_name.
        assertTrue(information.isCancelable());
        assertTrue(information.getDialog().isShowing());
        TextView name = (TextView) ((ViewGroup) information.getView()).getChildAt(0);
        assertEquals(app.getString(R.string.app_name), name.getText().toString());

        information.getDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(dialog("Information"));
    }

    @Test
    public void modelLookupsOutsideTheListsGiveNothing() {
        // MainModel is built with null and queried without any screen.
        MainModel model = new MainModel(null);
        // Index 2 is past the two tables, so the name comes back as an empty string.
        assertEquals("", model.getBaumTableAt(2));
        // With Bluetooth off and nothing paired, index 0 gives null.
        assertNull(model.getBaumBluetoothDeviceAt(0));
        shadowOf(adapter).setEnabled(true);
        pair("BAUM SuperVario");
        assertEquals(1, model.getBaumDeviceList().size());
        // One paired Baum display gives a list of one, and index 1 is past it.
        assertNull(model.getBaumBluetoothDeviceAt(1));
        pair("Keyboard");
        // With only a non-display device paired, the list comes back as null rather than empty.
        assertNull(model.getBaumDeviceList());
    }
}
