/*
 * Process-wide holder for the active braille table. It lists the .b2u assets, loads a table by
 * name, and keeps the chosen name in private shared preferences. getBrailleTable reloads the saved
 * table on every call. If no name is saved or that table fails to load, it falls back to the first
 * asset found and saves that one. Every method reaches assets and preferences through the context
 * held by Properties.
 */
package com.fendelio.brailledisplayviewer.main.model.brailletables;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.fendelio.brailledisplayviewer.utils.CLogger;
import com.fendelio.brailledisplayviewer.utils.Func;
import com.fendelio.brailledisplayviewer.utils.Properties;

import java.util.ArrayList;
import java.util.List;

public class BrailleTableManager {


    /**
     * Created on the first call to getInstance.
     */
    private static BrailleTableManager instance = null;

    private BrailleTable brailleTable;

    /**
     * Name of the shared preferences file. TABLE_NAME_TAG is the key that holds the selected
     * table's asset name.
     */
    private final String DATA_KEY_TAG = "BRAILLE_DISPLAY_VIEWER";
    private final String TABLE_NAME_TAG = "braille_table_name";

    private BrailleTableManager() {

    }

    public static BrailleTableManager getInstance() {
        if (instance == null)
            instance = new BrailleTableManager();
        return instance;
    }

    public List<String> getBrailleTablesFromRes() {
        List<String> tableList = new ArrayList<>();

        try {
            final String tableExtension = ".b2u";
            // Lists only the asset root, and matches names by extension ignoring case, so
            // table.B2U is accepted.
            String[] tables = Properties.getInstance().getContext().getAssets().list("");

            for (String table : tables) {
                if (table.toUpperCase().endsWith(tableExtension.toUpperCase())) {
                    tableList.add(table);
                }
            }

        } catch (Exception e) {
            // A listing error is logged, and whatever was gathered so far is returned, possibly an
            // empty list.
            CLogger.e("getTableFromRes", e);
        }

        return tableList;

    }

    public BrailleTable getBrailleTable() {

        try {
            // Throws NotFoundException when no name is saved, which sends control to the fallback
            // below.
            String tableName = loadBrailleTableFromSharePref();
            brailleTable = loadTableFromRes(tableName);

            // A saved name whose asset fails to load also sends control to the fallback.
            if (brailleTable == null)
                throw new Exception("BrailleTable null");

        } catch (Exception ex) {
            CLogger.e("getBrailleTable()", ex);

            List<String> tableList = getBrailleTablesFromRes();
            if (!Func.Lists.isValid(tableList)) {
                // With no table assets, the field is returned as it stands. It is null after a
                // failed load, or the earlier table if the preference read threw first.
                return brailleTable;
            }

            String tableName = tableList.get(0);
            // If the first asset also fails, setBrailleTable ignores the null and nothing is
            // saved.
            brailleTable = loadTableFromRes(tableName);

            setBrailleTable(brailleTable);
        }

        return brailleTable;
    }

    public void setBrailleTable(BrailleTable brailleTable) {
        if (brailleTable != null) {
            this.brailleTable = brailleTable;
            // Only a non-null table changes the field or the saved name.
            saveBrailleTableToSharedPref(brailleTable.getTableName());
        }
    }


    private BrailleTable loadTableFromRes(String tableName) {

        try {

            BrailleTable table = new BrailleTable(tableName);

            // Null signals any failure, so a table that didn't load is discarded.
            if (table.isLoadB2u())
                return table;

        } catch (Exception e) {
            CLogger.e("loadTableFromRes", e);
        }

        return null;
    }

    public void saveBrailleTableToSharedPref(String tableName) {

        // The old entry is removed before the new name is written under the same key.
        removeBrailleTableFromSharedPref(TABLE_NAME_TAG, tableName);

        SharedPreferences sharedPreferences = Properties.getInstance()
                .getContext().getSharedPreferences(DATA_KEY_TAG, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString(TABLE_NAME_TAG, tableName);

        editor.apply();
        editor.commit();

        CLogger.e("TABLE " + tableName + " SAVED");
    }

    private void removeBrailleTableFromSharedPref(String tag, String tableName) {

        SharedPreferences sharedPreferences = Properties.getInstance().getContext()
                .getSharedPreferences(DATA_KEY_TAG, Context.MODE_PRIVATE);

        if (sharedPreferences.contains(tag)) {

            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.remove(tag);
            editor.apply();
            editor.commit();

            CLogger.e("TABLE " + tableName + " REMOVED");

        } else {

            CLogger.e("TABLE DOES NOT IN SHARED PREF");
        }

    }

    /**
     * Throws instead of returning a default when no name is saved. A saved empty string is
     * returned unchanged.
     */
    public String loadBrailleTableFromSharePref() throws Resources.NotFoundException {
        String tableName;

        SharedPreferences prefs = Properties.getInstance().getContext()
                .getSharedPreferences(DATA_KEY_TAG, Context.MODE_PRIVATE);

        if (prefs.contains(TABLE_NAME_TAG)) {
            tableName = prefs.getString(TABLE_NAME_TAG, "");
        } else {
            throw new Resources.NotFoundException("Table Name Not Found");
        }

        return tableName;
    }

    /**
     * True once any name has been saved, whether or not that asset still loads.
     */
    public boolean hasSelectedTable() {

        SharedPreferences prefs = Properties.getInstance().getContext()
                .getSharedPreferences(DATA_KEY_TAG, Context.MODE_PRIVATE);

        return prefs.contains(TABLE_NAME_TAG);
    }


}
