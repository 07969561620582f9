/*
 * Drives the screen's start-up: it shows the progress bar, asks the view to build its parts in a
 * fixed order, either fresh or from a saved bundle, and starts a ten-second timer. If the progress
 * bar is still showing when the timer fires, the screen is closed with a cannot-connect message.
 * The timer field is shared with onDestroy, which cancels it, and back presses go to the view's
 * exit confirmation.
 */
package com.fendelio.brailledisplayviewer.brailleMonitor.presenter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.fendelio.brailledisplayviewer.R;
import com.fendelio.brailledisplayviewer.brailleMonitor.BrailleMonitorMVP;
import com.fendelio.brailledisplayviewer.utils.Properties;

import java.util.Timer;
import java.util.TimerTask;

public class BrailleMonitorPresenter implements BrailleMonitorMVP.BrailleMonitorPresenter {

    //region Variables
    private BrailleMonitorMVP.BrailleMonitorView view;
    private Timer timer_timeout;
    //endregion

    public BrailleMonitorPresenter(BrailleMonitorMVP.BrailleMonitorView view) {
        this.view = view;
    }

    //region BrailleMonitorPresenter
    @Override
    public void setup() {
        // The progress bar goes up before the timer starts, because the timeout only acts while
        // the bar is shown.
        view.showProgressBar();

        view.setupData();
        // Every call to setup schedules its own one-shot timer, cancelled when the screen is
        // destroyed.
        timeoutConnection();
        view.setupToolbar();
        view.setupBrailleText(null);
        view.setupBrailleButtons();
        view.setupDisplayButtons();
        view.setupBrailleJoystick();
        view.setupBrailleCommandList(null);
    }

    @Override
    public void setup(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            setup();
        } else {
            // A bundle without cell_count is treated as if there were no saved state.
            if (!savedInstanceState.containsKey("cell_count")) {
                setup();
            } else {
                // Only cell_count is checked; missing commands, text or dots come back from Bundle
                // as null and are passed on as null.
                int cellCount = savedInstanceState.getInt("cell_count");
                String[] commands = savedInstanceState.getStringArray("commands_array");
                String brailleText = savedInstanceState.getString("braille_text");
                String[] dotsText = savedInstanceState.getStringArray("braille_dots");

                view.showProgressBar();

                view.setupData();
                timeoutConnection();
                view.setupToolbar();
                view.setupBrailleText(brailleText);
                view.setupBrailleButtons();
                view.setupDisplayButtons();
                view.setupBrailleJoystick();
                // Cells are built only on the restore path, from the saved count and dots.
                view.setupBrailleCells(cellCount, dotsText);
                view.setupBrailleCommandList(commands);
            }
        }
    }

    @Override
    public int getCellColumnNumber(Context context, int cellCount, View layoutContainingScrollView) {
        // Returns the cell count unchanged, e.g. 40 gives 40.
        return cellCount;
    }

    @Override
    public void timeoutConnection() {
        // Closes the screen if the device still hasn't connected after 10 seconds
        timer_timeout = new Timer();
        // The task runs once on the Timer's own background thread, 1000 * 10 = 10000 ms after
        // scheduling.
        timer_timeout.schedule(new TimerTask() {
            @Override
            public void run() {
                if (view.isLoadingBarShown()) {
                    view.hideProgressBar();

                    view.closeActivity();
                    view.showToast(Properties.getInstance().getContext().getString(R.string.cannot_connect_to_device));
                }
            }
        }, 1000 * 10);
    }

    @Override
    public void onBackPressed() {
        view.exitConfirmation();
    }

    @Override
    public void onDestroy() {
        // timer_timeout holds the timer from the most recent timeoutConnection call.
        timer_timeout.cancel();
    }
    //endregion

}
