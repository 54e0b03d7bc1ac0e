// Stand-in for the terminal's platform SDK: device control. The device is one, so all it keeps
// is static. Switches, the auto-run app and the time are kept as settings, so getSettingProperty
// gives them back under the names below; a "File-PATH" setting that was never set reads the file
// at PATH. An apk installs under its file name without ".apk".
package android.device;

import android.content.ComponentName;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.IPackageInstallObserver;
import android.os.RemoteException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DeviceManager {
    public static final int INSTALL_SUCCEEDED = 1;
    public static final int INSTALL_FAILED_INVALID_URI = -3;
    public static final int DELETE_SUCCEEDED = 1;
    public static final int DELETE_FAILED_INTERNAL_ERROR = -1;

    private static final Map<String, String> sSettings = new HashMap<>();
    private static final Map<Integer, List<String>> sAliveWhiteLists = new HashMap<>();
    private static final Map<Integer, List<String>> sAllowInstallLists = new HashMap<>();
    private static final Set<String> sInstalled = new HashSet<>();

    public String getDeviceId() {
        return "SN0000000001";
    }

    public String getImei(int slotId) {
        return "86000000000000" + slotId;
    }

    /** mode 0 takes the package off the list; any other mode puts it on. */
    public void setAliveWhiteList(String packageName, int userID, int mode) {
        setListed(sAliveWhiteLists, userID, packageName, mode);
    }

    public List<String> getAliveWhiteList(int userID) {
        return listed(sAliveWhiteLists, userID);
    }

    /** mode 0 takes the package off list result; any other mode puts it on. */
    public void setAllowInstallApps(String packageName, int result, int mode) {
        setListed(sAllowInstallLists, result, packageName, mode);
    }

    public List<String> getAllowInstallApps(int result) {
        return listed(sAllowInstallLists, result);
    }

    private static synchronized void setListed(Map<Integer, List<String>> lists, int key, String packageName, int mode) {
        List<String> list = lists.computeIfAbsent(key, k -> new ArrayList<>());
        list.remove(packageName);
        if (mode != 0) {
            list.add(packageName);
        }
    }

    private static synchronized List<String> listed(Map<Integer, List<String>> lists, int key) {
        return new ArrayList<>(lists.getOrDefault(key, Collections.emptyList()));
    }

    public void setAutoRunningApp(ComponentName componentName, int mode) {
        setSettingProperty("autoRunningApp", mode == 0 ? null : componentName.flattenToString());
    }

    public boolean setCurrentTime(long time) {
        setSettingProperty("currentTime", String.valueOf(time));
        return true;
    }

    public boolean installApplication(String apkFilePath, boolean update, IPackageInstallObserver observer) throws RemoteException {
        File apk = new File(apkFilePath);
        String name = apk.getName().replaceFirst("\\.apk$", "");
        boolean ok = apk.isFile();
        if (ok) {
            synchronized (sInstalled) {
                sInstalled.add(name);
            }
        }
        observer.packageInstalled(name, ok ? INSTALL_SUCCEEDED : INSTALL_FAILED_INVALID_URI);
        return ok;
    }

    public boolean uninstallApplication(String packageName, boolean keepData, IPackageDeleteObserver observer) throws RemoteException {
        boolean ok;
        synchronized (sInstalled) {
            ok = sInstalled.remove(packageName);
        }
        observer.packageDeleted(packageName, ok ? DELETE_SUCCEEDED : DELETE_FAILED_INTERNAL_ERROR);
        return ok;
    }

    public void enableHomeKey(boolean enable) {
        setSwitch("homeKey", enable);
    }

    public void enableStatusBar(boolean enable) {
        setSwitch("statusBar", enable);
    }

    public void setLeftKeyEnabled(boolean enable) {
        setSwitch("leftKey", enable);
    }

    public void setRightKeyEnabled(boolean enable) {
        setSwitch("rightKey", enable);
    }

    public void controlWifi(boolean enable) {
        setSwitch("wifi", enable);
    }

    public void controlBT(boolean enable) {
        setSwitch("bluetooth", enable);
    }

    public void controlUSB(boolean enable) {
        setSwitch("usb", enable);
    }

    public void controlAdb(boolean enable) {
        setSwitch("adb", enable);
    }

    public void controlGPS(boolean enable) {
        setSwitch("gps", enable);
    }

    public void controlMobileDate(boolean enable) {
        setSwitch("mobileData", enable);
    }

    private void setSwitch(String name, boolean enable) {
        setSettingProperty(name, enable ? "1" : "0");
    }

    public boolean setSettingProperty(String key, String value) {
        synchronized (sSettings) {
            sSettings.put(key, value);
        }
        return true;
    }

    public String getSettingProperty(String key) {
        synchronized (sSettings) {
            if (sSettings.containsKey(key)) {
                return sSettings.get(key);
            }
        }
        if (key.startsWith("File-")) {
            try {
                return new String(Files.readAllBytes(new File(key.substring(5)).toPath()), StandardCharsets.UTF_8);
            } catch (IOException e) {
                return null;
            }
        }
        return null;
    }
}
