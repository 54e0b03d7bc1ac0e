/*
 * Drives the scanner module and reads its effect back through a separate ScanManager, so the
 * assertions hold only because the scanner's state is shared between instances. In setScanMode,
 * the first argument picks the trigger mode (0 host, 2 continuous) and the second the output mode.
 * Parameters are written and read by arrays of ids, each call answering through the callback.
 * Preview capture hands back the frame's width, height and JPEG path as JSON.
 */
package com.selderix.platformSDK;

import android.device.ScanManager;
import android.device.scanner.configuration.Triggering;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ScannerTest {
    /**
     * This instance is not the module's own.
     */
    private final ScanManager scanner = new ScanManager();
    private PlatformSDKModule module;

    @Before
    public void setUp() throws Exception {
        module = Plugin.module(PlatformSDKModule.class);
    }

    @Test
    public void setsTheModeAndDecodes() {
        // Trigger 0 maps to Triggering.HOST, and output mode 1 is passed through unchanged.
        module.setScanMode(0, 1);
        assertEquals(Triggering.HOST, scanner.getTriggerMode());
        assertEquals(1, scanner.getOutputMode());
        module.setScanMode(2, 0);
        assertEquals(Triggering.CONTINUOUS, scanner.getTriggerMode());

        module.startScan();
        assertTrue(scanner.getScannerState());
        module.stopScan();
        assertFalse(scanner.getScannerState());
    }

    @Test
    public void setsAndReadsParameters() throws Exception {
        Plugin.Callback callback = new Plugin.Callback();
        // Ids 4 and 5 get 1 and 0. Reading them back as 5, 4 gives 0, 1, which shows that values
        // follow their ids rather than their positions.
        module.setScanParameterInts(new int[]{4, 5}, new int[]{1, 0}, callback);
        // The expected 0 boxes to Integer, so the callback must deliver an Integer, not a Long or
        // a string.
        assertEquals(0, callback.next());
        module.getScanParameterInts(new int[]{5, 4}, callback);
        assertArrayEquals(new int[]{0, 1}, (int[]) callback.next());

        module.setScanParameterString(new int[]{200}, new String[]{"PRE-"}, callback);
        assertEquals(0, callback.next());
        module.getScanParameterString(new int[]{200}, callback);
        assertArrayEquals(new String[]{"PRE-"}, (String[]) callback.next());

        // Two ids with one value is a length mismatch and gives -1.
        module.setScanParameterString(new int[]{200, 201}, new String[]{"X"}, callback);
        assertEquals(-1, callback.next());
    }

    @Test
    public void acquiresOnePreviewFrameAsAnUprightJpeg() throws Exception {
        Plugin.Callback callback = new Plugin.Callback();
        module.openPreview(1);
        // One request yields one frame, and quietFor then confirms that no second callback
        // follows.
        module.acquireImage(callback);
        JSONObject result = callback.json();
        assertTrue(callback.quietFor(300));
        module.stopPreview();

        // The preview frame is 320 by 240, and the decoded JPEG must keep that size.
        assertEquals(320, result.getIntValue("width"));
        assertEquals(240, result.getIntValue("height"));
        byte[] jpeg = Files.readAllBytes(Paths.get(result.getString("path")));
        Bitmap image = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertNotNull(result.getString("path"), image);
        assertEquals(320, image.getWidth());
        assertEquals(240, image.getHeight());
        // The test pattern's quadrants grow lighter from top left to top right, bottom left and
        // bottom right.
        int[] levels = {0x20, 0x60, 0xA0, 0xE0};
        // Each quadrant is 160 by 120, so these are their centres: (80, 60), (240, 60), (80, 180),
        // (240, 180).
        int[][] centres = {{80, 60}, {240, 60}, {80, 180}, {240, 180}};
        for (int i = 0; i < 4; i++) {
            int pixel = image.getPixel(centres[i][0], centres[i][1]);
            // The tolerance of 8 absorbs JPEG compression. The order of levels shows the image is
            // neither rotated nor mirrored.
            assertEquals("quadrant " + i, levels[i], Color.green(pixel), 8);
        }
    }
}
