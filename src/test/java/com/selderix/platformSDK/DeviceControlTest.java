/*
 * Checks PlatformSDKModule's device calls under Robolectric by reading back, through the test's
 * own DeviceManager, the values each call leaves. Whitelists and allowed-install lists are built
 * up one package at a time and read back in order. The auto-run app is stored as package/class,
 * the clock as its millisecond text, and the key, bar and radio switches as 1 or 0. Install and
 * uninstall report a package name and a code through the callback: 1 on success, -1 for
 * uninstalling a package that is already gone, and -3 for an APK file that doesn't exist.
 */
package com.selderix.platformSDK;

import android.device.DeviceManager;

import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DeviceControlTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final DeviceManager device = new DeviceManager();
    private PlatformSDKModule module;

    @Before
    public void setUp() throws Exception {
        module = Plugin.module(PlatformSDKModule.class);
    }

    @Test
    public void setsAndReadsTheDevice() {
        assertEquals(device.getDeviceId(), module.getDeviceId());
        assertEquals(device.getImei(1), module.getImei(1));
        assertEquals(0, module.setAliveWhiteList("com.example.a", 7, 1));
        assertEquals(0, module.setAliveWhiteList("com.example.b", 7, 1));
        // The two calls add to one list rather than replace it, and the list keeps their order.
        assertEquals(Arrays.asList("com.example.a", "com.example.b"), module.getAliveWhiteList(7));
        assertEquals(0, module.setAllowInstallApps("com.example.c", 8, 1));
        assertEquals(0, module.setAllowInstallApps("com.example.d", 8, 1));
        assertEquals(Arrays.asList("com.example.c", "com.example.d"), module.getAllowInstallApps(8));
        assertEquals(0, module.setAutoRunningApp("com.example.a", "com.example.a.Main", 1));
        // Stored as package/class, the way a component name is written.
        assertEquals("com.example.a/com.example.a.Main", device.getSettingProperty("autoRunningApp"));
        assertTrue(module.setCurrentTime(1797000000000L));
        assertEquals("1797000000000", device.getSettingProperty("currentTime"));

        module.enableHomeKey(false);
        module.enableStatusBar(true);
        module.setLeftKeyEnabled(false);
        module.setRightKeyEnabled(true);
        module.controlWifi(false);
        module.controlBT(true);
        module.controlUSB(false);
        module.controlAdb(true);
        module.controlGPS(false);
        module.controlMobileDate(true);
        // The calls above alternate false and true, so even places expect "0" and odd ones "1";
        // homeKey, set false, reads "0", and statusBar, set true, reads "1".
        String[] names = {"homeKey", "statusBar", "leftKey", "rightKey", "wifi", "bluetooth", "usb", "adb", "gps", "mobileData"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], i % 2 == 0 ? "0" : "1", device.getSettingProperty(names[i]));
        }
    }

    @Test
    public void installAndUninstallReportThroughTheCallback() throws Exception {
        // An empty file; the module reports the package as the file's name without .apk, as the
        // gone.apk case below also shows.
        File apk = tmp.newFile("com.example.demo.apk");
        Plugin.Callback callback = new Plugin.Callback();

        assertTrue(module.installApplication(apk.getPath(), callback));
        assertResult(callback.json(), "com.example.demo", 1);
        assertTrue(module.uninstallApplication("com.example.demo", callback));
        assertResult(callback.json(), "com.example.demo", 1);

        // Uninstalling a package that is already gone returns false with code -1.
        assertFalse(module.uninstallApplication("com.example.demo", callback));
        assertResult(callback.json(), "com.example.demo", -1);
        // A file that doesn't exist returns false with code -3.
        assertFalse(module.installApplication(new File(tmp.getRoot(), "gone.apk").getPath(), callback));
        assertResult(callback.json(), "gone", -3);
    }

    @Test
    public void aComponentThatCannotBeBuiltGivesMinusOne() {
        // A null package can't make a component, so the call gives -1.
        assertEquals(-1, module.setAutoRunningApp(null, "Main", 1));
    }

    private static void assertResult(JSONObject result, String pkgName, int code) {
        assertEquals(pkgName, result.getString("pkgName"));
        assertEquals(code, result.getIntValue("code"));
    }
}
