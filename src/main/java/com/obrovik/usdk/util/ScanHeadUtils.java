/*
 * Switches the scan head on or off by writing 1 or 0 to its setting node through DeviceManager.
 */
package com.obrovik.usdk.util;

import android.device.DeviceManager;

public class ScanHeadUtils {

    private static final String SCAN_HEAD_NODE = "File-/sys/class/scanhead/scan_head_en";

    public static void enableScanHead(boolean isEnable) {
        new DeviceManager().setSettingProperty(SCAN_HEAD_NODE, isEnable ? "1" : "0");
    }
}
