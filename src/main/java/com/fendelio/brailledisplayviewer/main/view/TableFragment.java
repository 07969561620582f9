/*
 * A dialog that lists braille table names from BrailleTableManager.getBrailleTablesFromRes.
 * setPresenter must be called before the view is created; otherwise onCreateView does not wire the
 * list or buttons. Tapping a row closes the dialog and passes its index to
 * presenter.onBrailleTableItemSelected. The presenter resolves that index through
 * model.getBaumTableAt, so this list and the model's list must be in the same order. The refresh
 * button reloads the names and shows a toast, and the close button dismisses.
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
import com.fendelio.brailledisplayviewer.main.model.brailletables.BrailleTableAdapter;
import com.fendelio.brailledisplayviewer.main.model.brailletables.BrailleTableManager;

import java.util.List;

public class TableFragment extends DialogFragment implements View.OnClickListener {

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

        // With no presenter, the layout is returned unwired because the row callback and the
        // refresh toast both need it.
        if (fragment != null && presenter != null){
            fragment.findViewById(R.id.button_close).setOnClickListener(this);
            fragment.findViewById(R.id.button_refresh).setOnClickListener(this);

            recyclerView_items = fragment.findViewById(R.id.recyclerView_items);
            recyclerView_items.setLayoutManager(new LinearLayoutManager(getContext()));

            setupTables(false);
        }

        return fragment;
    }

    private void setupTables(boolean withRefresh) {
        // The names come straight from the table manager, not from the presenter, so a refresh
        // reloads them from resources.
        List<String> tableList = BrailleTableManager.getInstance().getBrailleTablesFromRes();

        BrailleTableAdapter brailleTableAdapter = new BrailleTableAdapter(tableList, new OnItemClicked() {
            @Override
            public void onItemClicked(View view, int position) {
                // The dialog is dismissed before the presenter saves the selected table.
                dismiss();
                presenter.onBrailleTableItemSelected(position);
            }
        });

        recyclerView_items.setAdapter(brailleTableAdapter);

        // The toast is shown only after a refresh the user asked for, not on the first load.
        if (withRefresh)
            presenter.showToast(getString(R.string.refresh_done));
    }

    /**
     * This must be called before show, because onCreateView checks for the presenter.
     */
    public void setPresenter(MainMVP.MainPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(View v) {
        // Clicks from any view other than the refresh and close buttons are ignored.
        switch (v.getId()) {
            case R.id.button_refresh:
                setupTables(true);
                break;

            case R.id.button_close:
                dismiss();
                break;

        }
    }
}
