/*
 * Declares the contracts of a model-view-presenter screen: the view offers setup and update calls
 * for text, buttons, joystick, cells and a command list, plus progress bar, toast and exit
 * handling. The presenter drives setup and a connection timeout, and the model has only a setup
 * call. Implementations reach each other only through these interfaces.
 */
package com.fendelio.brailledisplayviewer.brailleMonitor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public interface BrailleMonitorMVP {

    interface BrailleMonitorView {
        void setupData();

        void setupToolbar();

        void setupBrailleText(String text);

        void updateBrailleText(String text);

        void setupBrailleButtons();

        void updateBrailleButtons(ArrayList<Integer> buttonList);

        void updateSensorButtons(List<Integer> buttonList);

        void setupDisplayButtons();

        void updateDisplayButtons(ArrayList<Integer> buttonList);

        void setupBrailleJoystick();

        void updateBrailleJoystick(int position);

        void setupBrailleCells(int cellNumber, String[] dots);

        void updateBrailleCells(String[] dots);

        void setupBrailleCommandList(String[] commands);

        void updateBrailleCommandList(String command);

        void exitConfirmation();

        void parseViewsAction(Intent intent);

        void showToast(String msg);

        void closeActivity();

        void setupProgressBar();

        void showProgressBar();

        void hideProgressBar();

        /**
         * Read by the presenter's timeout task to decide whether to close the screen.
         */
        boolean isLoadingBarShown();
    }

    interface BrailleMonitorPresenter {
        void setup();

        /**
         * Restores from a saved bundle when it holds a cell count; otherwise it behaves like
         * setup().
         */
        void setup(Bundle savedInstanceState);

        int getCellColumnNumber(Context context, int cellCount, View layoutContainingScrollView);

        void timeoutConnection();

        void onBackPressed();

        void onDestroy();
    }

    interface BrailleMonitorModel {
        void setup();

    }
}
