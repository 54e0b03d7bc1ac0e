package com.selderix.platformSDK.print;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.HashMap;
import java.util.Map;

/**
 * QR codes and barcodes as black-on-white bitmaps, encoded by zxing.
 */
public class EncodingHandler {

    public static Bitmap createQRImage(String data, int width, int height) throws WriterException {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        return toBitmap(new MultiFormatWriter().encode(data, BarcodeFormat.QR_CODE, width, height, hints));
    }

    /**
     * The code is at least desiredWidth by desiredHeight, one dot a module where that is wider.
     * The code's text is not drawn (displayCode), and barType is not used.
     */
    public static Bitmap creatBarcode(Context context, String data, int desiredWidth, int desiredHeight,
                                      boolean displayCode, int barType, BarcodeFormat format) {
        try {
            return toBitmap(new MultiFormatWriter().encode(data, format, desiredWidth, desiredHeight));
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Bitmap toBitmap(BitMatrix matrix) {
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
