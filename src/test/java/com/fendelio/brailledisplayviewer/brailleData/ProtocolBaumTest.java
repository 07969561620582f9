/*
 * Feeds raw bytes to a DataParser wired to a ProtocolBaum and checks which blocks come out. The
 * five callbacks record each decoded block as a string, in arrival order, so every test compares
 * one ordered list with the expected events.
 */
package com.fendelio.brailledisplayviewer.brailleData;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProtocolBaumTest {

    private static final int ESC = 0x1b;

    private DataParser parser;
    private List<String> events;

    @Before
    public void setUp() {
        parser = new DataParser();
        ProtocolBaum protocol = new ProtocolBaum(parser);
        events = new ArrayList<>();
        protocol.setOnCellCountReceived(count -> events.add("cells " + count));
        protocol.setOnTextReceived(text -> events.add("text " + text));
        protocol.setOnDotsReceived(dots -> events.add("dots " + Arrays.toString(dots)));
        protocol.setOnBrailleKeysReceived(keys -> events.add("keys " + Arrays.toString(keys)));
        protocol.setOnSerialNumberReceived(serial -> events.add("serial " + serial));
    }

    private void send(int... values) {
        byte[] bytes = new byte[values.length];
        // The cast wraps values above 0x7f, so 0x8a reaches the parser as a negative byte.
        for (int i = 0; i < values.length; i++) bytes[i] = (byte) values[i];
        parser.processData(bytes);
    }

    @Test
    public void doubledEscAsTheLastDataByteEndsTheBlock() {
        // The dots block declares length 0x0002 and holds 0x01 plus a doubled ESC, which counts as
        // one data byte of 27. The third ESC opens the next block, and 0x28 gives a cell count of
        // 40.
        send(ESC, 0x03, 0x00, 0x02, 0x01, ESC, ESC, ESC, 0x01, 0x28);
        assertEquals(Arrays.asList("dots [1, 27]", "cells 40"), events);
    }

    @Test
    public void unknownTypesAndEscRunsAreSkipped() {
        // Types 0x05 and 0x99 and the ESC ESC pair all yield no event, so only the final cell
        // count block reports.
        send(ESC, 0x05, 0x10, ESC, 0x99, ESC, ESC, ESC, 0x01, 0x08);
        assertEquals(Arrays.asList("cells 8"), events);
    }

    @Test
    public void escWithAnotherTypeInsideDataDropsTheUnfinishedBlock() {
        // The text block declares five bytes but gets one before ESC 0x01, which starts a new
        // block.
        send(ESC, 0x02, 0x00, 0x05, 'a', ESC, 0x01, 0x04);
        assertEquals(Arrays.asList("cells 4"), events);
    }

    @Test
    public void blocksContinueAcrossReadsAndNullReadsKeepTheState() {
        // The serial block takes eight bytes, here spread over two reads with a null read between
        // them.
        send(ESC, 0x8a, '0', '0');
        parser.processData(null);
        send('1', '2', '3', '4', '5', '6', ESC, 0x33);
        send(0x02, 0x05);
        assertEquals(Arrays.asList("serial 00123456", "keys [2, 5]"), events);
    }

    @Test
    public void lengthIsTwoBytesHighFirst() {
        int[] block = new int[4 + 0x100];
        block[0] = ESC;
        block[1] = 0x02;
        block[2] = 0x01;
        Arrays.fill(block, 4, block.length, 'x');
        send(block);
        assertEquals("text " + "x".repeat(0x100), events.get(0));
    }
}
