/*
 * Keeps one shared, lazily created object holding a cell count and two fixed tables of key names,
 * alongside string tags as constants. Callers reach it through getInstance, then set or read
 * values on that object.
 */
package com.fendelio.brailledisplayviewer.utils;

public class CachedData {

    private static CachedData instance;

    /**
     * Starts at -1 and stays so until setCellCount is called.
     */
    private int cellCount = -1;

    public final static String CELL_NUMBER_TAG = "cell_number";
    public final static String ACTION_NAME_TAG = "action_name";
    public final static String SERIAL_NUMBER_TAG = "serial_number";
    public final static String DEVICE_ID_TAG = "device_id";
    public final static String INDEX_TAG = "indexPosition";
    public final static String INDEX_ARRAY = "indexArray";
    public final static String VIEW_TYPE_TAG = "view_type";
    public final static String DOTS_TAG = "dots";
    public final static String DOTS_TEXT_TAG = "dots_text";
    public final static String SIMULATE_EVENT_TAG = "simulate_event";
    public final static String ADD_TEXT_TAG = "add_text";
    public final static String ADD_COMMAND_TAG = "add_command";
    public final static String DOTS_RECEIVED_EVENT_TAG = "received_event";

    /**
     * Ten entries, so getBrailleKeyAt accepts 0 to 9; "B0" sits last, at index 9.
     */
    private String[] brailleKeys = { "B1", "B2", "B3", "B4", "B5", "B6", "B7", "B8", "B9", "B0" };

    /**
     * Six entries, so getBrailleDisplayKeyAt accepts 0 to 5.
     */
    private String[] displayKeys = { "D1", "D2", "D3", "D4", "D5", "D6" };

    private CachedData() {
    }

    public static CachedData getInstance() {
        // Built on the first call only; later calls return that same object.
        if (CachedData.instance == null) {
            CachedData.instance = new CachedData();
        }

        return CachedData.instance;
    }

    public void setCellCount(int cellCount) {
        this.cellCount = cellCount;
    }

    public int getCellCount() {
        return this.cellCount;
    }

    /**
     * An index outside 0 to 9 throws ArrayIndexOutOfBoundsException.
     */
    public String getBrailleKeyAt(int index) {
        return brailleKeys[index];
    }

    public String getBrailleDisplayKeyAt(int index) {
        return displayKeys[index];
    }

    /**
     * Returns the held array itself, so a caller's element changes show up in later
     * getBrailleKeyAt results.
     */
    public String[] getBrailleKeys() {
        return brailleKeys;
    }

    public String[] getDisplayKeys() {
        return displayKeys;
    }
}
