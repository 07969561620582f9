/*
 * RecyclerView adapter that lists braille table names and shows a check on the one saved in shared
 * preferences, hiding it on all other rows. The saved name is read once in the constructor, so a
 * selection saved later is not shown by this instance.
 */
package com.fendelio.brailledisplayviewer.main.model.brailletables;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fendelio.brailledisplayviewer.R;
import com.fendelio.brailledisplayviewer.main.OnItemClicked;
import com.fendelio.brailledisplayviewer.main.view.BrailleTableViewHolder;
import com.fendelio.brailledisplayviewer.utils.Func;

import java.util.ArrayList;
import java.util.List;

public class BrailleTableAdapter extends RecyclerView.Adapter<BrailleTableViewHolder> {

    private List<String> brailleTableList;

    private OnItemClicked onItemClicked;

    private String tableSelectedName = "";

    public BrailleTableAdapter(List<String> tableList, OnItemClicked onItemClicked) {
        this.brailleTableList = tableList;

        this.onItemClicked = onItemClicked;

        // An invalid list becomes empty and skips reading the preference, which leaves no row
        // selected.
        if (!Func.Lists.isValid(this.brailleTableList)) {
            this.brailleTableList = new ArrayList<>();
        } else {
            try {
                this.tableSelectedName = BrailleTableManager.getInstance().loadBrailleTableFromSharePref();
            } catch (Exception e) {
                this.tableSelectedName = "";
            }
        }
    }

    @Override
    public BrailleTableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_braille_table, parent, false);

        return new BrailleTableViewHolder(view, this.onItemClicked);
    }

    @Override
    public void onBindViewHolder(BrailleTableViewHolder holder, int position) {


        String brailleTable = brailleTableList.get(position);

        holder.setTableName(brailleTable);

        // Both states are set explicitly, because a recycled holder keeps the visibility from its
        // previous row.
        if (brailleTable.equals(this.tableSelectedName))
            holder.setCheckedStatus(View.VISIBLE);
        else
            holder.setCheckedStatus(View.GONE);
    }

    @Override
    public int getItemCount() {
        return brailleTableList.size();
    }

    /**
     * Delegates to the manager, which may load a fallback table and save it as the selection.
     */
    public BrailleTable getBrailleTable() {
        return BrailleTableManager.getInstance().getBrailleTable();
    }

}
