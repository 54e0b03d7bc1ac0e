/*
 * Passes magnetic stripe card calls from uni-app JavaScript to the MagUtils singleton, which holds
 * the reader state. This module keeps only the callback from setCallback and hands it to MagUtils.
 * Call setCallback before startRead, because startRead passes the stored callback, which is null
 * until it is set.
 */
package com.selderix.platformSDK;

import com.selderix.platformSDK.service.MagUtils;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class PlatformSDKMagManagerModule extends UniModule {
    private final static String TAG = PlatformSDKMagManagerModule.class.getSimpleName();
    /**
     * Null until setCallback runs; startRead forwards whatever value it holds.
     */
    UniJSCallback  mCallback;

    /**
     * 磁条卡初始化
     */
    @UniJSMethod(uiThread = false)
    public void init() {
        MagUtils.getInstance().init();
    }

    /**
     *  磁条卡设置回调接口
     */
    @UniJSMethod(uiThread = false)
    public void setCallback(UniJSCallback callback) {
        this.mCallback =  callback;
        MagUtils.getInstance().setCallback(mCallback);
    }

    /**
     * 读磁条卡方法
     */
    @UniJSMethod(uiThread = false)
    public void startRead() {
        // init runs again before every read, so startRead does not depend on a separate init call.
        MagUtils.getInstance().init();
        MagUtils.getInstance().startRead(mCallback);
    }

    /**
     * 关闭读磁条卡
     */
    @UniJSMethod(uiThread = false)
    public void stopRead() {
        MagUtils.getInstance().stopRead();
    }

    /**
     * 释放
     */
    @UniJSMethod(uiThread = false)
    public void release() {
        MagUtils.getInstance().release();
    }
}
