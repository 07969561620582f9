package com.fendelio.brailledisplayviewer.brailleData;

/**
 * A mutable int, such as the cursor position that BrailleTable finds among the cells.
 */
public class IntegerBaum {

    private int value;

    public void setValue(int value) {
        this.value = value;
    }
}
