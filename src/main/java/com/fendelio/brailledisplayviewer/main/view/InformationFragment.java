/*
 * Builds this DialogFragment's view by inflating the fragment_information layout into the given
 * container, and holds no state or listeners of its own.
 */
package com.fendelio.brailledisplayviewer.main.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fendelio.brailledisplayviewer.R;

/**
 * Dialog showing the app's name and what it does.
 */
public class InformationFragment extends DialogFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_information, container);
    }
}
