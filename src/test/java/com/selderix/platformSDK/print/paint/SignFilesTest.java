/*
 * Checks the static SignFiles helpers: they save a signature bitmap as a JPEG under signPhotoPath,
 * under a generated or given name, refuse a name that climbs out of that folder, and delete dated
 * folders older than a number of days. signPhotoPath is a mutable static, so the last test changes
 * it and restores it in a finally block to keep later tests on the real folder.
 */
package com.selderix.platformSDK.print.paint;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SignFilesTest {
    /**
     * The 120-pixel width is checked again after the file is decoded.
     */
    private final Bitmap signature = Bitmap.createBitmap(120, 40, Bitmap.Config.ARGB_8888);

    @Test
    public void savesASignatureWithOrWithoutAName() throws Exception {
        signature.eraseColor(Color.BLACK);
        String unnamed = SignFiles.createSignFile(signature);
        String named = SignFiles.createSignFile("sign.jpeg", signature);

        assertTrue(unnamed, unnamed.startsWith(SignFiles.signPhotoPath) && unnamed.endsWith(".jpeg"));
        // A generated name ends in ".jpeg", while a given name is kept as its last path segment.
        assertTrue(named, named.startsWith(SignFiles.signPhotoPath) && named.endsWith("/sign.jpeg"));
        for (String path : new String[]{unnamed, named}) {
            byte[] jpeg = Files.readAllBytes(Paths.get(path));
            Bitmap saved = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
            assertNotNull(path, saved);
            assertEquals(120, saved.getWidth());
        }
    }

    @Test
    public void refusesANameThatLeavesItsFolder() {
        // Refused with null rather than an exception.
        assertNull(SignFiles.createSignFile("../outside.jpeg", signature));
    }

    @Test
    public void deletesOnlyFoldersOlderThanTheDaysGiven() {
        // Named in the same digit form as the dated folders and old enough to fall outside 30
        // days.
        File old = new File(SignFiles.signPhotoPath, "20200101120000");
        old.mkdirs();
        String recent = SignFiles.createSignFile(signature);

        SignFiles.deleteOldFilesBefore(30);

        assertFalse(old.exists());
        // A file saved just now lives in a folder inside the 30-day window, so it survives.
        assertTrue(new File(recent).exists());

        // A folder that can't be made, under a file, has nothing to delete.
        String folder = SignFiles.signPhotoPath;
        // This path lies beneath a regular file, so the folder can't exist. The test passes only
        // if the call returns without throwing.
        SignFiles.signPhotoPath = recent + "/printImg/";
        try {
            SignFiles.deleteOldFilesBefore(30);
        } finally {
            SignFiles.signPhotoPath = folder;
        }
    }
}
