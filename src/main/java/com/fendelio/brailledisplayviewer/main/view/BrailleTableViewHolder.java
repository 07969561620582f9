/*
 * Holds one row of the braille table list. It shows the table name and a status image, and
 * forwards a tap on the row, with its layout position, to the OnItemClicked callback it was given.
 */
package com.fendelio.brailledisplayviewer.main.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendelio.brailledisplayviewer.R;
import com.fendelio.brailledisplayviewer.main.OnItemClicked;

/**
 * BrailleTableViewHolder class
 *
 * Represents a view for braille tables in a list.
 */
public class BrailleTableViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

    private TextView textView_name;
    private ImageView imageView_checked;
    private OnItemClicked onItemClicked;

    public BrailleTableViewHolder(View itemView, OnItemClicked onItemClicked) {
        super(itemView);

        this.onItemClicked = onItemClicked;
        itemView.setOnClickListener(this);

        this.textView_name = itemView.findViewById(R.id.textView_brailleTableName);
        this.imageView_checked = itemView.findViewById(R.id.imageView_brailleTable_status);
    }

    @Override
    public void onClick(View v) {
        // getLayoutPosition gives the index as currently laid out, and the adapter's creator uses
        // it to index the table list.
        onItemClicked.onItemClicked(v,getLayoutPosition());
    }

    public void setTableName(String tableName) {
        textView_name.setText(tableName);
    }

    /**
     * The value goes straight to setVisibility, so callers must pass View.VISIBLE, View.INVISIBLE
     * or View.GONE.
     */
    public void setCheckedStatus(int status) {
        imageView_checked.setVisibility(status);
    }
}
