/*
 * Holds the text view of one braille cell item, looked up once in the constructor, and sets its
 * text, writing an empty string whenever Func.Text.isEmpty reports the input as empty.
 */
package com.fendelio.brailledisplayviewer.brailleMonitor.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fendelio.brailledisplayviewer.R;
import com.fendelio.brailledisplayviewer.utils.Func;

public class BrailleCellViewHolder extends RecyclerView.ViewHolder {

    //region Fields
    private TextView textView_cellText;
    //endregion

    public BrailleCellViewHolder(View itemView) {
        super(itemView);

        textView_cellText = itemView.findViewById(R.id.textView_itemBrailleCell);
    }

    public void setBrailleText(String brailleText) {
        if (Func.Text.isEmpty(brailleText)) {
            textView_cellText.setText("");
        } else {
            textView_cellText.setText(brailleText);
        }
    }
}
