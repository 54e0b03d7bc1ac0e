/*
 * Watches a pogo-pin module through kernel uevents and reports its state to one listener as an
 * integer: 0 when the pogo_id setting reads "0", 1 otherwise, and -1 when the sysfs pogoid node is
 * absent. addModuleListener stores the listener, then either starts observing with an immediate
 * first read or reports -1. Every report goes through callState, which drops repeats of the last
 * state.
 */
package com.obrovik.uevent.observer;

import android.device.DeviceManager;
import android.os.UEventObserver;
import android.text.TextUtils;

import java.io.File;

public class UEventManager {

    private UEventListener moduleStateListener;
    /**
     * Starts at -2, which no report uses, so the first report (0, 1 or -1) always differs and
     * reaches the listener.
     */
    private int mState = -2;
    private UEventObserver uEventObserver;
    private DeviceManager mDeviceManager;
    /**
     * 0: pogo_id 为 0
     * 1：pogo_id 不为 0
     * -1: 模块不存在
     * -2: 异常
     */

    public void addModuleListener(UEventListener uEventListener) {
        if (mDeviceManager == null){
            mDeviceManager = new DeviceManager();
        }
        // A replacement listener inherits mState, so it hears nothing until the state changes.
        this.moduleStateListener = uEventListener;
        File file = new File("/sys/devices/virtual/pogoid_event/pogoid_event/pogoid");
        if (file.exists()) {
            setModuleListener();
        } else {
            callState(-1);
        }
    }

    private void setModuleListener() {
        // The observer is created and started only once, so later calls just swap the listener.
        if (uEventObserver == null) {
            uEventObserver = new UEventObserver() {
                @Override
                public void onUEvent(UEventObserver.UEvent event) {
                    String settingProperty = mDeviceManager.getSettingProperty("File-/sys/class/pogo/pogo_pin/pogo_id");
                    // A null or empty value becomes "" and whitespace is trimmed, so " 0\n" counts
                    // as 0.
                    settingProperty = TextUtils.isEmpty(settingProperty) ? "" : settingProperty.trim();
                    boolean isUsb = TextUtils.equals(settingProperty, "0");
                    callbackState(isUsb);
                }
            };
            uEventObserver.startObserving("DEVPATH=/devices/virtual/pogoid_event/pogoid_event");
            // Reading right after startObserving gives the listener the current state without
            // waiting for an event.
            int moduleState = checkModuleState();
            // Any result other than 0, including -1 and -2, is reported as 1.
            callbackState(moduleState == 0);
        }
    }

    /**
     * Repeats the observer's read with a fresh DeviceManager, adds the node-exists check, and
     * turns any Throwable into -2.
     */
    private int checkModuleState() {
        try {
            File file = new File("/sys/devices/virtual/pogoid_event/pogoid_event/pogoid");
            if (file.exists()) {
                DeviceManager deviceManager = new DeviceManager();
                String settingProperty = deviceManager.getSettingProperty("File-/sys/class/pogo/pogo_pin/pogo_id");
                settingProperty = TextUtils.isEmpty(settingProperty) ? "" : settingProperty.trim();
                boolean isUsb = TextUtils.equals(settingProperty, "0");
                return isUsb ? 0 : 1;
            } else {
                return -1;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return -2;
        }
    }

    private void callbackState(boolean isUsb) {
        int state = !isUsb ? 1 : 0;
        callState(state);
    }

    /**
     * For example, two events that both read "0" produce a single listener call with 0.
     */
    private void callState(int state) {
        if (moduleStateListener != null && mState != state) {
            mState = state;
            if (moduleStateListener != null) {
                moduleStateListener.listener(mState);
            }
        }
    }

}
