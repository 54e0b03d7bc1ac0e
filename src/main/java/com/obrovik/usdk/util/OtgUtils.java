package com.obrovik.usdk.util;

import android.device.DeviceManager;

public class OtgUtils {

    private static final String POGO_PIN_NODE = "File-/sys/class/pogo/pogo_pin/pogo_pin_en";

    /**
     * Powers the pogo pins, which feed the RFID module, on or off.
     */
    public static void setPOGOPINEnable(boolean isEnable) {
        new DeviceManager().setSettingProperty(POGO_PIN_NODE, isEnable ? "1" : "0");
    }
}
