package com.obrovik.usdk.rfid;

import com.obrovik.usdk.listener.InitListener;
import com.obrovik.usdk.util.Handle53R;
import com.obrovik.usdk.util.LogUtils;
import com.obrovik.usdk.util.OtgUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * The link to the RFID module, through its serial device node. -Drfid.node points it at another
 * file.
 */
public class RfidManager {

    private static final String TAG = "RfidManager";
    private static final String DEFAULT_NODE = "/dev/ttyHSL1";

    private RandomAccessFile mPort;

    /**
     * Powers the module on, connects, and tells the listener whether the reader is ready.
     */
    public void powerAndConnect(InitListener initListener) {
        OtgUtils.setPOGOPINEnable(true);
        Handle53R.HandleEnableOtg(true);
        boolean isReady = connect();
        if (initListener != null) {
            initListener.onInit(isReady);
        }
    }

    /**
     * Opens the module's node; false when there is no node or it can't be opened.
     */
    public synchronized boolean connect() {
        if (mPort != null) {
            return true;
        }
        File node = new File(System.getProperty("rfid.node", DEFAULT_NODE));
        if (!node.exists()) {
            LogUtils.v(TAG, "no reader at " + node);
            return false;
        }
        try {
            mPort = new RandomAccessFile(node, "rw");
            return true;
        } catch (IOException e) {
            LogUtils.v(TAG, "connect " + node + ": " + e.getMessage());
            return false;
        }
    }

    /**
     * Closes the node; false when it was not open.
     */
    public synchronized boolean disConnect() {
        if (mPort == null) {
            return false;
        }
        try {
            mPort.close();
        } catch (IOException e) {
            LogUtils.v(TAG, "disConnect: " + e.getMessage());
        }
        mPort = null;
        return true;
    }

    public void release() {
        disConnect();
    }
}
