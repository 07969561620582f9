/*
 * Shows a live mirror of a braille display: a text line, a grid of dot cells, a log of device
 * commands, and on-screen keys that look pressed or released as the device reports them.
 * BrailleTransmitService is started here and sends broadcasts whose action is its class name; the
 * receiver passes each one to parseViewsAction, which reads an action tag from the extras and
 * routes it to one of the update methods. The presenter receives the saved state at creation and
 * handles back presses, while the setup methods build the views and adapters that the update
 * methods later rely on. Cell count, text, dots and commands are written to the saved state so a
 * recreated activity can rebuild them.
 */
package com.fendelio.brailledisplayviewer.brailleMonitor.view;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fendelio.brailledisplayviewer.R;
import com.fendelio.brailledisplayviewer.brailleMonitor.BrailleMonitorMVP;
import com.fendelio.brailledisplayviewer.brailleMonitor.model.BrailleCellAdapter;
import com.fendelio.brailledisplayviewer.brailleMonitor.model.CommandsAdapter;
import com.fendelio.brailledisplayviewer.brailleMonitor.presenter.BrailleMonitorPresenter;
import com.fendelio.brailledisplayviewer.brailleService.BrailleTransmitService;
import com.fendelio.brailledisplayviewer.utils.CachedData;
import com.fendelio.brailledisplayviewer.utils.Func;

import java.util.ArrayList;
import java.util.List;

public class BrailleMonitorActivity extends AppCompatActivity implements BrailleMonitorMVP.BrailleMonitorView {

    private Context context;
    /**
     * Built in onCreate with this activity as its view; lifecycle and back-press events are
     * forwarded to it.
     */
    private BrailleMonitorMVP.BrailleMonitorPresenter presenter;

    /**
     * Kept so the same intent can stop the service in onDestroy and closeActivity.
     */
    private Intent intentReceiverService;
    /**
     * Created in setupData but registered only between onResume and onPause, so broadcasts sent
     * while paused are not seen.
     */
    private BroadcastReceiver broadcastReceiver;
    //GUI REFERENCES
    private BrailleCellAdapter adapter_cells;
    /**
     * Stays null until setupBrailleCommandList runs; updateBrailleCommandList drops entries until
     * then.
     */
    private CommandsAdapter adapter_commands;
    private ProgressDialog progressDialog_loading;
    //TextView object to show Braille Text
    private TextView textView_brailleText;
    //button views
    private List<Button> list_buttonBraille;
    /**
     * Holds d1 to d6 in layout order, so index 0 of an incoming index array means d1.
     */
    private List<Button> list_displayBraille;
    private List<TextView> list_cellBraille;
    /**
     * Order is up, left, down, right, center; updateBrailleJoystick relies on these positions.
     */
    private List<Button> list_joystickBraille;
    /**
     * Created with the activity on the main thread, so its delayed releases run on the UI thread;
     * updateDisplayButtons clears it before applying a new press.
     */
    private final Handler handler_displayRelease = new Handler();

    /**
     * View type codes read from the VIEW_TYPE_TAG extra of a simulate event to pick which key
     * group to update.
     */
    public final static int BRAILLE_BUTTON_TYPE = 0;
    public final static int DISPLAY_BUTTON_TYPE = 1;
    public final static int JOYSTICK_BUTTON_TYPE = 2;
    public final static int SENSOR_BUTTON_TYPE = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_braille_monitor);
        context = getApplicationContext();
        presenter = new BrailleMonitorPresenter(this);
        // The saved state is null on first launch and holds the values written in
        // onSaveInstanceState after a recreation.
        presenter.setup(savedInstanceState);
    }//end of method

    //SETUP FUNCTIONS
    @Override
    public void setupData() {
        intentReceiverService = new Intent(this, BrailleTransmitService.class);
        // onReceive of a receiver registered without a handler runs on the main thread, so
        // parseViewsAction may touch views directly.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                parseViewsAction(intent);
            }
        };
        // The service is started before the receiver is registered; messages it broadcasts before
        // onResume are not received.
        startService(intentReceiverService);
    }

    @Override
    public void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar_brailleMonitor);
        setSupportActionBar(toolbar);
        // The support action bar can be null, so the up-navigation flags are set only when it
        // exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }//end of method

    @Override
    public void setupProgressBar() {
        progressDialog_loading = new ProgressDialog(this);
        progressDialog_loading.setTitle(getString(R.string.loading));
        progressDialog_loading.setMessage(getString(R.string.wait_for_devices));
        // Not cancelable, so the spinner stays until hideProgressBar runs, which setupBrailleCells
        // does once a cell count arrives.
        progressDialog_loading.setCancelable(false);
        progressDialog_loading.setIndeterminate(true);
        progressDialog_loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    }//end of method

    @Override
    public void setupBrailleText(String text) {
        textView_brailleText = findViewById(R.id.textView_brailleMonitor_text);
        // An empty text leaves whatever the layout already shows.
        if(!Func.Text.isEmpty(text)){
            textView_brailleText.setText(text);
        }
    }//end of method

    @Override
    public void setupBrailleButtons() {
        //create the list of the button views from activity layout
        list_buttonBraille = new ArrayList<>();
        // Order matters: b1 to b9 take indexes 0 to 8 and b0 takes index 9, which is how
        // updateBrailleButtons maps incoming indexes.
        Button b1 = findViewById(R.id.button_brailleMonitor_b1);
        list_buttonBraille.add(b1);
        Button b2 = findViewById(R.id.button_brailleMonitor_b2);
        list_buttonBraille.add(b2);
        Button b3 = findViewById(R.id.button_brailleMonitor_b3);
        list_buttonBraille.add(b3);
        Button b4 = findViewById(R.id.button_brailleMonitor_b4);
        list_buttonBraille.add(b4);
        Button b5 = findViewById(R.id.button_brailleMonitor_b5);
        list_buttonBraille.add(b5);
        Button b6 = findViewById(R.id.button_brailleMonitor_b6);
        list_buttonBraille.add(b6);
        Button b7 = findViewById(R.id.button_brailleMonitor_b7);
        list_buttonBraille.add(b7);
        Button b8 = findViewById(R.id.button_brailleMonitor_b8);
        list_buttonBraille.add(b8);
        Button b9 = findViewById(R.id.button_brailleMonitor_b9);
        list_buttonBraille.add(b9);
        Button b0 = findViewById(R.id.button_brailleMonitor_b0);
        list_buttonBraille.add(b0);
    }//end of method

    @Override
    public void setupDisplayButtons() {
        list_displayBraille = new ArrayList<>();
        Button d1 = findViewById(R.id.button_brailleMonitor_d1);
        list_displayBraille.add(d1);
        Button d2 = findViewById(R.id.button_brailleMonitor_d2);
        list_displayBraille.add(d2);
        Button d3 = findViewById(R.id.button_brailleMonitor_d3);
        list_displayBraille.add(d3);
        Button d4 = findViewById(R.id.button_brailleMonitor_d4);
        list_displayBraille.add(d4);
        Button d5 = findViewById(R.id.button_brailleMonitor_d5);
        list_displayBraille.add(d5);
        Button d6 = findViewById(R.id.button_brailleMonitor_d6);
        list_displayBraille.add(d6);
    }//end of method

    @Override
    public void setupBrailleCells(int cellCount, String[] dotsArray) {
        list_cellBraille = new ArrayList<>();
        String[] textCellArray;
        boolean hasDotsText = false;
        // Given dots are used as they are; otherwise an array of cellCount entries is filled with
        // empty strings, so 40 cells and null dots give 40 blank cells.
        if (dotsArray != null && dotsArray.length != 0) {
            textCellArray = dotsArray;
            hasDotsText = true;
        } else {
            textCellArray = new String[cellCount];
        }
        //one TextView per cell; empty text when no dots are given
        for (int i = 0; i < cellCount; i++) {
            TextView textView_cell = new TextView(context);
            list_cellBraille.add(textView_cell);
            if (!hasDotsText) {
                textCellArray[i] = "";
            }
        }
        // A new adapter replaces any earlier one each time a cell count arrives, so later dots
        // events update the new grid.
        adapter_cells = new BrailleCellAdapter(null);
        //set recyclerView_cellItems
        final RecyclerView recyclerView_cellItems = findViewById(R.id.recyclerView_brailleMonitor_cells);
        recyclerView_cellItems.setAdapter(adapter_cells);
        ViewTreeObserver viewTreeObserver = recyclerView_cellItems.getViewTreeObserver();
        // The listener runs once after layout because the width is not known before then; it
        // removes itself first so later layouts do not rebuild the grid.
        if (viewTreeObserver.isAlive()) {
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    recyclerView_cellItems.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    //span count from the view width in dp, 33dp per cell
                    float screenDensity = context.getResources().getDisplayMetrics().density;
                    // Pixels are converted to dp and divided by 33 dp per cell, so 1080 px at
                    // density 3.0 gives 360 dp and round(10.9) = 11 columns.
                    float width = recyclerView_cellItems.getWidth() / screenDensity;
                    float height = recyclerView_cellItems.getHeight() / screenDensity;
                    int itemPerRow = Math.round(width / 33);
                    recyclerView_cellItems.setLayoutManager(new GridLayoutManager(context, itemPerRow));
                    Log.e("DIM_CATA", "W: " + width + " H: " + height + " ItemPerRow: " + itemPerRow);
                }
            });
        }
        updateBrailleCells(textCellArray);
        // Cells are the first sign of a live device, so the loading spinner is dismissed here.
        hideProgressBar();
    }//end of method

    @Override
    public void setupBrailleJoystick() {
        list_joystickBraille = new ArrayList<>();
        Button upBtn = findViewById(R.id.button_brailleMonitor_upJoystick);
        list_joystickBraille.add(upBtn);
        Button leftBtn = findViewById(R.id.button_brailleMonitor_leftJoystick);
        list_joystickBraille.add(leftBtn);
        Button downBtn = findViewById(R.id.button_brailleMonitor_downJoystick);
        list_joystickBraille.add(downBtn);
        Button rightBtn = findViewById(R.id.button_brailleMonitor_rightJoystick);
        list_joystickBraille.add(rightBtn);
        Button centerBtn = findViewById(R.id.button_brailleMonitor_centerJoystick);
        list_joystickBraille.add(centerBtn);
    }//end of method

    @Override
    public void setupBrailleCommandList(String[] commands) {
        // Copies the array into a growable list so addCommand can append; null gives an empty log.
        List<String> command_device_list = new ArrayList<>();
        if (commands != null) {
            for (String string : commands) {
                command_device_list.add(string);
            }
        }
        ListView listView_commands = findViewById(R.id.listView_brailleMonitor_commands);
        adapter_commands = new CommandsAdapter(context, command_device_list);
        listView_commands.setAdapter(adapter_commands);
    }//end of method

    //END SETUP FUNCTIONS

    //UPDATE VIEW FUNCTIONS
    @Override
    public void updateBrailleCells(String[] dots) {
        // Dots arriving before setupBrailleCells has made an adapter are dropped.
        if (adapter_cells != null) {
            adapter_cells.setBrailleText(dots);
        }
    }//end of method

    @Override
    public void updateBrailleText(String text) {
        if (text != null) {
            // runOnUiThread lets this be called from any thread; on the main thread it runs at
            // once.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    textView_brailleText.setText(text);
                }
            });
        }
    }//end of method

    @Override
    public void updateBrailleCommandList(String command) {
        // Commands are logged only once the adapter exists and the text is not empty by
        // Func.Text.isEmpty, so a simulate event without a command adds nothing.
        if (!Func.Text.isEmpty(command) && adapter_commands != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter_commands.addCommand(command);
                }
            });
        }
    }//end of method

    @Override
    public void updateBrailleButtons(ArrayList<Integer> viewIndexArray) {
        // An empty array releases all ten keys; otherwise each index in the array is pressed and
        // every other key released, so [0, 9] presses b1 and b0.
        if (viewIndexArray.isEmpty()) {
            for (int i = 0; i < list_buttonBraille.size(); i++) {
                emulateReleasedButton(list_buttonBraille.get(i));
            }
        } else {
            for (int i = 0; i < list_buttonBraille.size(); i++) {
                if (viewIndexArray.contains(i)) {
                    emulatePressedButton(list_buttonBraille.get(i));
                } else {
                    emulateReleasedButton(list_buttonBraille.get(i));
                }
            }
        }
    }//end of method

    @Override
    public void updateDisplayButtons(ArrayList<Integer> viewIndexArray) {
        // A release is delayed by 600 ms so a short press stays visible; a new press cancels every
        // pending release first, so an older delayed release cannot undo it.
        if (viewIndexArray.isEmpty()) {
            for (int i = 0; i < list_displayBraille.size(); i++) {
                emulateDisplayReleased(list_displayBraille.get(i));
            }
        } else {
            handler_displayRelease.removeCallbacksAndMessages(null);
            for (int i = 0; i < list_displayBraille.size(); i++) {
                if (viewIndexArray.contains(i)) {
                    emulatePressedButton(list_displayBraille.get(i));
                } else {
                    emulateReleasedButton(list_displayBraille.get(i));
                }
            }
        }
    }//end of method

    @Override
    public void updateBrailleJoystick(int viewIndex) {
        //joystick bit flags: up, left, down, right, center
        switch (viewIndex) {
            case 1:
                emulatePressedButton(list_joystickBraille.get(0));
                break;
            case 2:
                emulatePressedButton(list_joystickBraille.get(1));
                break;
            case 4:
                emulatePressedButton(list_joystickBraille.get(2));
                break;
            case 8:
                emulatePressedButton(list_joystickBraille.get(3));
                break;
            case 16:
                emulatePressedButton(list_joystickBraille.get(4));
                break;
            default:
                for (int i = 0; i < list_joystickBraille.size(); i++) {
                    emulateReleasedButton(list_joystickBraille.get(i));
                }
                break;
        }
    }//end of method

    @Override
    public void updateSensorButtons(List<Integer> viewIndexArray) {

    }

    //UPDATE GUI FUNCTIONS
    private void emulatePressedButton(Button buttonPressed) {
        // setPressed changes the drawable state without a touch, and invalidate asks for a redraw
        // so the change shows.
        if (buttonPressed != null) {
            buttonPressed.setPressed(true);
            buttonPressed.invalidate();
        }
    }//end of method

    private void emulateReleasedButton(Button buttonReleased) {
        if (buttonReleased != null) {
            buttonReleased.setPressed(false);
            buttonReleased.invalidate();
        }
    }//end of method

    private void emulateDisplayReleased(final Button buttonReleased) {
        // The button is captured as final so the delayed runnable releases that same button when
        // it runs.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                buttonReleased.setPressed(false);
                buttonReleased.invalidate();
            }
        };
        handler_displayRelease.postDelayed(runnable, 600);
    }//end of method
    //END UPDATE VIEW FUNCTIONS

    /**
     * This function parse the intent service, and execute the right action within the actual data
     *
     * @param intent to parse
     */
    @Override
    public void parseViewsAction(Intent intent) {
        if (intent != null) {
            // A broadcast without an action tag falls to the empty string and matches no case, so
            // it is ignored.
            String actionType = "";
            if (intent.hasExtra(CachedData.ACTION_NAME_TAG)) {
                actionType = intent.getStringExtra(CachedData.ACTION_NAME_TAG);
            }
            switch (actionType) {

                case CachedData.CELL_NUMBER_TAG:
                    // A missing count gives 0, which rebuilds an empty grid and still dismisses
                    // the spinner.
                    int cellCount = intent.getIntExtra(CachedData.CELL_NUMBER_TAG, 0);
                    setupBrailleCells(cellCount, null);
                    // Log entries are the localized label followed by the raw value, for example
                    // the cell count label followed by 40.
                    updateBrailleCommandList(getString(R.string.cell_count) + cellCount);
                    break;

                case CachedData.SERIAL_NUMBER_TAG:
                    String serialNumber = intent.getStringExtra(CachedData.SERIAL_NUMBER_TAG);
                    updateBrailleCommandList(getString(R.string.serial_number) + serialNumber);
                    break;

                case CachedData.DEVICE_ID_TAG:
                    String device_id = intent.getStringExtra(CachedData.DEVICE_ID_TAG);
                    updateBrailleCommandList(getString(R.string.device_id) + device_id);
                    break;

                case CachedData.DOTS_RECEIVED_EVENT_TAG:
                    // Dots update the grid and text update the braille line in one event, each
                    // skipped on its own when absent.
                    String dotsText = intent.getStringExtra(CachedData.DOTS_TEXT_TAG);
                    String[] dotsArray = intent.getStringArrayExtra(CachedData.DOTS_TAG);
                    updateBrailleCells(dotsArray);
                    updateBrailleText(dotsText);
                    break;

                case CachedData.ADD_TEXT_TAG:
                    final String new_dotsText = intent.getStringExtra(CachedData.ADD_TEXT_TAG);
                    updateBrailleText(new_dotsText);
                    break;

                case CachedData.ADD_COMMAND_TAG:
                    final String command = intent.getStringExtra(CachedData.ADD_COMMAND_TAG);
                    updateBrailleCommandList(command);
                    break;

                case CachedData.SIMULATE_EVENT_TAG:
                    ArrayList<Integer> indexArray = intent.getIntegerArrayListExtra(CachedData.INDEX_ARRAY);
                    // A missing view type is -1, which matches no case, so no keys change but the
                    // command is still logged below.
                    int viewType = intent.getIntExtra(CachedData.VIEW_TYPE_TAG, -1);
                    String new_command = intent.getStringExtra(CachedData.ADD_COMMAND_TAG);
                    switch (viewType) {
                        case BRAILLE_BUTTON_TYPE:
                            updateBrailleButtons(indexArray);
                            break;

                        case DISPLAY_BUTTON_TYPE:
                            updateDisplayButtons(indexArray);
                            break;

                        case JOYSTICK_BUTTON_TYPE:
                            // Joystick events carry a single bit value in INDEX_TAG instead of the
                            // index array; a missing one is -1, which releases every joystick key.
                            int pressed_index = intent.getIntExtra(CachedData.INDEX_TAG, -1);
                            updateBrailleJoystick(pressed_index);
                            break;

                        case SENSOR_BUTTON_TYPE:
                            updateSensorButtons(indexArray);
                            break;
                    }
                    // Every simulate event logs its command after the key update, whatever the
                    // view type.
                    updateBrailleCommandList(new_command);
                    break;
            }//end of switch
        }//end of if
    }//end of method

    @Override
    public void showProgressBar() {
        // The dialog is created lazily, so showProgressBar works even if setupProgressBar was
        // never called.
        if (progressDialog_loading == null) {
            setupProgressBar();
        }
        if (!progressDialog_loading.isShowing()) {
            progressDialog_loading.show();
        }
    }//end of method

    @Override
    public void hideProgressBar() {
        // Dismiss is only attempted once the dialog has been created.
        if (progressDialog_loading != null) {
            progressDialog_loading.dismiss();
        }
    }//end of method

    @Override
    public boolean isLoadingBarShown() {
        return progressDialog_loading.isShowing();
    }//end of method


    /**
     * This function shows a new Toast Message
     *
     * @param message to show
     */
    @Override
    public void showToast(String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering here balances the registration in onResume, so each resume registers the
        // receiver once.
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
    }

    @Override
    protected void onResume() {
        if (broadcastReceiver != null) {
            // The filter action is the service class name, matching the action the service
            // broadcasts with.
            registerReceiver(broadcastReceiver, new IntentFilter(BrailleTransmitService.class.getName()));
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The dialog is dismissed when the activity stops so it is not left attached to a window
        // that is going away.
        if (progressDialog_loading != null && progressDialog_loading.isShowing()) {
            hideProgressBar();
        }
    }//end of method

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is told first, then the service that feeds this screen is stopped.
        presenter.onDestroy();
        if (intentReceiverService != null) {
            stopService(intentReceiverService);
        }
    }//end of method

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // A cell count of -1 in CachedData means no device data is known, so instead of saving
        // state the user is asked to try again and the activity closes.
        if (CachedData.getInstance().getCellCount() == -1) {
            super.onSaveInstanceState(outState);
            showToast(getString(R.string.try_again));
            finish();
        } else {
            // These keys must be read back under the same names when the saved bundle comes back
            // through onCreate.
            outState.putInt("cell_count", CachedData.getInstance().getCellCount());
            outState.putString("braille_text", textView_brailleText.getText().toString());
            if (adapter_cells != null) {
                // Dots and commands are saved only if their adapters exist, so a restore must
                // handle their absence.
                outState.putStringArray("braille_dots", adapter_cells.getDotsTextArray());
            }
            if (adapter_commands != null) {
                String[] commandsArray = adapter_commands.getCommandArray();
                outState.putStringArray("commands_array", commandsArray);
            }
            super.onSaveInstanceState(outState);
        }
    }//end of method
    //END FUNCTIONS

    /**
     * This function stops the service and closes the Activity
     */
    @Override
    public void closeActivity() {
        // Stopping the service before finish ends the device link as well as the screen.
        if (intentReceiverService != null) {
            stopService(intentReceiverService);
        }
        finish();
    }//end of method

    /**
     * This function hands the back button over to the presenter
     */
    @Override
    public void onBackPressed() {
        // super is not called, so back only closes the screen if the presenter, for example
        // through exitConfirmation, calls closeActivity.
        presenter.onBackPressed();
    }//end of method

    /**
     * This function asks for confirmation before disconnecting and closing the Activity
     */
    @Override
    public void exitConfirmation() {
        AlertDialog.Builder alert = new AlertDialog.Builder(BrailleMonitorActivity.this);
        alert.setTitle(R.string.exit_confirmation);
        alert.setIcon(R.drawable.ic_warning);
        alert.setMessage(R.string.do_you_want_to_disconnect_from_device);
        // Yes dismisses the dialog and closes the activity through closeActivity; No only
        // dismisses it and keeps the connection.
        alert.setPositiveButton(R.string.yesButton, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                closeActivity();
            }
        });
        alert.setNegativeButton(R.string.noButton, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        alert.show();
    }//end of method

}//end of class
