/*
 * Runs the IC card module through a whole session (initialize, open, detect, activate, two APDU
 * exchanges, a protocol query, deactivate, release) and then checks what it refuses: calls before
 * initialize, an empty APDU and malformed hex. The open, detect and activate calls return their
 * result directly, while apduTransmit reports through the shared callback, whose json() waits for
 * the next JSON result.
 */
package com.selderix.platformSDK;

import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class IccCardTest {
    private PlatformSDKIccManagerModule module;
    /**
     * JUnit 4 builds a new test instance for each test method, so each test gets its own empty
     * result queue.
     */
    private final Plugin.Callback callback = new Plugin.Callback();

    @Before
    public void setUp() throws Exception {
        module = Plugin.module(PlatformSDKIccManagerModule.class);
    }

    @Test
    public void talksToTheCard() throws Exception {
        module.initialize();
        assertEquals(0, module.open((byte) 0, (byte) 1, (byte) 0));
        assertEquals(0, module.detect());
        // The ATR comes back as upper-case hex of its bytes 3B 80 01 81.
        assertEquals("3B800181", module.activate());
        module.apduTransmit("00a4040007a0000000031010", callback);
        // The lower-case command comes back upper-cased as the answer data. This shows that the
        // module re-encodes the response bytes rather than passing the input string through.
        assertAnswer(callback.json(), "00A4040007A0000000031010");
        module.apduTransmit("0084000008", callback);
        assertAnswer(callback.json(), "0084000008");
        // With ATR 3B 80 01 81, T0 = 0x80 announces TD1 and no TA1 to TC1. TD1 is therefore byte
        // 2, 0x01, and its low nibble gives protocol 1.
        assertEquals(1, module.request_Type(new byte[]{0x3B, (byte) 0x80, 0x01, (byte) 0x81}));
        module.deactivate();
        module.release();

        module.apduTransmit("0084000008", callback);
        // After release, apduTransmit still answers through the callback instead of throwing.
        assertEquals("not initialized", callback.json().getString("retMsg"));
    }

    @Test
    public void refusesCallsBeforeInitializeAndMalformedApdus() throws Exception {
        // Before initialize, the direct calls give -1 and activate gives an empty string.
        assertEquals(-1, module.open((byte) 0, (byte) 1, (byte) 0));
        assertEquals(-1, module.detect());
        assertEquals("", module.activate());

        module.initialize();
        module.apduTransmit("", callback);
        assertEquals("Apdu value is empty", callback.json().getString("retMsg"));
        // "00A" has an odd number of digits and "00G4" holds a non-hex digit. Both must give the
        // same error.
        for (String apdu : new String[]{"00A", "00G4"}) {
            module.apduTransmit(apdu, callback);
            JSONObject result = callback.json();
            // The APDU is passed as the assertion message so a failure names the input.
            assertEquals(apdu, "-1", result.getString("retCode"));
            assertEquals(apdu, "Apdu value is error", result.getString("retMsg"));
        }
        module.release();
    }

    /**
     * On success retMsg carries the response data, not a status text.
     */
    private static void assertAnswer(JSONObject result, String data) {
        assertEquals(0, result.getIntValue("retCode"));
        assertEquals(data, result.getString("retMsg"));
    }
}
