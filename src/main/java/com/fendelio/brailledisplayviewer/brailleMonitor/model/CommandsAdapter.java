/*
 * Shows command strings in an ArrayAdapter with the item_command layout, adds new ones at the top
 * and exports the current list as an array.
 */
package com.fendelio.brailledisplayviewer.brailleMonitor.model;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.fendelio.brailledisplayviewer.R;
import com.fendelio.brailledisplayviewer.utils.Func;

import java.util.List;

public class CommandsAdapter extends ArrayAdapter<String> {

    //region Variables
    private List<String> commandList;
    //endregion

    public CommandsAdapter(Context context, List<String> commandList) {
        super(context, R.layout.item_command, commandList);
        this.commandList = commandList;
    }

    //region Getters & Setters
    public void addCommand(String command) {
        if (!Func.Text.isEmpty(command)) {
            // Caps the list: at exactly 100 entries it is emptied before the insert, so adding to
            // a full list leaves only the new command.
            if (commandList.size() == 100) {
                clearList();
            }

            commandList.add(0, command);
            notifyDataSetChanged();
        }
    }

    private void clearList() {
        commandList.clear();
    }

    public String[] getCommandArray() {
        return commandList.toArray(new String[commandList.size()]);
    }
    //endregion
}
