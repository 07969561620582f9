/*
 * Runs the monitor screen in Robolectric against a shadow Bluetooth socket and checks what it
 * shows for Baum protocol blocks. setUp picks a paired device and launches BrailleMonitorActivity,
 * which starts BrailleTransmitService. connect builds that service from the started intent and
 * waits for its socket, feed writes raw bytes into the socket, and the helpers poll the main
 * looper until the command list, text or cells change. Tests that check text, cells or keys feed a
 * cell count block first.
 */
package com.fendelio.brailledisplayviewer.brailleMonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fendelio.brailledisplayviewer.R;
import com.fendelio.brailledisplayviewer.brailleMonitor.model.BrailleMonitorModel;
import com.fendelio.brailledisplayviewer.brailleMonitor.view.BrailleCellViewHolder;
import com.fendelio.brailledisplayviewer.brailleMonitor.view.BrailleMonitorActivity;
import com.fendelio.brailledisplayviewer.brailleService.BrailleTransmitService;
import com.fendelio.brailledisplayviewer.main.MainApp;
import com.fendelio.brailledisplayviewer.main.model.bluetooth.BaumBluetoothDevice;
import com.fendelio.brailledisplayviewer.main.model.brailletables.BrailleTableManager;
import com.fendelio.brailledisplayviewer.utils.CachedData;
import com.fendelio.brailledisplayviewer.utils.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class BrailleMonitorTest {

    private static final int ESC = 0x1b;

    private MainApp app;
    private ActivityController<BrailleMonitorActivity> controller;
    private BrailleMonitorActivity activity;
    private ServiceController<BrailleTransmitService> service;
    private BluetoothSocket socket;

    /**
     * CachedData and BrailleMonitorModel keep their values in static or singleton state, so the
     * cell count is reset to -1 and the device is set before the activity is built.
     */
    @Before
    public void setUp() {
        app = (MainApp) RuntimeEnvironment.getApplication();
        CachedData.getInstance().setCellCount(-1);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName("VARIO 40");
        BrailleMonitorModel.setBaumBluetoothDevice(new BaumBluetoothDevice(device));
        controller = Robolectric.buildActivity(BrailleMonitorActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        // Leaves no loading dialog for the 10 s timer, which outlives the test.
        controller.get().hideProgressBar();
        if (service != null) service.destroy();
    }

    /**
     * peekNextStartedService leaves the intent queued, so a later connect in the same test builds
     * a new service from the same intent. The socket is read from the presenter by reflection.
     */
    private void connect() throws Exception {
        Intent started = shadowOf(app).peekNextStartedService();
        assertEquals(BrailleTransmitService.class.getName(), started.getComponent().getClassName());
        service = Robolectric.buildService(BrailleTransmitService.class, started).create();
        Object presenter = ReflectionHelpers.getField(service.get(), "presenter");
        await(() -> {
            socket = ReflectionHelpers.getField(presenter, "bluetoothSocket");
            return socket != null && socket.isConnected();
        });
    }

    /**
     * Polls at most 300 times, sleeping 10 ms and running queued main-looper work each time, which
     * gives a condition about 3 s. The final assertTrue fails the test if it still does not hold.
     */
    private void await(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private void feed(int... bytes) throws Exception {
        OutputStream feeder = shadowOf(socket).getInputStreamFeeder();
        for (int b : bytes) feeder.write(b);
        feeder.flush();
    }

    private ListAdapter commands() {
        return ((ListView) controller.get().findViewById(R.id.listView_brailleMonitor_commands)).getAdapter();
    }

    /** Feeds one block and returns the command line that it adds. */
    private String command(int... bytes) throws Exception {
        // The count is taken before feeding, so the wait ends only once this block has added a
        // line, and the assertions treat item 0 as that newest line.
        int before = commands().getCount();
        feed(bytes);
        await(() -> commands().getCount() > before);
        return (String) commands().getItem(0);
    }

    private String text() {
        return ((TextView) controller.get().findViewById(R.id.textView_brailleMonitor_text)).getText().toString();
    }

    private RecyclerView cells() {
        return controller.get().findViewById(R.id.recyclerView_brailleMonitor_cells);
    }

    private String cell(int position) {
        // findViewHolderForAdapterPosition only finds holders that are laid out, so callers read a
        // cell after the list has updated.
        BrailleCellViewHolder holder = (BrailleCellViewHolder) cells().findViewHolderForAdapterPosition(position);
        return ((TextView) holder.itemView.findViewById(R.id.textView_itemBrailleCell)).getText().toString();
    }

    private boolean pressed(int id) {
        return activity.findViewById(id).isPressed();
    }

    @Test
    public void opensWithLoadingDialogToolbarKeysAndStartsTheService() throws Exception {
        // Right after setup the progress dialog is showing, before any cell count has arrived.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof ProgressDialog && loading.isShowing());
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        int[] views = {R.id.textView_brailleMonitor_text, R.id.button_brailleMonitor_b1, R.id.button_brailleMonitor_b0,
                R.id.button_brailleMonitor_d1, R.id.button_brailleMonitor_d6, R.id.button_brailleMonitor_upJoystick,
                R.id.button_brailleMonitor_leftJoystick, R.id.button_brailleMonitor_centerJoystick,
                R.id.button_brailleMonitor_rightJoystick, R.id.button_brailleMonitor_downJoystick,
                R.id.recyclerView_brailleMonitor_cells, R.id.listView_brailleMonitor_commands};
        for (int id : views) assertTrue(activity.findViewById(id) != null);
        assertEquals(BrailleTransmitService.class.getName(), shadowOf(app).peekNextStartedService().getComponent().getClassName());
    }

    @Test
    public void connectsOnChannel24WithTheFirstTableAndShowsTheCellCount() throws Exception {
        connect();
        // With no table saved, connecting stores the first asset table under braille_table_name.
        // mPort is the shadow socket's channel.
        String first = BrailleTableManager.getInstance().getBrailleTablesFromRes().get(0);
        assertEquals(first, app.getSharedPreferences("BRAILLE_DISPLAY_VIEWER", Context.MODE_PRIVATE).getString("braille_table_name", null));
        assertEquals(24, (int) ReflectionHelpers.getField(socket, "mPort"));

        // ESC 0x01 0x05 is a cell count of 5. It adds the cell_count line, hides the loading
        // dialog and sizes the cell list to five blank cells.
        assertEquals(app.getString(R.string.cell_count) + 5, command(ESC, 0x01, 0x05));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(5, cells().getAdapter().getItemCount());
        assertEquals(5, cells().getChildCount());
        assertEquals("", cell(4));
    }

    @Test
    public void connectsAndShowsTheCellCountWhenNoTableLoads() throws Exception {
        BrailleTableManager.getInstance().saveBrailleTableToSharedPref("missing.b2u");
        // A saved table that does not exist plus a Context whose getAssets throws leaves no table
        // to load. The connection and the cell count line must still appear.
        Properties.getInstance().setContext(new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                throw new IllegalStateException("assets cannot be read");
            }
        });
        connect();
        assertEquals(app.getString(R.string.cell_count) + 2, command(ESC, 0x01, 0x02));
    }

    @Test
    public void showsDeviceIdSerialNumberTextAndDots() throws Exception {
        BrailleTableManager.getInstance().saveBrailleTableToSharedPref("us_computer_braille.b2u");
        connect();
        command(ESC, 0x01, 0x03);

        int[] deviceId = new int[18];
        deviceId[0] = ESC;
        deviceId[1] = 0x84;
        for (int i = 0; i < 16; i++) deviceId[i + 2] = "VarioUltra 40   ".charAt(i);
        // Type 0x84 carries 16 bytes, and the trailing spaces of the name stay in the shown line.
        assertEquals(app.getString(R.string.device_id) + "VarioUltra 40   ", command(deviceId));
        assertEquals(app.getString(R.string.serial_number) + "12345678", command(ESC, 0x8a, '1', '2', '3', '4', '5', '6', '7', '8'));

        // Length 0x0006 counts bytes, not characters: 0xc3 0xa9 decode as UTF-8 into one é, so six
        // bytes show as the five-character Héllo.
        feed(ESC, 0x02, 0x00, 0x06, 'H', 0xc3, 0xa9, 'l', 'l', 'o');
        await(() -> text().equals("Héllo"));

        // Dots 1, dots 1-2 and a cursor cell with dots 1-4.
        feed(ESC, 0x03, 0x00, 0x03, 0x01, 0x03, 0xc9);
        await(() -> text().equals("ABC"));
        assertEquals("\u2801", cell(0));
        assertEquals("\u2809", cell(2));
    }

    @Test
    public void showsKeysPressedAndReleased() throws Exception {
        connect();
        command(ESC, 0x01, 0x02);

        // Type 0x33 takes two bytes. 0x00 0x05 gives B1 and B3, and the next block, 0x02 0x00,
        // gives B0 and replaces the earlier pressed set.
        assertEquals("B1 B3 " + app.getString(R.string.pressed_text), command(ESC, 0x33, 0x00, 0x05));
        assertTrue(pressed(R.id.button_brailleMonitor_b1) && pressed(R.id.button_brailleMonitor_b3));
        assertFalse(pressed(R.id.button_brailleMonitor_b2));
        assertEquals("B0 " + app.getString(R.string.pressed_text), command(ESC, 0x33, 0x02, 0x00));
        assertTrue(pressed(R.id.button_brailleMonitor_b0) && !pressed(R.id.button_brailleMonitor_b1));
        assertEquals(app.getString(R.string.released_text), command(ESC, 0x33, 0x00, 0x00));
        assertFalse(pressed(R.id.button_brailleMonitor_b0));

        assertEquals("D1 D3 " + app.getString(R.string.pressed_text), command(ESC, 0x24, 0x05));
        assertTrue(pressed(R.id.button_brailleMonitor_d1) && pressed(R.id.button_brailleMonitor_d3));
        // D keys come from one byte of type 0x24. After the 0x00 block, D1 still shows pressed and
        // clears only once 600 ms of looper time have passed.
        command(ESC, 0x24, 0x00);
        assertTrue(pressed(R.id.button_brailleMonitor_d1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertFalse(pressed(R.id.button_brailleMonitor_d1) || pressed(R.id.button_brailleMonitor_d3));

        String joystick = app.getString(R.string.joystick_text);
        // Joystick byte 0x02 is left and 0x10 is center. 0x00 logs upressed_joystick and clears
        // both.
        assertEquals(joystick + app.getString(R.string.left_joystick), command(ESC, 0x34, 0x02));
        assertTrue(pressed(R.id.button_brailleMonitor_leftJoystick));
        command(ESC, 0x34, 0x10);
        assertTrue(pressed(R.id.button_brailleMonitor_centerJoystick));
        assertEquals(joystick + app.getString(R.string.upressed_joystick), command(ESC, 0x34, 0x00));
        assertFalse(pressed(R.id.button_brailleMonitor_leftJoystick) || pressed(R.id.button_brailleMonitor_centerJoystick));

        // Type 0x27 carries the sensor key number, 7 here, and 0x00 releases it.
        assertEquals(app.getString(R.string.sensor_key_text) + "7 " + app.getString(R.string.pressed_text), command(ESC, 0x27, 0x07));
        assertEquals(app.getString(R.string.sensor_key_released), command(ESC, 0x27, 0x00));
    }

    @Test
    public void readsDoubledEscAsOneAndJoinsABlockSplitOverTwoReads() throws Exception {
        connect();
        command(ESC, 0x01, 0x02);
        // The declared length of 3 counts the doubled ESC once, so the text holds a single U+001B
        // between a and b.
        feed(ESC, 0x02, 0x00, 0x03, 'a', ESC, ESC, 'b');
        await(() -> text().equals("a\u001bb"));

        // The header and h are fed first. The test waits until the stream is drained and then 100
        // ms more before i arrives, so the two-byte block must be finished from a second read.
        feed(ESC, 0x02, 0x00, 0x02, 'h');
        await(() -> {
            try {
                return socket.getInputStream().available() == 0;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        Thread.sleep(100);
        feed('i');
        await(() -> text().equals("hi"));
    }

    @Test
    public void closesWithAToastWhenNoCellCountComesWithin10Seconds() throws Exception {
        // No cell count is fed. After more than 10 s, one looper pass must hide the dialog, finish
        // the activity and show the cannot_connect_to_device toast.
        Thread.sleep(10_500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(activity.isFinishing());
        assertEquals(app.getString(R.string.cannot_connect_to_device), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backAsksBeforeStoppingTheServiceAndClosing() {
        // Back opens an AlertDialog titled exit_confirmation with the ic_warning icon.
        activity.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.exit_confirmation),
                ((TextView) exit.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        ImageView icon = exit.findViewById(android.R.id.icon);
        assertEquals(R.drawable.ic_warning, shadowOf(icon.getDrawable()).getCreatedFromResId());

        exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(exit.isShowing() || activity.isFinishing());

        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // The positive button finishes the activity and stops BrailleTransmitService.
        assertEquals(BrailleTransmitService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void endOfStreamOrARepeatBindDisconnects() throws Exception {
        connect();
        // Closing the feeder ends the input stream, which must leave the socket disconnected.
        shadowOf(socket).getInputStreamFeeder().close();
        await(() -> !socket.isConnected());

        // Clearing socket before connect makes it wait for the new service's own socket.
        service.destroy();
        socket = null;
        connect();
        // A rebind after an unbind makes the service stop itself and drop the connection.
        service.bind().unbind().rebind();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertFalse(socket.isConnected());
    }

    @Test
    public void recreateKeepsCellsTextAndCommands() throws Exception {
        connect();
        command(ESC, 0x01, 0x02);
        feed(ESC, 0x03, 0x00, 0x02, 0x01, 0x03);
        await(() -> cell(1).equals("\u2803"));
        String shown = text();

        // The recreated activity shows the text, cells and newest command line that arrived before
        // it, without the loading dialog.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(shown, text());
        assertEquals("\u2801", cell(0));
        assertEquals(app.getString(R.string.cell_count) + 2, commands().getItem(0));
    }

    @Test
    public void recreateBeforeTheCellCountClosesWithTryAgain() {
        // Recreating before any cell count arrives finishes the activity with the try_again toast.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(app.getString(R.string.try_again), ShadowToast.getTextOfLatestToast());
    }
}
