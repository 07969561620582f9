/*
 * Feeds a RecyclerView with one string per braille cell: each position inflates the item layout
 * and hands its string to a BrailleCellViewHolder. The backing list can be replaced from a dots
 * array, which triggers a full rebind, and read back as a new array in the same order.
 */
package com.fendelio.brailledisplayviewer.brailleMonitor.model;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fendelio.brailledisplayviewer.R;
import com.fendelio.brailledisplayviewer.brailleMonitor.view.BrailleCellViewHolder;
import com.fendelio.brailledisplayviewer.utils.Func;

import java.util.ArrayList;
import java.util.List;

public class BrailleCellAdapter extends RecyclerView.Adapter<BrailleCellViewHolder> {

    //region Fields
    private List<String> brailleCellList;
    //endregion

    public BrailleCellAdapter(List<String> brailleCellList) {
        setBrailleCellList(brailleCellList);
    }

    //region RecyclerView.Adapter methods
    @Override
    public BrailleCellViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_braille_cell, parent, false);
        return new BrailleCellViewHolder(item);
    }

    @Override
    public void onBindViewHolder(BrailleCellViewHolder holder, int position) {
        String text = brailleCellList.get(position);
        holder.setBrailleText(text);
    }

    @Override
    public int getItemCount() {
        return brailleCellList.size();
    }
    //endregion

    //region Getters & Setters
    public void setBrailleText(String[] dots) {
        // A null array leaves the current cells untouched; otherwise the contents are replaced in
        // place, so a list given to the constructor is changed as well.
        if (dots != null) {
            brailleCellList.clear();
            for (String text : dots) {
                brailleCellList.add(text);
            }
            notifyDataSetChanged();
        }
    }

    public void setBrailleCellList(List<String> brailleCellList) {
        // Keeps the caller's list only when Func.Lists.isValid accepts it; otherwise it starts
        // empty, so size and get calls always have a list to work on.
        if (Func.Lists.isValid(brailleCellList)) {
            this.brailleCellList = brailleCellList;
        } else {
            this.brailleCellList = new ArrayList<>();
        }
    }

    public String getBrailleCellAt(int position) {
        return brailleCellList.get(position);
    }

    public String[] getDotsTextArray() {
        // Copies element by element into a new array, e.g. cells [a, b] give a two-slot array;
        // later edits to the list don't reach it.
        String[] dotsArray = new String[brailleCellList.size()];
        for (int i = 0; i < brailleCellList.size(); i++) {
            dotsArray[i] = brailleCellList.get(i);
        }
        return dotsArray;
    }
    //endregion

}
