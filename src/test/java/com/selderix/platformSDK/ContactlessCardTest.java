/*
 * Drives PlatformSDKPiccManagerModule, built by Plugin.module, through its contactless-card calls
 * under Robolectric and checks the answers it sends back. The main path opens the reader, reads
 * the card's ID, sends an APDU that comes back as sent, then authenticates an M1 key and writes
 * and reads back one block; a different key is then refused and the next read fails. Calls made
 * before initialize are refused, and so are empty or odd-length hex and out-of-range block
 * numbers, each with its own message. tearDown releases the module after every test.
 */
package com.selderix.platformSDK;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ContactlessCardTest {
    /**
     * 32 hex digits, one 16-byte M1 block.
     */
    private static final String BLOCK = "00112233445566778899AABBCCDDEEFF";

    private PlatformSDKPiccManagerModule module;
    /**
     * One callback serves every call; each json() read gives the next answer, in the order the
     * calls were made.
     */
    private final Plugin.Callback callback = new Plugin.Callback();

    @Before
    public void setUp() throws Exception {
        module = Plugin.module(PlatformSDKPiccManagerModule.class);
    }

    @After
    public void tearDown() {
        module.release();
    }

    @Test
    public void talksToTheCardAndItsM1Blocks() throws Exception {
        module.initialize();
        assertEquals(0, module.open());
        assertEquals("04A23C19", module.check());
        module.apduTransmit("00B2010C00", callback);
        JSONObject answer = callback.json();
        assertEquals("0", answer.getString("retCode"));
        assertEquals("00B2010C00", answer.getString("retData"));

        // Block 8 begins a four-block sector in an M1 card's layout, so this key also lets blocks
        // 9 and 10 be written and read.
        module.authM1Key(8, "FFFFFFFFFFFF", callback);
        assertTrue(callback.json().getBooleanValue("isAuthen"));
        module.writeM1Block(9, BLOCK, callback);
        assertEquals(0, callback.json().getIntValue("retCode"));
        module.readM1Block(9, callback);
        assertEquals(BLOCK, callback.json().getString("retData"));

        module.authM1Key(8, "A0A1A2A3A4A5", callback);
        JSONObject refused = callback.json();
        // A refused key still answers retCode "0"; only isAuthen shows it failed, and the read
        // after it fails.
        assertEquals("0", refused.getString("retCode"));
        assertFalse(refused.getBooleanValue("isAuthen"));
        module.readM1Block(9, callback);
        assertEquals("Read M1 Block Fail", callback.json().getString("retMsg"));

        // release waits for the tasks already given before it closes the reader.
        module.authM1Key(8, "FFFFFFFFFFFF", callback);
        module.writeM1Block(10, BLOCK, callback);
        module.release();
        assertTrue(callback.json().getBooleanValue("isAuthen"));
        assertEquals(0, callback.json().getIntValue("retCode"));
    }

    @Test
    public void refusesCallsBeforeInitializeAndBadArguments() throws Exception {
        assertNull(module.check());
        module.readM1Block(1, callback);
        assertEquals("not initialized", callback.json().getString("retMsg"));

        module.initialize();
        module.apduTransmit("", callback);
        assertEquals("Apdu value is empty", callback.json().getString("retMsg"));
        // Seven hex digits, not whole bytes.
        module.apduTransmit("80CA9F1", callback);
        assertEquals("Apdu value is error", callback.json().getString("retMsg"));
        module.authM1Key(4, "", callback);
        assertEquals("key is empty", callback.json().getString("retMsg"));
        // An M1 card's blocks run from 0 to 63, so 64 is refused here and by readM1Block below.
        module.authM1Key(64, "FFFFFFFFFFFF", callback);
        assertEquals("val is error", callback.json().getString("retMsg"));
        module.readM1Block(64, callback);
        assertEquals("val is error", callback.json().getString("retMsg"));
    }
}
