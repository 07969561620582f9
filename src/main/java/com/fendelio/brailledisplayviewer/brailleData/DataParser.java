package com.fendelio.brailledisplayviewer.brailleData;

import com.fendelio.brailledisplayviewer.utils.CLogger;

public class DataParser {

    private OnInfoBlockAvailable onInfoBlockAvailable;

    /**
     * Parsing state persists across processData calls, so one InfoBlock may span several reads
     * from the device.
     */
    private State state = State.IBStart;
    private InfoBlock infoBlock;

    /**
     * Represents the different parts of an incoming InfoBlock. State machine is used to process the various parts of the
     * InfoBlock.
     */
    private enum State {
        IBStart,
        IBValidation,
        IBLength,
        IBData,
        IBDiscardEsc
    }

    /**
     * Sets the listener which is informed as soon as a complete InfoBlock has been parsed
     */
    public void setOnInfoBlockAvailable(OnInfoBlockAvailable listener) {
        // There is only one listener. It receives every completed block of any type, and calling
        // this again replaces it.
        onInfoBlockAvailable = listener;
    }

    /**
     * Resets the state of the parser and discards the current InfoBlock
     */
    private State reset() {
        state = State.IBStart;
        infoBlock = null;
        return state;
    }

    /**
     * This in the main method which needs to be called for parsing the incoming data from the device,data which needs to
     * be parsed is passed over as a parameter to the method
     *
     * @param receivedData - raw data read from the device
     */
    public void processData(byte[] receivedData) {
        // A null buffer is only logged and leaves the parser state untouched.
        if (receivedData == null) {
            CLogger.e("DataParser_ProcessData: NULL");
        } else {
            for (byte data : receivedData) {
                switch (state) {
                    case IBStart:
                        state = processIbStart(data);
                        break;
                    case IBValidation:
                        state = processIbValidation(data);
                        break;
                    case IBLength:
                        state = processIbLength(data);
                        break;
                    case IBData:
                        state = processIbData(data);
                        break;
                    case IBDiscardEsc:
                        state = processIbDiscardEsc(data);
                        break;
                    default:
                        break;
                }
            }

            // Process the InfoBlock
            if (null != infoBlock) {
                state = processCompleteInfoBlock();
            }
        }
    }

    /**
     * Waits for the Esc byte which starts a new InfoBlock
     *
     * @param currentByte - current byte of the incoming data
     */
    private State processIbStart(byte currentByte) {
        return isEsc(currentByte) ? State.IBValidation : State.IBStart;
    }

    /**
     * This method is the main parser which process the InfoBlock and handles all the possible types of InfoBlock Also
     * this method is basically a state machine which handles various states of the parsing process
     *
     * @param infoBlockValidation - IBVal field of 'InfoBlock' class
     */
    private State processIbValidation(byte infoBlockValidation) {
        State result = state;
        // A further Esc keeps the parser in IBValidation, so a run of Esc bytes before the type
        // byte is skipped.
        if (!isEsc(infoBlockValidation)) {
            infoBlock = InfoBlock.createInfoBlock(InfoBlock.InfoType.getInfoTypeFromValue(infoBlockValidation & 0xFF));
            if (null == infoBlock) {
                // Unknown type values, and types with no ITL entry, drop back to waiting for Esc.
                result = reset();
            } else if (infoBlock.isFixedLength()) {
                if (infoBlock.hasData()) {
                    result = State.IBData;
                } else {
                    // A zero-length block is complete at once and is delivered without entering
                    // IBData.
                    result = processCompleteInfoBlock();
                }

            } else {
                result = State.IBLength;
            }
        }
        return result;
    }

    /**
     * Method to process the InfoBlock's length field
     *
     * @param infoBlockLength - The Ibprocesslength field
     */
    private State processIbLength(byte infoBlockLength) {
        State result = state;
        // The parser stays in IBLength until both length bytes have been read. A zero length
        // completes the block at once.
        if (infoBlock.processLengthByte(infoBlockLength)) {
            result = infoBlock.hasData() ? State.IBData : processCompleteInfoBlock();
        }
        return result;
    }

    /**
     * Method to process the remainder of the current InfoBlock
     *
     * @param currentByte - current byte of the InfoBlock
     */
    private State processIbData(byte currentByte) {
        if (null != infoBlock) {
            infoBlock.byteDataList.add(currentByte);
        }

        // The Esc is stored as data. The next byte decides whether it was a doubled Esc or the
        // start of a new block.
        return isEsc(currentByte) ? State.IBDiscardEsc : processCompleteInfoBlock();
    }

    /**
     * Discard the incoming 2nd Esc byte and process as the new IBType byte
     *
     * @param infoBlockType - The Ibtype field of the InfoBlock
     */
    private State processIbDiscardEsc(byte infoBlockType) {
        // A second Esc is discarded, so one Esc remains in the data, and may complete the block.
        // Any other byte becomes the type of a new block, and the unfinished block is dropped.
        State result = State.IBData;
        if (!isEsc(infoBlockType)) {
            result = processIbValidation(infoBlockType);
        } else if (infoBlock.isComplete()) {
            result = processCompleteInfoBlock();
        }
        return result;
    }

    /**
     * Process the InfoBlock
     */
    private State processCompleteInfoBlock() {
        State result = state;
        // An incomplete block keeps the current state so more data can follow.
        if (infoBlock.isComplete()) {
            if (onInfoBlockAvailable != null) {
                // The listener runs before reset. The parser creates a new block each time and
                // never reuses this one, so the listener may keep it.
                onInfoBlockAvailable.infoBlockAvailable(infoBlock);
            }

            // Reset the parser for the next InfoBlock
            result = reset();
        }
        return result;
    }

    /**
     * Check for Escape character
     *
     * @param currentByte - current byte of the InfoBlock
     */
    private boolean isEsc(byte currentByte) {
        return currentByte == (byte) 0x1b;
    }

    interface OnInfoBlockAvailable {
        void infoBlockAvailable(InfoBlock infoBlock);
    }

}
