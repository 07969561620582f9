/*
 * Callback interfaces through which ProtocolBaum hands out the decoded contents of each complete
 * InfoBlock; it holds one listener per type and calls it only when set.
 */
package com.fendelio.brailledisplayviewer.brailleData;

public interface ProtocolBaumInterfaces {

    interface OnDeviceIdReceived {
        void onDeviceIdReceived(String deviceId);
    }

    interface OnCellCountReceived {
        /**
         * Receives the block's single data byte widened to int, so 0x90 arrives as -112.
         */
        void onCellCountReceived(int cellCount);
    }

    interface OnSerialNumberReceived {
        void onSerialNumberReceived(String serialNumber);
    }

    interface OnBrailleKeysReceived {
        /**
         * Holds the block's two data bytes in received order.
         */
        void onBrailleKeysReceived(byte[] brailleKeys);
    }

    interface OnDisplayKeysReceived {
        void onDisplayKeysReceived(byte displayKeys);
    }

    interface OnJoystickReceived {
        void onJoystickReceived(byte joystickKeys);
    }

    interface OnSensorKeysReceived {
        void onSensorKeysReceived(byte sensorKeys);
    }

    interface OnTextReceived {
        void onTextReceived(String text);
    }

    interface OnDotsReceived {
        /**
         * Holds every data byte of the block; a zero-length block gives an empty array.
         */
        void onDotsReceived(Byte[] dots);
    }

}
