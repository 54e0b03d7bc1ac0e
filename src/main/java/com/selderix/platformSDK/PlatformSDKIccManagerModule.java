/*
 * Exposes an IC card reader to uni-app JavaScript by wrapping one IccManager instance. Results
 * come back either as return values (int codes, hex strings) or, for apduTransmit, as a JSON
 * object with retCode and retMsg sent to the callback. initialize creates the manager and release
 * closes it and sets it to null. Until initialize is called, or after release, most methods return
 * -1 or an empty string, or send a retCode "-1" callback.
 */
package com.selderix.platformSDK;

import android.device.IccManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.selderix.platformSDK.utils.Funs;
import com.selderix.platformSDK.utils.LogHelper;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class PlatformSDKIccManagerModule extends UniModule {

    private static final String TAG = PlatformSDKIccManagerModule.class.getSimpleName();
    private IccManager mIccManager;
    /**
     * Stops repeated initialize calls from replacing a live manager; release clears it so the next
     * initialize builds a fresh IccManager.
     */
    private boolean isInitialize = false;
    @UniJSMethod(uiThread = false)
    public void initialize() {
        LogHelper.i(TAG,"Icc initialize "+isInitialize);
        if(!isInitialize){
            mIccManager = new IccManager();
            isInitialize = true;
        }
    }

    @UniJSMethod(uiThread = false)
    public int open(byte index, byte voltage, byte phase){
        LogHelper.i(TAG, "Icc open");
        // Stays -1 when the manager is missing; otherwise it is replaced by whatever
        // IccManager.open reports.
        int ret = -1;
        if (mIccManager == null) {
            return -1;
        }
        ret =  mIccManager.open(index ,voltage ,phase);
        LogHelper.e(TAG, "IccManager open:" + ret);
        return ret;
    }
    /**
     * 检查IC卡是否插入
     *
     * @return
     */
    @UniJSMethod(uiThread = false)
    public int detect() {
        LogHelper.i(TAG, "Icc check");
        if (mIccManager == null) {
            return -1;
        }
        return mIccManager.detect();
    }

    @UniJSMethod(uiThread = false)
    public String activate() {
        LogHelper.i(TAG, "Icc activate");
        if (mIccManager == null) {
            return "";
        }
        // An empty string means either not initialized or a negative activate result, so callers
        // cannot tell these two apart.
        String activate = "";
        // activate fills this buffer, and its return value is taken as the number of ATR bytes
        // written; for example, ret 5 converts only atr[0..4] to hex.
        byte[] atr = new byte[128];
        int ret = mIccManager.activate(atr);
        if (ret >= 0) {
            // A zero-length success maps to "0000" so it is not confused with the empty string
            // used for failure.
            if (ret == 0) {
                activate = "0000";
            } else {
                activate = Funs.bytesToHexString(atr, 0, ret);
            }
        }
        LogHelper.i(TAG, "Icc activate()  ret == " + ret + "   activate:" + activate);
        return activate;
    }

    /**
     * IC卡指令传输
     *
     * @param apdu
     */
    @UniJSMethod(uiThread = false)
    public void apduTransmit(String apdu, UniJSCallback callback) {
        // Every exit path reports through the callback when one is given; a null callback makes
        // failures silent.
        LogHelper.e(TAG, "apduTransmit start:" + apdu);
        if (mIccManager == null) {
            LogHelper.e(TAG, "apduTransmit not initialized");
            if(callback != null){
                JSONObject obj = new JSONObject();
                obj.put("retCode", "-1");
                obj.put("retMsg", "not initialized");
                callback.invoke(obj);
            }
            return;
        }
        if (TextUtils.isEmpty(apdu)) {
            if(callback != null){
                JSONObject obj = new JSONObject();
                obj.put("retCode", "-1");
                obj.put("retMsg","Apdu value is empty");
                callback.invoke(obj);
            }
            return;
        }
        // Input that Funs.isHexAnd16Byte rejects never reaches the card.
        if(!Funs.isHexAnd16Byte(apdu)) {
            if(callback != null){
                JSONObject obj = new JSONObject();
                obj.put("retCode", "-1");
                obj.put("retMsg","Apdu value is error");
                callback.invoke(obj);
            }
            return;
        }

        byte[] inBuf = Funs.hexStringToByteArray(apdu);
        byte[] outBuf = new byte[1024];
        // Receives two bytes from apduTransmit that are left out of the callback result.
        byte[] outSw = new byte[2];
        int ret = mIccManager.apduTransmit(inBuf, inBuf.length, outBuf, outSw);
        // A negative ret is passed through as a numeric retCode, while the earlier checks send the
        // string "-1".
        if (ret < 0) {
            if(callback != null){
                JSONObject obj = new JSONObject();
                obj.put("retCode", ret);
                obj.put("retMsg", "Apdu cmd is fail");
                callback.invoke(obj);
            }
            return;
        }
        // A non-negative ret is used as the response length, so only the first ret bytes of outBuf
        // become retMsg.
        String str = Funs.bytesToHexString(outBuf, 0, ret);
        if(callback != null){
            JSONObject obj = new JSONObject();
            obj.put("retCode", 0);
            obj.put("retMsg", str);
            callback.invoke(obj);
        }
        return;
    }

    /**
     * IC去激活
     */
    @UniJSMethod(uiThread = false)
    public void deactivate() {
        LogHelper.e(TAG, "deactivate()  ");
        // Exceptions are caught and printed, so the JavaScript caller sees no error from
        // deactivate.
        try {
            if (mIccManager != null) {
                mIccManager.deactivate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * IC卡释放
     */
    @UniJSMethod(uiThread = false)
    public void release() {
        LogHelper.e(TAG, "release() start");
        try {
            // The flag is cleared before close, so even if close throws, the next initialize
            // creates a new manager.
            isInitialize = false;
            if (mIccManager != null) {
                mIccManager.close();
                mIccManager = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // 协议检测
    @UniJSMethod(uiThread = false)
    public int request_Type(byte[] atr) {
        LogHelper.e(TAG, "request_Type() start");
        // Stays -1 when the manager is missing or request_Type throws.
        int code = -1;
        try {
            if (mIccManager != null) {
                code = mIccManager.request_Type(atr);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return code;
    }
}
