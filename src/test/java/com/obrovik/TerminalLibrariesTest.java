/*
 * Checks, through RFIDSDKManager and UEventManager, what the terminal libraries leave in
 * DeviceManager's settings and what they report back. With a reader node present, init switches
 * the pogo-pin and OTG nodes to 1 and reports ready; with the node missing, it reports not ready;
 * and power(false) sets both nodes back to 0. The scan-head node follows enableScanHead, and a
 * missing pogo module reaches listeners as -1. Setting values are read back through the test's own
 * DeviceManager.
 */
package com.obrovik;

import android.device.DeviceManager;

import com.obrovik.uevent.observer.UEventManager;
import com.obrovik.usdk.RFIDSDKManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TerminalLibrariesTest {
    private static final String POGO_PIN = "File-/sys/class/pogo/pogo_pin/pogo_pin_en";
    private static final String OTG = "File-/sys/class/otg/otg_en";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final DeviceManager device = new DeviceManager();
    /**
     * tearDown powers this manager off and clears rfid.node, so one test's reader state doesn't
     * carry into the next.
     */
    private final RFIDSDKManager rfid = RFIDSDKManager.getInstance();

    @After
    public void tearDown() {
        rfid.power(false);
        System.clearProperty("rfid.node");
    }

    @Test
    public void initPowersAndConnectsTheReader() throws Exception {
        // An empty real file stands for the reader's node, so connect can open it for reading and
        // writing.
        System.setProperty("rfid.node", tmp.newFile("ttyRFID").getPath());
        List<Boolean> ready = new ArrayList<>();
        rfid.isSupport53R(true);
        rfid.init(ready::add);

        // A one-item list shows the listener ran exactly once, before init returned.
        assertEquals(Collections.singletonList(true), ready);
        assertEquals("1", device.getSettingProperty(POGO_PIN));
        assertEquals("1", device.getSettingProperty(OTG));
        assertTrue(rfid.connect());
        assertEquals("1", device.getSettingProperty("File-/sys/class/handle53r/handle_en"));
        assertTrue(rfid.disConnect());

        // Powering off drops the manager and writes 0 to both power nodes, after which disConnect
        // has nothing open to close.
        assertEquals(0, rfid.power(false));
        assertNull(rfid.getRfidManager());
        assertEquals("0", device.getSettingProperty(POGO_PIN));
        assertEquals("0", device.getSettingProperty(OTG));
        assertFalse(rfid.disConnect());
    }

    @Test
    public void noReaderNodeMeansNotReady() {
        // A path in the temporary folder that is never created, so the node is missing.
        System.setProperty("rfid.node", new File(tmp.getRoot(), "none").getPath());
        List<Boolean> ready = new ArrayList<>();
        rfid.init(ready::add);
        assertEquals(Collections.singletonList(false), ready);
        assertFalse(rfid.connect());
    }

    @Test
    public void switchesTheScanHead() {
        rfid.enableScanHead(true);
        assertEquals("1", device.getSettingProperty("File-/sys/class/scanhead/scan_head_en"));
        rfid.enableScanHead(false);
        assertEquals("0", device.getSettingProperty("File-/sys/class/scanhead/scan_head_en"));
    }

    @Test
    public void aMissingPogoModuleIsReportedOnce() {
        List<Integer> states = new ArrayList<>();
        UEventManager manager = new UEventManager();
        manager.addModuleListener(states::add);
        manager.addModuleListener(states::add);
        // Two listeners on one manager still record a single -1.
        assertEquals(Collections.singletonList(-1), states);
    }
}
