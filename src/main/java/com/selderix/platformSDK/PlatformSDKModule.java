/*
 * Exposes device-management and barcode-scanner functions to a uni-app JavaScript layer. The
 * device methods forward to one shared DeviceManager and catch any Throwable, reporting failure as
 * -1, false, an empty list or an empty string instead of throwing. The scan methods forward to a
 * ScanManager that is created on first use. Install and uninstall also report their outcome later,
 * through the JS callback given to the package observer. Image capture takes steps in order:
 * openPreview registers statusListener and writes a scanner property, then acquireImage stores a
 * callback and sets a flag. The next matching preview frame is then rotated, encoded as JPEG,
 * written to the external cache and reported as a path with its dimensions.
 */
package com.selderix.platformSDK;

import android.content.ComponentName;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.IPackageInstallObserver;
import android.device.DeviceManager;
import android.device.ScanManager;
import android.device.scanner.configuration.Triggering;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.obrovik.scanner.StatusListener;
import com.selderix.platformSDK.utils.LogHelper;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PlatformSDKModule extends UniModule {

    private final String TAG = "PlatformSDKModule";

    /**
     * One DeviceManager is created with the module and shared by every device call, so the calls
     * need no setup step first.
     */
    DeviceManager mDeviceManager = new DeviceManager();
    /**
     * Null until initScanManager runs; each scan and preview method calls that first, so one
     * instance is created on first use and then reused.
     */
    ScanManager scanManager;

    /**
     * Set by acquireImage and never cleared, so each later capture reports to the most recent
     * callback until another one replaces it.
     */
    private UniJSCallback callbackPreview;

    /**
     * 获取设备 SN
     */
    @UniJSMethod(uiThread = false)
    public String getDeviceId() {
        String ret = mDeviceManager.getDeviceId();
        LogHelper.i(TAG, "getDeviceId()  sn:" + ret);
        return ret;
    }

    /**
     * 设置 Alive 白名单
     */
    @UniJSMethod(uiThread = false)
    public int setAliveWhiteList(String packageName, int userID, int mode) {
        // Returns 0 when the device call completes and -1 when it throws; the call itself gives
        // back nothing to inspect.
        try {
            mDeviceManager.setAliveWhiteList(packageName, userID, mode);
            return 0;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            LogHelper.e(TAG, "setAliveWhiteList()  Throwable:" + throwable.getMessage());
        }
        return -1;
    }

    /**
     * 获取Alive 白名单列表
     */
    @UniJSMethod(uiThread = false)
    public List<String> getAliveWhiteList(int userID) {
        // The device call's list is passed through as is; only the catch path substitutes a new
        // empty list.
        try {
            return mDeviceManager.getAliveWhiteList(userID);
        } catch (Throwable e) {
            e.printStackTrace();
            LogHelper.e(TAG, "getAliveWhiteList()  Throwable:" + e.getMessage());
        }
        return new ArrayList<String>();
    }

    /**
     * 设置时间
     */
    @UniJSMethod(uiThread = false)
    public boolean setCurrentTime(long time) {
        // The time value is passed through unchanged, and any Throwable gives false, the same
        // answer as a refused change.
        try {
            return mDeviceManager.setCurrentTime(time);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return false;
    }

    /**
     * 安装应用
     */
    @UniJSMethod(uiThread = false)
    public boolean installApplication(String apkFilePath, final UniJSCallback callback) {
        try {
            // The boolean returned is the device call's own; the install result comes separately
            // through packageInstalled, which sends pkgName and code to the callback.
            return mDeviceManager.installApplication(apkFilePath, false, new IPackageInstallObserver.Stub() {
                @Override
                public void packageInstalled(String pkgName, int returnCode) throws RemoteException {
                    LogHelper.e(TAG, "installApplication()    packageInstalled()    apkFilePath:" + apkFilePath + "      pkgName:" + pkgName + "      returnCode == " + returnCode);
                    // With no callback the result is only logged.
                    if (callback != null) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("pkgName", pkgName);
                        jsonObject.put("code", returnCode);
                        callback.invoke(jsonObject);
                    }
                }
            });
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return false;
    }

    /**
     * 删除应用
     */
    @UniJSMethod(uiThread = false)
    public boolean uninstallApplication(final String packageName, final UniJSCallback callback) {
        try {
            // Same pattern as installApplication: the boolean comes from the device call, and
            // packageDeleted later sends pkgName and code to the callback if one was given.
            return mDeviceManager.uninstallApplication(packageName, false, new IPackageDeleteObserver.Stub() {
                @Override
                public void packageDeleted(String pkgName, int returnCode) throws RemoteException {
                    LogHelper.i(TAG, "uninstallApplication()    packageDeleted()   packageName:" + packageName + "      pkgName:" + pkgName + "      returnCode == " + returnCode);
                    if (callback != null) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("pkgName", pkgName);
                        jsonObject.put("code", returnCode);
                        callback.invoke(jsonObject);
                    }
                }
            });
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return false;
    }

    /**
     * 设置禁用列表
     */
    @UniJSMethod(uiThread = false)
    public int setAllowInstallApps(String key, int result, int mode) {
        try {
            // Returns 0 if the call completes and -1 if it throws, matching setAliveWhiteList.
            mDeviceManager.setAllowInstallApps(key, result, mode);
            return 0;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            LogHelper.e(TAG, "setAllowInstallApps()  Throwable:" + throwable.getMessage());
        }
        return -1;
    }

    /**
     * 获取禁用列表
     */
    @UniJSMethod(uiThread = false)
    public List<String> getAllowInstallApps(int result) {
        try {
            // On failure an empty list is returned in place of the device result.
            return mDeviceManager.getAllowInstallApps(result);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            LogHelper.e(TAG, "getAllowInstallApps()  Throwable:" + throwable.getMessage());
        }
        return new ArrayList<String>();
    }

    /**
     * 设置自动运行的应用
     */
    @UniJSMethod(uiThread = false)
    public int setAutoRunningApp(String pkg, String cls, int mode) {
        LogHelper.i(TAG, "setAutoRunningApp()  pkg:" + pkg + "   cls:" + cls + "    mode == " + mode);
        try {
            // A null pkg or cls makes the ComponentName constructor throw inside the try, so the
            // method returns -1 instead of failing the JS call.
            ComponentName componentName = new ComponentName(pkg, cls);
            mDeviceManager.setAutoRunningApp(componentName, mode);
            return 0;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            LogHelper.e(TAG, "setAutoRunningApp()  Throwable:" + throwable.getMessage());
        }
        return -1;
    }

    /**
     * 获取IMEI
     */
    @UniJSMethod(uiThread = false)
    public String getImei(int slotId) {
        LogHelper.i(TAG, "getImei()  slotId:" + slotId);
        try {
            // Failure gives an empty string rather than null.
            return mDeviceManager.getImei(slotId);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            LogHelper.e(TAG, "getImei()  Throwable:" + throwable.getMessage());
        }
        return "";
    }

    /**
     * 启用/禁用 Home 按钮
     */
    @UniJSMethod(uiThread = false)
    public void enableHomeKey(boolean enable) {
        // This and the toggle methods below log and swallow any Throwable, so the caller gets no
        // signal that the change failed.
        LogHelper.i(TAG, "enableHomeKey()  enable:" + enable);
        try {
            mDeviceManager.enableHomeKey(enable);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            LogHelper.e(TAG, "enableHomeKey()  Throwable:" + throwable.getMessage());
        }
    }

    /**
     * 启用/禁用状态栏
     */
    @UniJSMethod(uiThread = false)
    public void enableStatusBar(boolean enable) {
        LogHelper.i(TAG, "enableStatusBar()  enable:" + enable);
        try {
            mDeviceManager.enableStatusBar(enable);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            LogHelper.e(TAG, "enableStatusBar()  Throwable:" + throwable.getMessage());
        }
    }

    /**
     * 启用/禁用左手按钮
     */
    @UniJSMethod(uiThread = false)
    public void setLeftKeyEnabled(boolean enable) {
        LogHelper.i(TAG, "setLeftKeyEnabled()  enable:" + enable);
        try {
            mDeviceManager.setLeftKeyEnabled(enable);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            LogHelper.e(TAG, "setLeftKeyEnabled()  Throwable:" + throwable.getMessage());
        }
    }

    /**
     * 启用/禁用右侧按钮
     */
    @UniJSMethod(uiThread = false)
    public void setRightKeyEnabled(boolean enable) {
        LogHelper.i(TAG, "setRightKeyEnabled()  enable:" + enable);
        try {
            mDeviceManager.setRightKeyEnabled(enable);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            LogHelper.e(TAG, "setRightKeyEnabled()  Throwable:" + throwable.getMessage());
        }
    }

    /**
     * 启用/禁用 Wi-Fi
     */
    @UniJSMethod(uiThread = false)
    public void controlWifi(boolean enable) {
        LogHelper.i(TAG, "controlWifi()  enable:" + enable);
        try {
            mDeviceManager.controlWifi(enable);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            LogHelper.e(TAG, "controlWifi()  Throwable:" + throwable.getMessage());
        }
    }

    /**
     * 启用/禁用蓝牙
     */
    @UniJSMethod(uiThread = false)
    public void controlBT(boolean enable) {
        LogHelper.i(TAG, "controlBT()  enable:" + enable);
        try {
            mDeviceManager.controlBT(enable);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            LogHelper.e(TAG, "controlBT()  Throwable:" + throwable.getMessage());
        }

    }

    /**
     * 启用/禁用 USB
     */
    @UniJSMethod(uiThread = false)
    public void controlUSB(boolean enable) {
        LogHelper.i(TAG, "controlUSB()  enable:" + enable);
        try {
            mDeviceManager.controlUSB(enable);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            LogHelper.e(TAG, "controlUSB()  Throwable:" + throwable.getMessage());
        }
    }

    /**
     * 启用/禁用 ADB
     */
    @UniJSMethod(uiThread = false)
    public void controlAdb(boolean enable) {
        LogHelper.i(TAG, "controlAdb()  enable:" + enable);
        try {
            mDeviceManager.controlAdb(enable);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            LogHelper.e(TAG, "controlAdb()  Throwable:" + throwable.getMessage());
        }
    }

    /**
     * 启用/禁用 GPS
     */
    @UniJSMethod(uiThread = false)
    public void controlGPS(boolean enable) {
        LogHelper.i(TAG, "controlGPS()  enable:" + enable);
        try {
            mDeviceManager.controlGPS(enable);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            LogHelper.e(TAG, "controlGPS()  Throwable:" + throwable.getMessage());
        }
    }

    /**
     * 启用/禁用移动数据网路
     */
    @UniJSMethod(uiThread = false)
    public void controlMobileDate(boolean enable) {
        LogHelper.i(TAG, "controlMobileDate()  enable:" + enable);
        try {
            mDeviceManager.controlMobileDate(enable);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            LogHelper.e(TAG, "controlMobileDate()  Throwable:" + throwable.getMessage());
        }
    }

    @UniJSMethod(uiThread = false)
    public void setScanMode(int triggerMode, int outputMode) {
        LogHelper.e(TAG, "setScanMode outputMode:" + outputMode);
        // initScanManager guarantees scanManager is non-null before the trigger mode is set.
        initScanManager();
        // triggerMode 0 selects HOST triggering; every other value selects CONTINUOUS. outputMode
        // is passed to the scanner unchanged.
        if (triggerMode == 0) {
            scanManager.setTriggerMode(Triggering.HOST);
        } else {
            scanManager.setTriggerMode(Triggering.CONTINUOUS);
        }
        scanManager.switchOutputMode(outputMode);
    }

    @UniJSMethod(uiThread = false)
    public void startScan() {
        LogHelper.e(TAG, "startScan() ");
        initScanManager();
        if (scanManager != null) {
            scanManager.startDecode();
        }
    }

    @UniJSMethod(uiThread = false)
    public void stopScan() {
        LogHelper.e(TAG, "stopScan() ");
        initScanManager();
        if (scanManager != null) {
            scanManager.stopDecode();
        }
    }


    @UniJSMethod(uiThread = false)
    public void setScanParameterString(int[] ids, String[] arrayOfString, UniJSCallback callback) {
        LogHelper.e(TAG, "setScanParameterString()  ");
        initScanManager();
        int ret = -1;
        if (scanManager != null) {
            // The boolean result is mapped to 0 for success and -1 otherwise, the same codes the
            // device methods use.
            ret = scanManager.setParameterString(ids, arrayOfString) ? 0 : -1;
        }
        if (callback != null) {

            callback.invoke(ret);
        }
    }


    @UniJSMethod(uiThread = false)
    public void setScanParameterInts(int[] ids, int[] values, UniJSCallback callback) {
        LogHelper.e(TAG, "setScanParameterInts()  ");
        initScanManager();
        // The int result is forwarded to the callback as the scanner returns it, with no mapping.
        int ret = scanManager.setParameterInts(ids, values);

        if (callback != null) {
            callback.invoke(ret);
        }
    }

    @UniJSMethod(uiThread = false)
    public void getScanParameterInts(int[] ids, UniJSCallback callback) {
        LogHelper.e(TAG, "getScanParameterInts()  ");
        initScanManager();
        if (scanManager != null) {
            // The callback receives the scanner's array; nothing is sent when callback is null.
            int[] ret = scanManager.getParameterInts(ids);

            if (callback != null) {
                callback.invoke(ret);
            }
        }
    }

    @UniJSMethod(uiThread = false)
    public void getScanParameterString(int[] ids, UniJSCallback callback) {
        LogHelper.e(TAG, "getScanParameterString()  ");
        initScanManager();
        if (scanManager != null) {
            // Same as getScanParameterInts, with string values.
            String[] ret = scanManager.getParameterString(ids);

            if (callback != null) {
                callback.invoke(ret);
            }
        }
    }

    /**
     * Creates the ScanManager on first use and keeps it for the life of the module.
     */
    private void initScanManager() {
        if (scanManager == null) {
            scanManager = new ScanManager();
        }
    }

    @UniJSMethod(uiThread = false)
    public void stopPreview() {
        initScanManager();
        // Removes the same statusListener object openPreview adds, so onStatus no longer receives
        // frames from this module.
        scanManager.removeStatusActionListener(statusListener);
        // Property 3075 is written with 0 here and with the caller's model value in openPreview.
        int[] properties = {3075};
        int[] values = {0};
        scanManager.setPropertyInts(properties, values);
    }

    /**
     * Last status event seen. Other events overwrite it, and the first frame after them sets it
     * back to 10, so frame details are logged once per run of frames.
     */
    private int lastEvent = -1;
    @UniJSMethod(uiThread = false)
    public void openPreview(int model) {
        initScanManager();
        // Registers the shared statusListener field; acquireImage has no effect until this has
        // run.
        scanManager.addStatusActionListener(statusListener);
        int[] properties = {3075};
        int[] values = {model};
        scanManager.setPropertyInts(properties, values);
    }

    @UniJSMethod(uiThread = false)
    public void acquireImage(UniJSCallback callbackPreview) {
        // Arms a single capture: the listener clears isAcquire when it takes the next matching
        // frame, so each call yields at most one callback.
        this.callbackPreview = callbackPreview;
        isAcquire = true;
    }

    /**
     * w and h are passed in by the listener, already swapped when the frame was turned.
     */
    private void updateImageData(byte[] bytes, int w, int h) {
        if (callbackPreview != null) {
            JSONObject jsonObject = new JSONObject();
            Log.i("onStatus", "invoke() .");
            // Every capture writes the same file name in the external cache directory, so a new
            // image replaces the previous one and the path is the same each time.
            String tempPath = mUniSDKInstance.getContext().getExternalCacheDir() + File.separator + "uniapp.jpg";
            if (saveJpg(tempPath, bytes)) {
                jsonObject.put("path", tempPath);
            } else {
                // On failure the path field carries an error message instead of a path, so the JS
                // side must tell the two apart.
                jsonObject.put("path", "Image saving failure");
            }
            jsonObject.put("width", w);
            jsonObject.put("height", h);
            Log.i("onStatus", "invoke() ..");
            callbackPreview.invoke(jsonObject);
        }
    }


    /**
     * Frames are handled only for event 10 with format 128, and only while isAcquire is set. Other
     * events are just recorded in lastEvent.
     */
    StatusListener statusListener = new StatusListener() {
        @Override
        public void onStatus(int event, Bundle bundle) {
            if (event != 10) {
                lastEvent = event;
                Log.i("onStatus", "onStatus()   event = " + event);
            }
            if (event == 10) {
                // A frame with any other format is ignored completely: it is not logged and it
                // does not clear isAcquire.
                int format = bundle.getInt("format");
                if (format == 128) {

                    int previewRotate = bundle.getInt("previewRotate");
                    int width = bundle.getInt("width");
                    int height = bundle.getInt("height");
                    byte[] bytes = bundle.getByteArray("previewData");
                    // Logs size and rotation only for the first frame after a non-frame event, not
                    // for every frame.
                    if (lastEvent != 10) {
                        lastEvent = 10;
                        Log.d("onStatus", "onStatus()   previewRotate = " + previewRotate + "   width:" + width + "   height:" + height);
                    }
                    if (!isAcquire) {
                        Log.i("onStatus", "onStatus()   isAcquire == false");
                        return;
                    } else {
                        // The flag is cleared before encoding, so later frames are skipped even
                        // while this one is still being converted.
                        isAcquire = false;
                        byte[] newBytes;
                        // For a portrait frame turned by 90 or 270, the reported size is swapped;
                        // for example, a 480 by 640 frame is reported as 640 by 480.
                        if (width < height) {
                            if (previewRotate == 270) {
                                newBytes = rotateYUV420ToJpeg(width, height, bytes, previewRotate);
                                updateImageData(newBytes, height, width);
                            } else if (previewRotate == 180) {
                                newBytes = rotateYUV420ToJpeg(width, height, bytes, previewRotate);
                                updateImageData(newBytes, height, width);
                            } else if (previewRotate == 90) {
                                newBytes = rotateYUV420ToJpeg(width, height, bytes, previewRotate);
                                updateImageData(newBytes, height, width);
                            }
                        } else {
                            // Landscape frames keep their reported size; rotateYUV420ToJpeg
                            // decides from previewRotate whether to turn the pixels.
                            if (previewRotate == 180) {
                                newBytes = rotateYUV420ToJpeg(width, height, bytes, previewRotate);
                                updateImageData(newBytes, width, height);
                            } else {
                                newBytes = rotateYUV420ToJpeg(width, height, bytes, previewRotate);
                                updateImageData(newBytes, width, height);
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Set by acquireImage and cleared inside onStatus, which may run on different threads;
     * volatile makes each side see the other's write.
     */
    private volatile boolean isAcquire = false;

    /**
     * 将图像的 Y 分量转为灰度图，按 direction 旋转（270 或 90，其余不旋转），并压缩为 JPEG
     *
     * @param width     图像宽度
     * @param height    图像高度
     * @param srcBuff   图像数据
     * @param direction 旋转角度
     * @return JPEG 数据，失败时为 null
     */
    private byte[] rotateYUV420ToJpeg(int width, int height, byte[] srcBuff, int direction) {
        byte bt[] = null;
        try {
            // Null or empty input skips all work and returns null, which saveJpg then reports as a
            // failure.
            if (srcBuff != null && srcBuff.length > 0) {
                int i, j;
                // Both arrays have width*height*2 entries, but only the first width*height are
                // filled. srcBuff must hold at least width*height bytes, or the read throws and
                // null is returned.
                int a = width * height * 2;
                int[] srcBytes = new int[a];
                int[] dstBytes = new int[a];

                for (i = 0; i < height; i++) {
                    for (j = 0; j < width; j++) {
                        srcBytes[i * width + j] = (srcBuff[i * width + j] * 65793);
                        if (direction == 270) {
                            // For width 4, height 3 and direction 270, the pixel at row 0, column
                            // 0 goes to index (4-0-1)*3+0 = 9, the start of the last row of an
                            // image 3 wide and 4 tall.
                            dstBytes[(width - j - 1) * height + i] = srcBytes[i * width + j];
                        } else if (direction == 90) {
                            // With the same sizes and direction 90, that pixel goes to index
                            // 0*3+(3-0-1) = 2, the end of the first row.
                            dstBytes[j * height + (height - i - 1)] = srcBytes[i * width + j];
                        } else {
                            dstBytes[i * width + j] = srcBytes[i * width + j];
                        }
                    }
                }

                // Turning by 270 or 90 swaps width and height; any other direction keeps them.
                boolean turned = direction == 270 || direction == 90;
                int outWidth = turned ? height : width;
                int outHeight = turned ? width : height;
                Bitmap mBitmap = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.RGB_565);
                if (mBitmap != null) {
                    // The stride is outWidth because dstBytes was filled row by row at the output
                    // width.
                    mBitmap.setPixels(dstBytes, 0, outWidth, 0, 0, outWidth, outHeight);
                }

                if (mBitmap != null) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // Encodes at quality 100. The bitmap is recycled right after, since only the
                    // JPEG bytes are returned.
                    mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                    mBitmap.recycle();

                    bt = baos.toByteArray();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bt;
    }

    /**
     * Decodes the JPEG bytes into a bitmap, then re-encodes it to path. Returns true only after
     * the data has been flushed and synced; null bytes return false at once.
     */
    public boolean saveJpg(String path, byte[] bytes) {
        if (bytes == null) {
            Log.e("onStatus", "onStatus()   bytes == null");
            return false;
        }
        Bitmap bitmap = null;
        try {
            // If decoding fails, decodeByteArray returns null and the copy call throws; the outer
            // catch handles this and the method returns false.
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length).copy(Bitmap.Config.RGB_565, true);
            File file = new File(path);
            // An existing file is reused; opening the FileOutputStream truncates it before the new
            // image is written.
            if (!file.exists()) {
                file.createNewFile();
            }

            try {
                FileOutputStream fout = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fout);
                fout.flush();
                // sync forces the bytes to storage before the path is handed to JavaScript.
                fout.getFD().sync();
                fout.close();
                // The success path returns here, so the recycle step below runs only after a
                // failure.
                return true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The bitmap may still be null if decoding failed; the isRecycled check keeps recycle
            // from running twice on the same bitmap.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


}
