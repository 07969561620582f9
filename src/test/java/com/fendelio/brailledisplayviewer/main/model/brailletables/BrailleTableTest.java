/*
 * Loads braille tables from the app's assets by name and checks how BrailleTable turns cell bytes
 * into text. The same six cells go through two tables, one giving letters and one giving Unicode
 * braille. The last test covers how BrailleTableManager falls back when the saved table does not
 * load.
 */
package com.fendelio.brailledisplayviewer.main.model.brailletables;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrailleTableTest {

    private static final Byte[] CELLS = {0x01, 0x03, (byte) 0xc9, 0x41, 0x3f, 0x00};

    @Test
    public void hexCodeTableGivesComputerBrailleByTheSixDots() {
        BrailleTable table = new BrailleTable("us_computer_braille.b2u");
        assertTrue(table.isLoadB2u());
        // The cursor cell 0xC9 reads as dots 1-4, and dot 7 of 0x41 is left out.
        assertEquals("ABCA= ", table.getTextFromDots(CELLS));
        // getDotsArray holds the last translated cells as Unicode braille: 0x41 keeps dot 7 there
        // as U+2841, while the cursor cell becomes U+2809.
        assertArrayEquals(new String[]{"\u2801", "\u2803", "\u2809", "\u2841", "\u283f", "\u2800"}, table.getDotsArray());
    }

    @Test
    public void utf16TableWithByteOrderMarkGivesUnicodeBraille() {
        BrailleTable table = new BrailleTable("unicode_braille.b2u");
        assertTrue(table.isLoadB2u());
        assertEquals("\u2801\u2803\u2809\u2841\u283f\u2800", table.getTextFromDots(CELLS));
        // The cell 0x7f, which is outside the sample cells, maps to U+287F.
        assertEquals("\u287f", table.getTextFromDots(new Byte[]{0x7f}));
    }

    @Test
    public void missingTableDoesNotLoadOrTranslate() {
        BrailleTable table = new BrailleTable("missing.b2u");
        assertFalse(table.isLoadB2u());
        // A table that fails to load translates nothing and returns null.
        assertNull(table.getTextFromDots(CELLS));
    }

    @Test
    public void savedTableThatDoesNotLoadFallsBackToTheFirstAndSavesIt() {
        BrailleTableManager manager = BrailleTableManager.getInstance();
        // No table is selected at first. After a missing table is saved, getBrailleTable gives the
        // first asset table, and the saved name then reads back as that table, so the fallback is
        // stored too.
        assertFalse(manager.hasSelectedTable());
        manager.saveBrailleTableToSharedPref("missing.b2u");

        String first = manager.getBrailleTablesFromRes().get(0);
        assertEquals(first, manager.getBrailleTable().getTableName());
        assertEquals(first, manager.loadBrailleTableFromSharePref());

        manager.saveBrailleTableToSharedPref("us_computer_braille.b2u");
        // A table that loads replaces the fallback.
        assertEquals("us_computer_braille.b2u", manager.getBrailleTable().getTableName());
    }
}
