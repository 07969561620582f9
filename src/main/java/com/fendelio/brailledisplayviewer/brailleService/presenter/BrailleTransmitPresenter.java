/*
 * Reads the byte stream from a braille display over Bluetooth and turns each decoded event into a
 * broadcast for the monitor screen. setup builds the parser, a ProtocolBaum around that parser and
 * one shared Intent, then setupProtocol registers a callback for each event type. Each callback
 * writes an action tag and its payload into that intent and hands it to the view. connectToDevice
 * creates an RFCOMM socket on a short-lived thread and starts a reader thread that connects and
 * feeds every chunk it reads to the parser. disconnectFromDevice interrupts the reader, closes the
 * socket and streams, and drops the parser and protocol.
 */
package com.fendelio.brailledisplayviewer.brailleService.presenter;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;

import com.fendelio.brailledisplayviewer.R;
import com.fendelio.brailledisplayviewer.brailleData.DataParser;
import com.fendelio.brailledisplayviewer.brailleData.ProtocolBaum;
import com.fendelio.brailledisplayviewer.brailleData.ProtocolBaumInterfaces;
import com.fendelio.brailledisplayviewer.brailleMonitor.model.BrailleMonitorModel;
import com.fendelio.brailledisplayviewer.brailleMonitor.view.BrailleMonitorActivity;
import com.fendelio.brailledisplayviewer.brailleService.BrailleTransmitMVP;
import com.fendelio.brailledisplayviewer.brailleService.BrailleTransmitService;
import com.fendelio.brailledisplayviewer.main.model.bluetooth.BaumBluetoothDevice;
import com.fendelio.brailledisplayviewer.main.model.brailletables.BrailleTable;
import com.fendelio.brailledisplayviewer.main.model.brailletables.BrailleTableManager;
import com.fendelio.brailledisplayviewer.utils.CLogger;
import com.fendelio.brailledisplayviewer.utils.CachedData;
import com.fendelio.brailledisplayviewer.utils.Func;

import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class BrailleTransmitPresenter implements BrailleTransmitMVP.BrailleTransmitPresenter{

    private BrailleTransmitMVP.BrailleTransmitView view;
    /**
     * One intent is reused for every broadcast. Each callback overwrites only its own keys, so
     * extras left by earlier events stay attached to later broadcasts.
     */
    private Intent dataIntent;
    /**
     * Static, so it is shared by every presenter instance; connectToDevice refills it from
     * BrailleMonitorModel and disconnectFromDevice clears it.
     */
    private static BaumBluetoothDevice baumBluetoothDevice;
    private BluetoothSocket bluetoothSocket;
    private OutputStreamWriter outputStreamWriter;
    private InputStream inputStream;
    private DataParser dataParser;
    private ProtocolBaum protocolBaum;
    private CachedData cachedData;
    private BrailleTable brailleTable;
    private BrailleTableManager brailleTableManager;
    /**
     * Set when the reader starts and cleared by disconnectFromDevice; while it is non-null,
     * connectToDevice starts no second reader.
     */
    private Thread thread_waitData;

    public BrailleTransmitPresenter(BrailleTransmitMVP.BrailleTransmitView view){
        this.view = view;
    }

    @Override
    public void setup() {
        dataIntent = new Intent(BrailleTransmitService.BROADCAST_ACTION);
        thread_waitData = null;
        bluetoothSocket = null;
        brailleTableManager = BrailleTableManager.getInstance();
        brailleTable = brailleTableManager.getBrailleTable();
        CLogger.e("TABLE: " + (brailleTable != null ? brailleTable.getTableName() : null));
        cachedData = CachedData.getInstance();
        dataParser = new DataParser();
        // The protocol wraps the same parser that the reader thread feeds, and its callbacks are
        // registered here, before any connection exists.
        protocolBaum = new ProtocolBaum(dataParser);
        setupProtocol();
    }

    @Override
    public void setupProtocol() {
        CLogger.e("SETUP PROTOCOL");
        protocolBaum.setOnBrailleKeysReceived(new ProtocolBaumInterfaces.OnBrailleKeysReceived() {

            @Override
            public void onBrailleKeysReceived(byte[] keys) {
                // For key indexes 0 to 7 the bits come from keys[1], and from 8 on they come from
                // keys[0]. The mask is 1 << (i % 8), because % binds tighter than <<. Example:
                // keys = {0x02, 0x05} marks indexes 0 and 2 from the second byte and index 9 from
                // the first. keys needs at least two bytes whenever the key list is non-empty.
                int byteIndex = 1;
                int currentBit;
                boolean isFound = false;
                StringBuilder stringBuilder = new StringBuilder();
                ArrayList<Integer> pressedButtons = new ArrayList<>();
                for(int i=0; i<cachedData.getBrailleKeys().length;i++){
                    if(i > 7)
                        byteIndex = 0;
                    currentBit = keys[byteIndex] & (1 << i % 8);
                    // Comparing against the mask also works for bit 7: the sign-extended byte
                    // ANDed with 128 still gives 128.
                    if(currentBit == 1 << i % 8){
                        stringBuilder.append(cachedData.getBrailleKeyAt(i));
                        stringBuilder.append(" ");
                        isFound = true;

                        if(!pressedButtons.contains(i)) {
                            pressedButtons.add(i);
                        }
                    }
                }
                // The text lists the names of the set keys followed by the pressed string, or
                // holds only the released string when no bit is set; on release an empty index
                // list is sent.
                if(isFound){
                    stringBuilder.append(view.getContext().getString(R.string.pressed_text));
                }else{
                    stringBuilder.append(view.getContext().getString(R.string.released_text));
                }

                dataIntent.putExtra(CachedData.ACTION_NAME_TAG, CachedData.SIMULATE_EVENT_TAG);
                // view_type tells the receiver which key group the indexes belong to.
                dataIntent.putExtra(CachedData.VIEW_TYPE_TAG, BrailleMonitorActivity.BRAILLE_BUTTON_TYPE);
                dataIntent.putExtra(CachedData.INDEX_ARRAY, pressedButtons);
                dataIntent.putExtra(CachedData.ADD_COMMAND_TAG, stringBuilder.toString());

                view.sendIntent(dataIntent);
            }
        });
        protocolBaum.setOnCellCountReceived(new ProtocolBaumInterfaces.OnCellCountReceived() {
            @Override
            public void onCellCountReceived(int cellCount) {
                dataIntent.putExtra(CachedData.ACTION_NAME_TAG, CachedData.CELL_NUMBER_TAG);
                dataIntent.putExtra(CachedData.CELL_NUMBER_TAG, cellCount);
                // The count is also stored in CachedData, so it stays available after the
                // broadcast.
                cachedData.setCellCount(cellCount);
                view.sendIntent(dataIntent);
            }
        });
        protocolBaum.setOnDeviceIDReceived(new ProtocolBaumInterfaces.OnDeviceIdReceived() {
            @Override
            public void onDeviceIdReceived(String devID) {
                CLogger.e("onDeviceID");
                dataIntent.putExtra(CachedData.ACTION_NAME_TAG, CachedData.DEVICE_ID_TAG);
                dataIntent.putExtra(CachedData.DEVICE_ID_TAG, devID);
                view.sendIntent(dataIntent);
            }
        });
        protocolBaum.setOnDisplayKeysReceived(new ProtocolBaumInterfaces.OnDisplayKeysReceived() {
            @Override
            public void onDisplayKeysReceived(byte keys) {
                CLogger.e("onDisplayKeys");
                StringBuilder stringBuilder = new StringBuilder();
                boolean isFound = false;
                ArrayList<Integer> pressedButtons = new ArrayList<>();
                // A single byte, where bit i stands for display key i, checked up to the number of
                // display keys in CachedData. For example, keys = 0x03 marks indexes 0 and 1.
                for(int i=0; i<cachedData.getDisplayKeys().length;i++){
                    if((keys & (1 << i)) == 1<<i){
                        stringBuilder.append(cachedData.getBrailleDisplayKeyAt(i));
                        stringBuilder.append(" ");
                        isFound = true;

                        if(!pressedButtons.contains(i)) {
                            pressedButtons.add(i);
                        }
                    }
                }
                if(isFound){
                    stringBuilder.append(view.getContext().getString(R.string.pressed_text));
                }else{
                    stringBuilder.append(view.getContext().getString(R.string.released_text));
                }

                dataIntent.putExtra(CachedData.ACTION_NAME_TAG, CachedData.SIMULATE_EVENT_TAG);
                dataIntent.putExtra(CachedData.INDEX_ARRAY, pressedButtons);
                dataIntent.putExtra(CachedData.VIEW_TYPE_TAG, BrailleMonitorActivity.DISPLAY_BUTTON_TYPE);
                dataIntent.putExtra(CachedData.ADD_COMMAND_TAG, stringBuilder.toString());
                view.sendIntent(dataIntent);
            }
        });
        protocolBaum.setOnDotsReceived(new ProtocolBaumInterfaces.OnDotsReceived() {
            @Override
            public void onDotsReceived(Byte[] dots) {
                CLogger.e("onDots");
                // Without a braille table the dots are dropped and nothing is sent; dots that
                // convert to empty text are dropped too.
                if(brailleTable != null){

                    String dataText = brailleTable.getTextFromDots(dots);

                    CLogger.e("TABLE NAME: " + brailleTable.getTableName());

                    if(!Func.Text.isEmpty(dataText)) {

                        dataIntent.putExtra(CachedData.ACTION_NAME_TAG, CachedData.DOTS_RECEIVED_EVENT_TAG);
                        dataIntent.putExtra(CachedData.DOTS_TEXT_TAG, dataText);
                        // DOTS_TAG carries the table's own dots array, not the dots argument
                        // received here.
                        dataIntent.putExtra(CachedData.DOTS_TAG, brailleTable.getDotsArray());
                        view.sendIntent(dataIntent);
                    }
                }

            }
        });
        protocolBaum.setOnJoystickReceived(new ProtocolBaumInterfaces.OnJoystickReceived() {
            @Override
            public void onJoystickReceived(byte value) {
                CLogger.e("onJoystick");
                StringBuilder stringBuilder = new StringBuilder();

                stringBuilder.append(view.getContext().getString(R.string.joystick_text));
                // Zero adds the unpressed text, and each set bit adds its own text: 1 up, 2 left,
                // 4 down, 8 right, 16 released. So value 5 gives the joystick text, then up, then
                // down.
                if( value == 0) {
                    stringBuilder.append(view.getContext().getString(R.string.upressed_joystick));
                }
                if((value & 1) == 1){
                    stringBuilder.append(view.getContext().getString(R.string.up_joystick));
                }
                if((value & 2) == 2){
                    stringBuilder.append(view.getContext().getString(R.string.left_joystick));
                }
                if((value & 4) == 4){
                    stringBuilder.append(view.getContext().getString(R.string.down_joystick));
                }
                if((value & 8) == 8){
                    stringBuilder.append(view.getContext().getString(R.string.right_joystick));
                }
                if((value & 16) == 16){
                    stringBuilder.append(view.getContext().getString(R.string.released_text));
                }
                dataIntent.putExtra(CachedData.ACTION_NAME_TAG, CachedData.SIMULATE_EVENT_TAG);
                // Here INDEX_TAG carries the raw bit value, not a list of indexes.
                dataIntent.putExtra(CachedData.INDEX_TAG, Integer.valueOf(value));
                dataIntent.putExtra(CachedData.VIEW_TYPE_TAG, BrailleMonitorActivity.JOYSTICK_BUTTON_TYPE);
                dataIntent.putExtra(CachedData.ADD_COMMAND_TAG, stringBuilder.toString());
                view.sendIntent(dataIntent);
            }
        });
        protocolBaum.setOnSensorKeysReceived(new ProtocolBaumInterfaces.OnSensorKeysReceived() {
            @Override
            public void onSensorKeysReceived(byte value) {
                CLogger.e("onSensor");
                StringBuilder stringBuilder = new StringBuilder();

                // value is a signed byte, so only 1 to 127 give the numbered pressed text; 0 and
                // values with the top bit set give the released text. Example: 3 yields the sensor
                // text, "3", a space and the pressed text.
                if(value > 0) {
                    stringBuilder.append(view.getContext().getString(R.string.sensor_key_text));
                    stringBuilder.append(value);
                    stringBuilder.append(" ");
                    stringBuilder.append(view.getContext().getString(R.string.pressed_text));
                } else {
                    stringBuilder.append(view.getContext().getString(R.string.sensor_key_released));
                }
                dataIntent.putExtra(CachedData.ACTION_NAME_TAG, CachedData.SIMULATE_EVENT_TAG);
                dataIntent.putExtra(CachedData.INDEX_TAG, Integer.valueOf(value));
                dataIntent.putExtra(CachedData.VIEW_TYPE_TAG, BrailleMonitorActivity.SENSOR_BUTTON_TYPE);
                dataIntent.putExtra(CachedData.ADD_COMMAND_TAG, stringBuilder.toString());
                view.sendIntent(dataIntent);
            }
        });
        protocolBaum.setOnSerialNumberReceived(new ProtocolBaumInterfaces.OnSerialNumberReceived() {
            @Override
            public void onSerialNumberReceived(String serialNumber) {
                CLogger.e("onSerialNumber");
                dataIntent.putExtra(CachedData.ACTION_NAME_TAG, CachedData.SERIAL_NUMBER_TAG);
                dataIntent.putExtra(CachedData.SERIAL_NUMBER_TAG, serialNumber);
                view.sendIntent(dataIntent);
            }
        });
        protocolBaum.setOnTextReceived(new ProtocolBaumInterfaces.OnTextReceived() {
            @Override
            public void onTextReceived(String text) {
                CLogger.e("onText");
                // Empty text is not broadcast.
                if(!Func.Text.isEmpty(text)) {
                    dataIntent.putExtra(CachedData.ACTION_NAME_TAG, CachedData.ADD_TEXT_TAG);
                    dataIntent.putExtra(CachedData.ADD_TEXT_TAG, text);
                    view.sendIntent(dataIntent);
                }
            }
        });
    }

    @Override
    public void connectToDevice() {
        try{
            // The device is read again on every call. The table is fetched again only when a
            // device exists and setup found none; the if has no braces, so the table check is its
            // only body.
            baumBluetoothDevice = BrailleMonitorModel.getBaumBluetoothDevice();
            if(baumBluetoothDevice != null)
                if(brailleTable == null){
                    brailleTable = brailleTableManager.getBrailleTable();
                }

            // Runs later on thread_waitData, started by the worker below once a socket exists.
            final Runnable reader = new Runnable() {
                @Override
                public void run() {
                    receivingDataReader();
                }
            };

            Runnable r = new Runnable() {
                @Override
                public void run() {
                    try {
                        // If no device was stored, baumBluetoothDevice is null and this line
                        // throws; the catch logs it, and no socket or reader is made.
                        BluetoothDevice device = baumBluetoothDevice.getBluetoothDevice();
                        if(device != null) {
                            Method methodSocket;
                            // createRfcommSocket is looked up by name at runtime and invoked with
                            // the fixed argument 24. Any failure to look it up or invoke it is
                            // only logged, and bluetoothSocket keeps its previous value.
                            methodSocket = device.getClass().getMethod("createRfcommSocket", new Class[]{int.class});
                            bluetoothSocket = (BluetoothSocket)methodSocket.invoke(baumBluetoothDevice.getBluetoothDevice(), 24);

                            // A reader starts only if none is recorded, so connecting again while
                            // a reader runs starts no second reader.
                            if (thread_waitData == null) {
                                thread_waitData = new Thread(reader);
                                thread_waitData.start();
                            }
                        }
                    } catch (Exception e) {
                        CLogger.e("ConnectionToDevice", e);
                    }
                }
            };

            // Socket creation runs off the calling thread, so connectToDevice returns at once; the
            // outer catch sees only errors raised before this thread starts.
            Thread thread = new Thread(r);
            thread.start();

        }catch(Exception ex){
            CLogger.e(ex.getMessage());
        }
    }

    @Override
    public void disconnectFromDevice() {
        try {
            // Interrupting alone does not unblock a pending InputStream.read. Closing the socket
            // next makes that read throw, and the reader's catch then ends the thread.
            if (thread_waitData != null) {
                thread_waitData.interrupt();
                thread_waitData = null;
            }
            if (bluetoothSocket != null) {
                bluetoothSocket.close();
            }
            if (inputStream != null) {
                inputStream.close();
                inputStream = null;
            }
            if (outputStreamWriter != null) {
                outputStreamWriter.close();
                outputStreamWriter = null;
            }
            // With dataParser and protocolBaum null, setup must run again before the next
            // connectToDevice; otherwise the new reader fails on its first processData call.
            dataParser = null;
            protocolBaum = null;
            baumBluetoothDevice = null;
        } catch (Exception e) {
            CLogger.e("DisconnectFromDevice", e);
        }

    }

    @Override
    public void receivingDataReader() {
        try {
            if (bluetoothSocket != null) {
                bluetoothSocket.connect();

                if(bluetoothSocket.isConnected()) {
                    outputStreamWriter = new OutputStreamWriter(bluetoothSocket.getOutputStream());
                    inputStream = bluetoothSocket.getInputStream();

                    if (inputStream != null && outputStreamWriter != null) {
                        final int size = 1024;
                        byte[] buffer =  new byte[size];           // buffer store for the stream
                        int read_bytes;       // bytes returned from read()

                        // At end of stream, disconnectFromDevice interrupts this same thread,
                        // because it is thread_waitData, and this check then ends the loop.
                        while (!Thread.currentThread().isInterrupted()) {
                            read_bytes = inputStream.read(buffer);
                            if(read_bytes != -1) {
                                // While a read fills all 1024 bytes and the last byte is non-zero,
                                // that chunk is parsed and the stream is read again. For example,
                                // 1500 waiting bytes: the first 1024 are parsed here and the final
                                // 476 below.
                                while (read_bytes == buffer.length && buffer[buffer.length - 1] != 0) {
                                    // Full chunks go to the parser as the shared buffer itself,
                                    // which the next read overwrites.
                                    dataParser.processData(buffer);
                                    read_bytes = inputStream.read(buffer);
                                }

                                if(read_bytes != -1) {
                                    // The remainder is copied into an array of exactly read_bytes,
                                    // so the parser never sees bytes left over from earlier reads.
                                    // A 10-byte read gives a 10-byte array, and a full read whose
                                    // last byte is 0 is copied whole.
                                    byte[] buff = new byte[read_bytes];
                                    System.arraycopy(buffer, 0, buff, 0, read_bytes);
                                    dataParser.processData(buff);
                                }else{
                                    disconnectFromDevice();
                                }
                            }else{
                                disconnectFromDevice();
                            }
                        }
                    }
                }

            }
        }catch(Exception e){
            CLogger.e("ReceivedDataReader", e);
            disconnectFromDevice();
        }
    }

}
