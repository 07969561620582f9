package com.fendelio.brailledisplayviewer.brailleData;

import java.util.ArrayList;
import java.util.List;

public class InfoBlock {

    /**
     * This table gives the expected payload length per type. DEV_ID carries 16 bytes and SER_NO
     * carries 8. A type missing here, such as VERSION or SENS_KEYS_ALT, gets no block, and the
     * parser resets.
     */
    public static final ITL[] InfoTypes = {
            new ITL() {{
                infoTypeITL = InfoType.CELL_CNT;
                lengthITL = 1;
            }},
            new ITL() {{
                infoTypeITL = InfoType.DEV_ID;
                lengthITL = 0x10;
            }},
            new ITL() {{
                infoTypeITL = InfoType.SER_NO;
                lengthITL = 0x08;
            }},
            new ITL() {{
                infoTypeITL = InfoType.BRL_KEYS;
                lengthITL = 0x02;
            }},
            new ITL() {{
                infoTypeITL = InfoType.DISP_KEYS;
                lengthITL = 0x01;
            }},
            new ITL() {{
                infoTypeITL = InfoType.JOY_KEYS;
                lengthITL = 0x01;
            }},
            new ITL() {{
                infoTypeITL = InfoType.SENS_KEYS;
                lengthITL = 0x01;
            }},
            new ITL() {{
                infoTypeITL = InfoType.DOTS_OUT;
                lengthITL = ITL.VARIABLE_LENGTH;
            }},
            new ITL() {{
                infoTypeITL = InfoType.TEXT_OUT;
                lengthITL = ITL.VARIABLE_LENGTH;
            }},
    };

    /**
     * Class which is used to handle an incoming InfoBlock from the device
     * A single InfoBlock can contain many bytes of data as used by the different devices
     */

    private InfoType infoType;
    /**
     * Holds the fixed payload length, or VARIABLE_LENGTH until both length bytes are read, then a
     * value from 0 to 65535.
     */
    private int length;
    // Containing set of bytes that the device sends
    public List<Byte> byteDataList = new ArrayList<>(100);
    // indicates bytes of data received for length
    private int lengthBytesRead = 0;
    // Flag which indicates if the infoblock has been totally received or not
    public boolean complete;

    /**
     * Supported InfoType's.
     */
    public enum InfoType {
        CELL_CNT(0x01),    // Cell count
        VERSION(0x05),    // Firmware version
        DISP_KEYS(0x24),    // Function key event
        SENS_KEYS_ALT(0x22),    // Sensor key event (alternate code)
        SENS_KEYS(0x27),    // Sensor key event
        BRL_KEYS(0x33),    // Braille input keys
        JOY_KEYS(0x34),    // Joystick keys
        DEV_ID(0x84),    // Device identifier
        SER_NO(0x8a),    // Serial number
        TEXT_OUT(0x02),    // Braille text output
        DOTS_OUT(0x03);    // Braille dots output

        private int value;

        InfoType(int value) {
            this.value = value;
        }

        /**
         * Returns the InfoType for the specified value.
         * If the value does not matches any InfoType - null is returned
         */
        public static InfoType getInfoTypeFromValue(int value) {
            // Linear search over all constants; returns null if none matches.
            for (InfoType t : InfoType.values()) {
                if (t.value == value) {
                    return t;
                }
            }
            return null;
        }
    }

    /**
     * Constructor for InfoBlock
     */
    private InfoBlock(ITL itl) {
        this.infoType = itl.infoTypeITL;
        this.length = itl.lengthITL;
    }

    /*
    Creates a new instance of InfoBlock
     */
    public static InfoBlock createInfoBlock(InfoType infoType) {
        // Returns null for a null type or for a type without an ITL entry.
        for (ITL itl : InfoTypes) {
            if (itl.infoTypeITL == infoType) {
                return new InfoBlock(itl);
            }
        }
        return null;
    }

    /**
     * Gets the infoType field of the InfoBlock
     */
    public InfoType getInfoType() {
        return infoType;
    }

    /**
     * Gets the length of the InfoBlock
     */
    public int getLength() {
        return length;
    }

    /**
     * Checks whether the InfoBlock has data in it
     */
    public boolean hasData() {
        // Also false for VARIABLE_LENGTH, because that value is negative.
        return length > 0;
    }

    /**
     * Checks whether the InfoBlock is complete and we receive all the bytes contained in the InfoBlock
     */
    public boolean isComplete() {
        // Never true while length is still VARIABLE_LENGTH, because a list size cannot be
        // negative.
        return (byteDataList.size() == length);
    }

    /**
     * Check if the length of the InfoBlock is Fixed
     */
    public boolean isFixedLength() {
        return (length != ITL.VARIABLE_LENGTH);
    }

    /**
     * Process the incoming byte of the two byte length field (high byte first)
     */
    public boolean processLengthByte(byte data) {
        boolean result = false;
        // Expects exactly two calls per block. lengthBytesRead is never reset, so a block reads
        // its length only once.
        if (lengthBytesRead == 0) {
            length = 0;
            // Masking with 0xFF stops sign extension. For example, bytes 0x01 then 0x2C give
            // 0x012C = 300.
            length |= ((data & 0xFF) << 8);
            lengthBytesRead++;
        } else {
            length |= (data & 0xFF);
            lengthBytesRead++;
            result = true;
        }
        return result;
    }

    public static class ITL {
        /**
         * Negative so it can never equal a real byte count.
         */
        public static final int VARIABLE_LENGTH = -1;
        public InfoType infoTypeITL;
        public int lengthITL;
    }
}
