/*
 * Exposes a contactless card reader (android.device.PiccManager) to uni-app JavaScript through
 * methods marked with UniJSMethod. initialize() creates the reader and a single-thread executor,
 * and every other call reports failure while the reader is null. open() and check() run at once on
 * the calling thread and return their result directly. apduTransmit, authM1Key, readM1Block and
 * writeM1Block validate their input on the calling thread, then queue the reader work on the
 * executor and report back through a JSON callback holding retCode, retMsg and sometimes retData.
 * release() drains that executor before closing the reader, and a later initialize() builds both
 * again.
 */
package com.selderix.platformSDK;

import android.device.PiccManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.selderix.platformSDK.utils.Funs;
import com.selderix.platformSDK.utils.LogHelper;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class PlatformSDKPiccManagerModule extends UniModule {
    private static final String TAG = PlatformSDKPiccManagerModule.class.getSimpleName();
    /**
     * Guards only initialize(), so repeated calls keep the same reader and executor; release()
     * clears it so the next initialize() makes new ones.
     */
    private boolean isInitialize = false;
    /**
     * Has one worker thread, so queued reader tasks run one at a time in submission order and
     * never overlap on the shared reader.
     */
    private ExecutorService mExecutorService;
    /**
     * Null until initialize() and again after release(); each public method checks it first and
     * fails without touching the reader.
     */
    private PiccManager mPiccManager;

    /**
     * Must be called before any other method, or each of them fails with -1, null or a "not
     * initialized" callback.
     */
    @UniJSMethod(uiThread = false)
    public void initialize() {
        LogHelper.e(TAG, "Picc initialize " + isInitialize);
        if (!isInitialize){
            mPiccManager = new PiccManager();
            mExecutorService = Executors.newSingleThreadExecutor(); // 创建一个单线程线程池
            isInitialize = true;
        }
    }

    //打开
    @UniJSMethod(uiThread = false)
    public int open(){
        LogHelper.e(TAG, "picc open");
        int openRetInt = -1;
        // Without initialize() this returns -1 without touching the reader; otherwise the reader's
        // own open() code is passed through unchanged.
        if (mPiccManager==null)  return openRetInt;
        openRetInt = mPiccManager.open();
        LogHelper.e(TAG, "PiccManager open:"+openRetInt);
        return openRetInt;
    }


    //检测卡回参：Hex字符串
    @UniJSMethod(uiThread = false)
    public String check() {
        // Runs on the calling thread, not the executor, so it can interleave with a queued task on
        // the same reader; returns null when uninitialized or when no card answers the request.
        LogHelper.e(TAG, "picc check");
        String checkRet = null;
        if (mPiccManager==null) return  checkRet;
        // Buffers are sized for the reader to fill: 2 bytes for ATQA, 14 for RATS, 10 for the UID,
        // and SAK is preset to 1 before anticollision.
        byte[] ATQA = new byte[2];
        byte[] RATS = new byte[14];
        byte[] SAK = new byte[1];
        SAK[0] = 1;
        byte[] UID = new byte[10];
        int requestRet = mPiccManager.request(ATQA, RATS);
        // Only a positive request result goes on to anticollision; zero or negative leaves
        // checkRet null.
        if (requestRet > 0) {
            int SNLen = mPiccManager.antisel(UID, SAK);
            LogHelper.i(TAG, "SNLen = " + SNLen);
            // The anticollision return value is used as the UID length, so only that many of the
            // 10 UID bytes are hex-encoded; a 4-byte UID gives an 8-character hex string.
            String uid = Funs.bytesToHexString(UID, SNLen);
            LogHelper.i(TAG, "checkRet:" + uid);
            checkRet = uid;
        }
        return checkRet;
    }


    //Apdu交互
    @UniJSMethod(uiThread = false)
    public void apduTransmit(String apduVal,UniJSCallback callback) {
        // Checks run in order (reader present, text non-empty, then Funs.isHexAnd16Byte), and the
        // first one that fails sends retCode "-1" with its own message and returns without queuing
        // anything.
        LogHelper.e(TAG, "apduTransmit start:"+apduVal);
        if (mPiccManager==null) {
            LogHelper.e(TAG, "apduTransmit not initialized");
            if (callback!=null){
                JSONObject result = new JSONObject();
                result.put("retCode","-1");
                result.put("retMsg","not initialized");
                callback.invoke(result);
            }
            return;
        }
        if (TextUtils.isEmpty(apduVal)){
            if (callback!=null){
                JSONObject result = new JSONObject();
                result.put("retCode","-1");
                result.put("retMsg","Apdu value is empty");
                callback.invoke(result);
            }
            return;
        }
        if (!Funs.isHexAnd16Byte(apduVal)){
            if (callback!=null){
                JSONObject result = new JSONObject();
                result.put("retCode","-1");
                result.put("retMsg","Apdu value is error");
                callback.invoke(result);
            }
            return;
        }
        // 检查线程池是否已初始化
        if (mExecutorService == null) {
            mExecutorService = Executors.newSingleThreadExecutor();
        }
        // The Thread is only used as a Runnable: execute() calls its run() on the executor's
        // worker, so the work is serialized with other queued reader tasks.
        Thread workThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] RecvBuff = new byte[512];
                    byte[] SW = new byte[2];
                    byte[] OUT = new byte[32];
                    // 激活PICC并获取ATR
                    int retInt = mPiccManager.activateEx(OUT);
                    LogHelper.e(TAG, "activateEx:" + retInt);
                    String atr;
                    // Only -1 counts as activation failure; the ATR is hex-encoded for the log
                    // only and never returned to the caller.
                    if (retInt == -1) {
                        if (callback!=null){
                            JSONObject result = new JSONObject();
                            result.put("retCode","-1");
                            result.put("retMsg","activate fail");
                            callback.invoke(result);
                        }
                        return;
                    } else {
                        // 激活成功，获取ATR，将其转换为Hex字符串
                        atr = Funs.bytesToHexString(OUT, retInt);
                        LogHelper.e(TAG, retInt + " atr " + atr);
                    }
                    //apdu
                    byte[] apduSend = Funs.hexStringToByteArray(apduVal);
                    int retApdu = mPiccManager.apduTransmit(apduSend, apduSend.length, RecvBuff, SW);
                    LogHelper.e(TAG, " apduTransmit: " + retApdu);
                    String apduRetVal;
                    if (retApdu == -1) {
                        if (callback!=null){
                            JSONObject result = new JSONObject();
                            result.put("retCode","-1");
                            result.put("retMsg","apdu fail");
                            callback.invoke(result);
                        }
                        return;
                    } else {
                        // 将执行结果转换为Hex文本
                        apduRetVal = Funs.bytesToHexString(RecvBuff, retApdu);
                        LogHelper.i(TAG, "apdu result:" + apduRetVal);
                    }
                    if (callback!=null){
                        JSONObject result = new JSONObject();
                        result.put("retCode","0");
                        result.put("retMsg","success");
                        result.put("retData",apduRetVal);
                        callback.invoke(result);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogHelper.e(TAG, "apduTransmit Exception:" + e.toString());
                    if (callback!=null){
                        JSONObject result = new JSONObject();
                        result.put("retCode","-1");
                        result.put("retMsg","Apdu error");
                        callback.invoke(result);
                    }
                }
            }
        }, "def apdu");
        // 使用线程池执行多任务线程
        mExecutorService.execute(workThread);

    }


    //M1秘钥认证
    @UniJSMethod(uiThread = false)
    public void authM1Key(int blockNo, String authenVal,UniJSCallback callback) {
        // Rejects a missing reader, an empty key, a key that fails Funs.isHexAnd16Byte, or a block
        // outside 0 to 63, each with retCode "-1", before queuing the authentication.
        LogHelper.e(TAG, "m1KeyAuth start:"+blockNo);
        if (mPiccManager==null) {
            LogHelper.e(TAG, "m1KeyAuth not initialized");
            if (callback!=null){
                JSONObject result = new JSONObject();
                result.put("retCode","-1");
                result.put("retMsg","not initialized");
                callback.invoke(result);
            }
            return;
        }
        if (TextUtils.isEmpty(authenVal)){
            if (callback!=null){
                JSONObject result = new JSONObject();
                result.put("retCode","-1");
                result.put("retMsg","key is empty");
                callback.invoke(result);
            }
            return;
        }
        if (!Funs.isHexAnd16Byte(authenVal) || (blockNo < 0 || blockNo > 63)){
            if (callback!=null){
                JSONObject result = new JSONObject();
                result.put("retCode","-1");
                result.put("retMsg","val is error");
                callback.invoke(result);
            }
            return;
        }
        // 检查线程池是否已初始化
        if (mExecutorService == null) {
            mExecutorService = Executors.newSingleThreadExecutor();
        }
        Thread workThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] OUT = new byte[10];
                    byte[] key = Funs.hexStringToByteArray(authenVal);
                    // The key is sent with its own byte length, and a 10-byte OUT buffer is passed
                    // with 10 as its length.
                    int retInt = mPiccManager.m1_keyAuth(0, blockNo, key.length, key, 10, OUT);
                    LogHelper.e(TAG,"m1_keyAuth:"+retInt);
                    if (callback!=null){
                        JSONObject result = new JSONObject();
                        result.put("retCode","0");
                        result.put("retMsg","success");
                        // retCode "0" only means the call completed; whether the key was accepted
                        // is in isAuthen, true only when the reader returned 0.
                        result.put("isAuthen",retInt == 0);
                        callback.invoke(result);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    LogHelper.e(TAG, " authM1Key Exception:" + e.toString());
                    if (callback!=null){
                        JSONObject result = new JSONObject();
                        result.put("retCode","-1");
                        result.put("retMsg","auth error");
                        callback.invoke(result);
                    }
                }
            }
        }, "picc authen");
        // 使用线程池执行多任务线程
        mExecutorService.execute(workThread);
    }

    /**
     * Reads one M1 block on the executor; the block number must be 0 to 63, checked before
     * queuing, and the reply carries the block as hex in retData.
     */
    @UniJSMethod(uiThread = false)
    public void readM1Block(int blockNo, UniJSCallback callback) {
        LogHelper.e(TAG, "readM1Block start:"+blockNo);
        if (mPiccManager==null) {
            LogHelper.e(TAG, "readM1Block not initialized");
            if (callback!=null){
                JSONObject result = new JSONObject();
                result.put("retCode","-1");
                result.put("retMsg","not initialized");
                callback.invoke(result);
            }
            return;
        }
        if (blockNo < 0 || blockNo > 63){
            if (callback!=null){
                JSONObject result = new JSONObject();
                result.put("retCode","-1");
                result.put("retMsg","val is error");
                callback.invoke(result);
            }
            return;
        }
        // 检查线程池是否已初始化
        if (mExecutorService == null) {
            mExecutorService = Executors.newSingleThreadExecutor();
        }
        Thread workThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The buffer has 20 bytes, but only the first 16 are encoded in the result.
                    byte[] OUT = new byte[20];
                    int readRet = mPiccManager.m1_readBlock(blockNo,OUT);
                    // Any nonzero read result is a failure and no data is returned.
                    if (readRet != 0){
                        if (callback!=null){
                            JSONObject result = new JSONObject();
                            result.put("retCode","-1");
                            result.put("retMsg","Read M1 Block Fail");
                            callback.invoke(result);
                        }
                        return;
                    }
                    // Encodes exactly 16 bytes, giving a 32-character hex string.
                    String retData = Funs.bytesToHexString(OUT,16);
                    LogHelper.i(TAG, "M1 retData:" + retData);
                    if (callback!=null){
                        JSONObject result = new JSONObject();
                        result.put("retCode","0");
                        result.put("retMsg","success");
                        result.put("retData",retData);
                        callback.invoke(result);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogHelper.e(TAG, " readM1Block Exception:" + e.toString());
                    if (callback!=null){
                        JSONObject result = new JSONObject();
                        result.put("retCode","-1");
                        result.put("retMsg","readM1Block error");
                        callback.invoke(result);
                    }
                }
            }
        }, "picc m1 read");
        // 使用线程池执行多任务线程
        mExecutorService.execute(workThread);
    }

    /**
     * Needs a reader, non-empty data that passes Funs.isHexAnd16Byte and a block from 0 to 63; the
     * write itself runs on the executor.
     */
    @UniJSMethod(uiThread = false)
    public void writeM1Block(int blockNo,String blockData, UniJSCallback callback) {
        LogHelper.e(TAG, "writeM1Block start:"+blockNo+">>>>"+blockData);
        if (mPiccManager==null) {
            LogHelper.e(TAG, "writeM1Block not initialized");
            if (callback!=null){
                JSONObject result = new JSONObject();
                result.put("retCode","-1");
                result.put("retMsg","not initialized");
                callback.invoke(result);
            }
            return;
        }
        if (TextUtils.isEmpty(blockData)){
            if (callback!=null){
                JSONObject result = new JSONObject();
                result.put("retCode","-1");
                result.put("retMsg","blockData is empty");
                callback.invoke(result);
            }
            return;
        }
        if (!Funs.isHexAnd16Byte(blockData) || (blockNo < 0 || blockNo > 63)){
            if (callback!=null){
                JSONObject result = new JSONObject();
                result.put("retCode","-1");
                result.put("retMsg","val is error");
                callback.invoke(result);
            }
            return;
        }
        // 检查线程池是否已初始化
        if (mExecutorService == null) {
            mExecutorService = Executors.newSingleThreadExecutor();
        }
        Thread workThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] blockBytes = Funs.hexStringToByteArray(blockData);
                    // The full decoded length of blockData is passed, so the byte count written
                    // follows the length of the hex text.
                    int retInt = mPiccManager.m1_writeBlock(blockNo, blockBytes.length, blockBytes);
                    LogHelper.e(TAG,"m1_writeBlock:"+retInt);
                    if (callback!=null){
                        JSONObject result = new JSONObject();
                        // Unlike the other methods, retCode here is the reader's integer result,
                        // not a string, and retMsg is "success" only for 0.
                        result.put("retCode",retInt);
                        result.put("retMsg",retInt == 0 ? "success" : "fail");
                        callback.invoke(result);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    LogHelper.e(TAG, " writeM1Block Exception:" + e.toString());
                    if (callback!=null){
                        JSONObject result = new JSONObject();
                        result.put("retCode","-1");
                        result.put("retMsg","writeM1Block error");
                        callback.invoke(result);
                    }
                }
            }
        }, "picc write M1");
        // 使用线程池执行多任务线程
        mExecutorService.execute(workThread);
    }


    //关闭
    @UniJSMethod(uiThread = false)
    public void release(){
        LogHelper.e(TAG, "release start");
        try {
            // Cleared first so a later initialize() builds a new reader and executor even if
            // closing below throws.
            isInitialize = false;
            if (mExecutorService != null) {
                // shutdown() does not wait, so the running and queued tasks are waited for, up to
                // 5 seconds, before the reader is closed and nulled below.
                mExecutorService.shutdown(); // 关闭线程池
                mExecutorService.awaitTermination(5, TimeUnit.SECONDS);
                mExecutorService = null;
            }
            // Closed only after the executor has drained or timed out, so pending tasks get the
            // chance to use the reader before it becomes null.
            if (mPiccManager != null) {
                mPiccManager.close();
                mPiccManager = null;
            }
        }catch (Exception e){
            // Errors here, including an interrupted wait, are only printed; release() never throws
            // to JavaScript.
            e.printStackTrace();
        }
    }

}
