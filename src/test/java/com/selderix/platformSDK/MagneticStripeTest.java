/*
 * Simulates a card swipe by writing track text to a temporary file and pointing the system
 * property "mag.card" at it. A read then reports through the callback as JSON: code 0 with track1
 * to track3, -3 when the lines are empty, or -2 when the file can't be read. tearDown releases the
 * module and clears the property even after a failed test, so no later test reads a stale swipe.
 */
package com.selderix.platformSDK;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MagneticStripeTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private PlatformSDKMagManagerModule module;
    private final Plugin.Callback callback = new Plugin.Callback();

    @Before
    public void setUp() throws Exception {
        module = Plugin.module(PlatformSDKMagManagerModule.class);
    }

    @After
    public void tearDown() {
        module.release();
        System.clearProperty("mag.card");
    }

    @Test
    public void readsTheTracksOfASwipe() throws Exception {
        // Each track sits on its own line, in the order track 1, 2, 3, and each line ends in a
        // newline.
        swipe("%B4000^TEST/CARD^3012?\n;4000=3012?\n;014000=3012?\n");
        module.init();
        module.setCallback(callback);
        module.startRead();
        JSONObject result = callback.json();
        module.stopRead();

        assertEquals(0, result.getIntValue("code"));
        assertEquals("%B4000^TEST/CARD^3012?", result.getString("track1"));
        assertEquals(";4000=3012?", result.getString("track2"));
        assertEquals(";014000=3012?", result.getString("track3"));
        // Waiting 300 ms with nothing more arriving shows that one swipe gives exactly one result.
        assertTrue(callback.quietFor(300));

        // release clears the reader's callback; the next read brings the page's callback back.
        module.release();
        module.startRead();
        assertEquals(0, callback.json().getIntValue("code"));
    }

    @Test
    public void aSwipeWithoutTracksOrAFailedReadGivesAnErrorCode() throws Exception {
        // Two empty lines stand for a swipe that carried no tracks.
        swipe("\n\n");
        module.setCallback(callback);
        module.startRead();
        assertEquals(-3, callback.json().getIntValue("code"));
        module.stopRead();

        // The path names a file inside the temporary folder that is never created. The read
        // therefore fails, and the failure code -2 must stay distinct from the -3 for empty
        // tracks.
        System.setProperty("mag.card", new File(tmp.getRoot(), "unreadable").getPath());
        module.startRead();
        assertEquals(-2, callback.json().getIntValue("code"));
    }

    /**
     * tmp.newFile picks a fresh name on each call. The tracks are written as US-ASCII, so the
     * bytes match the characters one for one.
     */
    private void swipe(String tracks) throws Exception {
        File card = tmp.newFile();
        Files.write(card.toPath(), tracks.getBytes(StandardCharsets.US_ASCII));
        System.setProperty("mag.card", card.getPath());
    }
}
