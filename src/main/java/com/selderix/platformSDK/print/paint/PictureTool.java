/*
 * Turns a picture into raw bytes, either by decoding Base64 text with Android's default flags or
 * by reading the whole file at a path.
 */
package com.selderix.platformSDK.print.paint;

import android.util.Base64;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class PictureTool {

    public static byte[] base64ToBytes(String base64) {
        return Base64.decode(base64, Base64.DEFAULT);
    }

    /**
     * Read errors reach the caller as IOException.
     */
    public static byte[] getImageBytesByPath(String path) throws IOException {
        return Files.readAllBytes(new File(path).toPath());
    }
}
