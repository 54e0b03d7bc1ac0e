/*
 * Connects a magnetic card reader to a uni-app JS callback through a shared instance. init creates
 * a MagManager and a MagReadService that posts to a main-looper Handler, and startRead starts that
 * service. Message 3 carries track data and message 1 a failed read. returnResult packs a code and
 * the three tracks into JSON and sends it to the stored callback. release closes the manager,
 * stops the service and clears the callback so init can rebuild everything.
 */
package com.selderix.platformSDK.service;

import android.device.MagManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

public class MagUtils {

    private static final String TAG = "MagUtils";

    /**
     * Static, so a callback set through any instance is shared, and release clears it so later
     * results are dropped until setCallback or startRead gives a callback again.
     */
    private static UniJSCallback mCallback;

    private MagManager mMagManager;

    private static MagUtils mMagUtils;

    /**
     * Created lazily on the first call, with no locking.
     */
    public static MagUtils getInstance() {
        if (mMagUtils == null) {
            mMagUtils = new MagUtils();
        }
        return mMagUtils;
    }

    /**
     * Bound to the main looper, so the callback is always invoked on the main thread, whichever
     * thread posts the message.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // card read, tracks in the message data
                case 3: {
                    String track1 = msg.getData().getString("track1");
                    String track2 = msg.getData().getString("track2");
                    String track3 = msg.getData().getString("track3");
                    // Code -3 only when all three tracks are empty; otherwise code 0 with the
                    // tracks as given, some possibly null.
                    if (TextUtils.isEmpty(track1) && TextUtils.isEmpty(track2) && TextUtils.isEmpty(track3)) {
                        returnResult(-3, "", "", "");
                    } else {
                        returnResult(0, track1, track2, track3);
                    }
                }
                break;
                // read failed
                case 1: {
                    returnResult(-2, "", "", "");
                }
                break;
            }
        }
    };
    private static MagReadService mReadService;

    public void init() {

        if (mMagManager == null) {
            mMagManager = new MagManager();
        }

        // The service is built once; without init, startRead only stores the callback.
        if (mReadService == null) {
            mReadService = new MagReadService(mMagManager, mHandler);
        }
    }

    public void setCallback(UniJSCallback callback) {
        mCallback = callback;
    }

    public void startRead(UniJSCallback callback) {
        // A null argument keeps the callback from setCallback or an earlier startRead.
        if (callback != null) {
            mCallback = callback;
        }
        if (mReadService != null) {
            mReadService.start();
        }
    }

    public void stopRead() {
        if (mReadService != null) {
            mReadService.stop();
        }
    }

    public void release() {

        // Cleared first so results arriving during shutdown are dropped.
        mCallback = null;

        if (mMagManager != null) {
            try {
                // Throwable is caught so a close failure does not prevent stopping the service.
                mMagManager.close();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            mMagManager = null;
        }

        if (mReadService != null) {
            try {
                mReadService.stop();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            mReadService = null;
        }
    }

    private void returnResult(int code, String track1, String track2, String track3) {
        JSONObject retInfo = new JSONObject();
        retInfo.put("code", code);
        retInfo.put("track1", track1);
        retInfo.put("track2", track2);
        retInfo.put("track3", track3);

        if (mCallback != null) {
            // Keeps the JS callback alive, so every later read reports through the same callback.
            mCallback.invokeAndKeepAlive(retInfo);
        }
    }

}
