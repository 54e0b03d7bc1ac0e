/*
 * Process-wide entry point that owns a lazily created RfidManager and wraps pogo-pin, OTG, 53R
 * handle and scan-head control around it. init and connect create the manager on demand.
 * power(false) releases the manager and discards it, so the next init or connect builds a new one.
 */
package com.obrovik.usdk;

import android.os.SystemClock;

import com.obrovik.usdk.listener.InitListener;
import com.obrovik.usdk.rfid.RfidManager;
import com.obrovik.usdk.util.Handle53R;
import com.obrovik.usdk.util.LogUtils;
import com.obrovik.usdk.util.OtgUtils;
import com.obrovik.usdk.util.ScanHeadUtils;

public class RFIDSDKManager {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile RFIDSDKManager mInstance;
    private RfidManager mRfidManager;

    private RFIDSDKManager() {
    }

    public void init(InitListener initListener) {
        initRfidManager();
        if (mRfidManager != null) {
            // The outcome reaches the caller through initListener, not a return value.
            mRfidManager.powerAndConnect(initListener);
        }
    }

    private void initRfidManager() {
        if (mRfidManager == null) {
            mRfidManager = new RfidManager();
        }
    }

    public static RFIDSDKManager getInstance() {
        if (mInstance == null) {
            synchronized (RFIDSDKManager.class) {
                if (mInstance == null) {
                    mInstance = new RFIDSDKManager();
                }
            }
        }
        return mInstance;
    }

    public void isSupport53R(boolean isCapturePR) {
        Handle53R.isSupport53R(isCapturePR);
    }

    public RfidManager getRfidManager() {
        return mRfidManager;
    }

    /**
     * Sets the pogo pin before OTG and returns only the OTG result from Handle53R.
     */
    public int power(boolean isEnable) {
        LogUtils.v("RFIDSDKManager", "power()  " + isEnable);
        OtgUtils.setPOGOPINEnable(isEnable);
        // 使能otg
        int ret = Handle53R.HandleEnableOtg(isEnable);
        if (!isEnable) {
            if(mRfidManager != null){
                mRfidManager.release();
            }
           // Clearing the field makes init or connect create a new RfidManager.
           mRfidManager = null;
        }
        return ret;
    }

    public boolean connect() {
        initRfidManager();
        Handle53R.connect53RHandle();
        // The 53R handle connect runs first, then a 100 ms pause before the manager's own connect.
        SystemClock.sleep(100);
        if (mRfidManager != null) {
            return mRfidManager.connect();
        } else {
            LogUtils.v("RFIDSDKManager", "mRfidManager == null ");
            return false;
        }
    }

    public boolean disConnect() {
        if(mRfidManager != null){
           return  mRfidManager.disConnect();
        }
        // Returns false when no manager exists, for example after power(false).
        return false;
    }

    public void enableScanHead(boolean isEnable) {
        ScanHeadUtils.enableScanHead(isEnable);
    }
}
