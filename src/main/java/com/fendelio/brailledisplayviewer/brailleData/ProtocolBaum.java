package com.fendelio.brailledisplayviewer.brailleData;

import com.fendelio.brailledisplayviewer.utils.CLogger;
import com.fendelio.brailledisplayviewer.utils.Func;

import java.util.List;

public class ProtocolBaum {

    private ProtocolBaumInterfaces.OnDeviceIdReceived onDeviceIDReceived;
    private ProtocolBaumInterfaces.OnCellCountReceived onCellCountReceived;
    private ProtocolBaumInterfaces.OnSerialNumberReceived onSerialNumberReceived;
    private ProtocolBaumInterfaces.OnBrailleKeysReceived onBrailleKeysReceived;
    private ProtocolBaumInterfaces.OnDisplayKeysReceived onDisplayKeysReceived;
    private ProtocolBaumInterfaces.OnJoystickReceived onJoystickReceived;
    private ProtocolBaumInterfaces.OnSensorKeysReceived onSensorKeysReceived;
    private ProtocolBaumInterfaces.OnTextReceived onTextReceived;
    private ProtocolBaumInterfaces.OnDotsReceived onDotsReceived;

    /**
     * Constructor
     * @param dataParser - DataParser object
     */
    public ProtocolBaum(DataParser dataParser) {
        // Set up the callback to get informed as soon as the complete InfoBlock is received by the Parser

        dataParser.setOnInfoBlockAvailable(new DataParser.OnInfoBlockAvailable() {
            @Override
            public void infoBlockAvailable(InfoBlock infoBlock) {
                if (infoBlock != null) {
                    decodeInfoBlock(infoBlock);
                }
            }
        });
    }

    /**
     * Decode the InfoBlock and call the function handling the specific type of InfoBlock received
     * @param infoBlock - InfoBlock object which needs to be decoded
     */
    private void decodeInfoBlock(InfoBlock infoBlock) {

        // VERSION and SENS_KEYS_ALT have no ITL entry, so no block of those types is built. They
        // would fall to default anyway.
        switch (infoBlock.getInfoType()) {
            case DEV_ID: {
                processDeviceId(infoBlock);
                break;
            }
            case CELL_CNT: {
                processCellCount(infoBlock);
                break;
            }
            case SER_NO: {
                processSerialNumber(infoBlock);
                break;
            }
            case BRL_KEYS: {
                processBrailleKeys(infoBlock);
                break;
            }
            case DISP_KEYS: {
                processDisplayKeys(infoBlock);
                break;
            }
            case JOY_KEYS: {
                processJoystickKeys(infoBlock);
                break;
            }
            case SENS_KEYS: {
                processSensorKeys(infoBlock);
                break;
            }
            case TEXT_OUT: {
                processTextReceived(infoBlock);
                break;
            }
            case DOTS_OUT: {
                processDotsReceived(infoBlock);
                break;
            }
            default:
                break;
        }
    }

    /**
     * To extract the Device ID from the InfoBlock received
     * @param infoBlock InfoBlock object containing the Device ID
     */
    private void processDeviceId(InfoBlock infoBlock) {
        // Each handler does nothing when its listener is null, so blocks of that type are dropped
        // silently.
        if (onDeviceIDReceived != null && null != infoBlock) {
            String deviceID = convertByteToString(infoBlock.byteDataList);
            onDeviceIDReceived.onDeviceIdReceived(deviceID);
        }
    }

    /**
     * To extract the Cell Count from the InfoBlock received
     * @param infoBlock InfoBlock object containing the Cell Count
     */
    private void processCellCount(InfoBlock infoBlock) {
        if (onCellCountReceived != null && null != infoBlock) {
            // CELL_CNT has a fixed length of 1, so index 0 exists. The Byte is widened with its
            // sign, so a count of 0x80 or more arrives negative.
            onCellCountReceived.onCellCountReceived(infoBlock.byteDataList.get(0));
        }
    }

    /**
     * To extract the Serial number from the InfoBlock received
     * @param infoBlock InfoBlock object containing the Serial number
     */
    private void processSerialNumber(InfoBlock infoBlock) {
        if (onSerialNumberReceived != null && null != infoBlock) {
            String serialNo = convertByteToString(infoBlock.byteDataList);
            onSerialNumberReceived.onSerialNumberReceived(serialNo);
        }
    }

    /**
     * To extract the Braille Key data from the InfoBlock received
     * @param infoBlock InfoBlock object containing the Braille key data
     */
    private void processBrailleKeys(InfoBlock infoBlock) {
        if (onBrailleKeysReceived != null && null != infoBlock) {
            // Both indices are present because BRL_KEYS has a fixed length of 2.
            byte[] brailleKeyArray = {infoBlock.byteDataList.get(0), infoBlock.byteDataList.get(1)};
            onBrailleKeysReceived.onBrailleKeysReceived(brailleKeyArray);
        }
    }

    /**
     * To extract the Display Key data from the InfoBlock received
     * @param infoBlock InfoBlock object containing the Display key data
     */
    private void processDisplayKeys(InfoBlock infoBlock) {
        if (onDisplayKeysReceived != null && null != infoBlock) {
            // DISP_KEYS has a fixed length of 1, which guarantees index 0. The same holds for
            // JOY_KEYS and SENS_KEYS below.
            onDisplayKeysReceived.onDisplayKeysReceived(infoBlock.byteDataList.get(0));
        }
    }

    /**
     * To extract the Joystick data from the InfoBlock received
     * @param infoBlock InfoBlock object containing the Joystick data
     */
    private void processJoystickKeys(InfoBlock infoBlock) {
        if (onJoystickReceived != null && null != infoBlock) {
            onJoystickReceived.onJoystickReceived(infoBlock.byteDataList.get(0));
        }
    }

    /**
     * To extract the Sensor Key data from the InfoBlock received
     * @param infoBlock InfoBlock object containing the Sensor key data
     */
    private void processSensorKeys(InfoBlock infoBlock) {
        if (onSensorKeysReceived != null && null != infoBlock) {
            onSensorKeysReceived.onSensorKeysReceived(infoBlock.byteDataList.get(0));
        }
    }

    /**
     * To extract the Dots data from the InfoBlock received
     * @param infoBlock InfoBlock object containing the Dots data
     */
    private void processDotsReceived(InfoBlock infoBlock) {
        if (onDotsReceived != null && null != infoBlock) {
            // toArray copies the elements into a new array, so the listener gets a snapshot that
            // does not change with the block's list.
            Byte[] dots = infoBlock.byteDataList.toArray(new Byte[infoBlock.byteDataList.size()]);
            onDotsReceived.onDotsReceived(dots);
        }
    }

    /**
     * To extract the Text data from the InfoBlock received
     * @param infoBlock InfoBlock object containing the Text data
     */
    private void processTextReceived(InfoBlock infoBlock) {
        if (onTextReceived != null && null != infoBlock) {
            String text = convertByteToString(infoBlock.byteDataList);
            onTextReceived.onTextReceived(text);
        }
    }

    /**
     * To convert a list of Byte to String
     * - Decodes the byte data received as UTF-8
     * @param byteArrayList - List of Byte to convert
     * @return Return the decoded data in the form of String, empty on invalid input or error
     */
    private String convertByteToString(List<Byte> byteArrayList) {
        // Stays empty if anything below throws, so callers get an empty string rather than an
        // exception.
        String decodedText = "";
        try {
            // A list that fails Func.Lists.isValid yields an empty string without decoding.
            if (!Func.Lists.isValid(byteArrayList)) return "";
            byte[] bytes = new byte[byteArrayList.size()];
            for (int i = 0; i < byteArrayList.size(); i++) {
                // Unboxing a null element would throw here; the catch below logs it and returns
                // the empty string.
                bytes[i] = byteArrayList.get(i);
            }
            // Invalid UTF-8 sequences are replaced with the replacement character instead of
            // raising an error.
            decodedText = new String(bytes, "UTF-8");
        } catch (Exception e) {
            CLogger.e("ConvertByteToString - Protocol", e);
        }
        return decodedText;
    }

    /**
     * Set the OnDeviceIDReceived listener
     */
    public void setOnDeviceIDReceived(ProtocolBaumInterfaces.OnDeviceIdReceived onDeviceIDReceived) {
        // Listeners may be set or replaced at any time. Passing null turns the callback off.
        this.onDeviceIDReceived = onDeviceIDReceived;
    }

    /**
     * Set the onCellCountReceived listener
     */
    public void setOnCellCountReceived(ProtocolBaumInterfaces.OnCellCountReceived onCellCountReceived) {
        this.onCellCountReceived = onCellCountReceived;
    }

    /**
     * Set the onSerialNumberReceived
     */
    public void setOnSerialNumberReceived(ProtocolBaumInterfaces.OnSerialNumberReceived onSerialNumberReceived) {
        this.onSerialNumberReceived = onSerialNumberReceived;
    }

    /**
     * Set the onBrailleKeysReceived listener
     */
    public void setOnBrailleKeysReceived(ProtocolBaumInterfaces.OnBrailleKeysReceived onBrailleKeysReceived) {
        this.onBrailleKeysReceived = onBrailleKeysReceived;
    }

    /**
     * Set the onDisplayKeysReceived listener
     */
    public void setOnDisplayKeysReceived(ProtocolBaumInterfaces.OnDisplayKeysReceived onDisplayKeysReceived) {
        this.onDisplayKeysReceived = onDisplayKeysReceived;
    }

    /**
     * Set the onJoystickReceived listener
     */
    public void setOnJoystickReceived(ProtocolBaumInterfaces.OnJoystickReceived onJoystickReceived) {
        this.onJoystickReceived = onJoystickReceived;
    }

    /**
     * Set the onSensorKeysReceived listener
     */
    public void setOnSensorKeysReceived(ProtocolBaumInterfaces.OnSensorKeysReceived onSensorKeysReceived) {
        this.onSensorKeysReceived = onSensorKeysReceived;
    }

    /**
     * Set the onTextReceived listener
     */
    public void setOnTextReceived(ProtocolBaumInterfaces.OnTextReceived onTextReceived) {
        this.onTextReceived = onTextReceived;
    }

    /**
     * Set the onDotsReceived listener
     */
    public void setOnDotsReceived(ProtocolBaumInterfaces.OnDotsReceived onDotsReceived) {
        this.onDotsReceived = onDotsReceived;
    }

}
