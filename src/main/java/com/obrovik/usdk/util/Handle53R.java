package com.obrovik.usdk.util;

import android.device.DeviceManager;

/**
 * The 53R handle, which the RFID module may sit in, fed through the terminal's OTG port.
 */
public class Handle53R {

    private static final String OTG_NODE = "File-/sys/class/otg/otg_en";
    private static final String HANDLE_NODE = "File-/sys/class/handle53r/handle_en";

    private static boolean sSupport53R;

    /**
     * Whether the module sits in a 53R handle; only then does connect53RHandle connect it.
     */
    public static void isSupport53R(boolean isCapturePR) {
        sSupport53R = isCapturePR;
    }

    /**
     * Switches OTG power; 0 when the terminal took the switch, -1 otherwise.
     */
    public static int HandleEnableOtg(boolean isEnable) {
        return new DeviceManager().setSettingProperty(OTG_NODE, isEnable ? "1" : "0") ? 0 : -1;
    }

    public static void connect53RHandle() {
        if (sSupport53R) {
            new DeviceManager().setSettingProperty(HANDLE_NODE, "1");
        }
    }
}
