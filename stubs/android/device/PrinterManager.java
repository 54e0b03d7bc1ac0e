// Stand-in for the terminal's platform SDK: the thermal printer. The device keeps one page (static),
// white, as wide as setupPage gives (384 dots for -1) and growing downwards as things are drawn on
// it. printPage saves the page, down to the lowest thing drawn, as page-N.png in the folder that
// -Dprinter.dir names (target/prints by default). getStatus gives -Dprinter.status (0 by default;
// -1 is paper out), which printPage returns too, printing nothing, when it is not 0.
// Barcode type 58 is a QR code, any other type Code 128, both made by zxing.
package android.device;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PrinterManager {
    public static final int PAGE_WIDTH = 384;
    public static final int TEMPERATURE = 30;

    private static Bitmap sPage;
    private static int sWidth = PAGE_WIDTH;
    private static int sBottom;
    private static int sPrinted;
    private static int sGray;
    private static int sSpeed;
    private static int sFedDots;

    public int open() {
        return 0;
    }

    public int close() {
        return 0;
    }

    public int getStatus() {
        return Integer.getInteger("printer.status", 0);
    }

    public int getTemp() {
        return TEMPERATURE;
    }

    public void setGrayLevel(int level) {
        sGray = level;
    }

    public int getGrayLevel() {
        return sGray;
    }

    public void setSpeedLevel(int level) {
        sSpeed = level;
    }

    public int getSpeedLevel() {
        return sSpeed;
    }

    /** Feeds blank paper past the head, outside any page. */
    public synchronized void paperFeed(int dots) {
        sFedDots += dots;
    }

    public int getFedDots() {
        return sFedDots;
    }

    /** A new, empty page; -1 for width is the full 384 dots, and the page always grows downwards. */
    public synchronized int setupPage(int width, int height) {
        sWidth = width > 0 ? width : PAGE_WIDTH;
        return clearPage();
    }

    public synchronized int clearPage() {
        sPage = null;
        sBottom = 0;
        return 0;
    }

    public synchronized int printPage(int position) {
        int status = getStatus();
        if (status != 0) {
            return status;
        }
        File dir = new File(System.getProperty("printer.dir", "target/prints"));
        dir.mkdirs();
        File file;
        do {
            file = new File(dir, "page-" + (++sPrinted) + ".png");
        } while (file.exists());
        canvas(1);
        Bitmap page = Bitmap.createBitmap(sPage, 0, 0, sWidth, sBottom);
        try (FileOutputStream out = new FileOutputStream(file)) {
            page.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return -257;
        }
        return 0;
    }

    public synchronized int drawLine(int x0, int y0, int x1, int y1, int width) {
        Paint paint = new Paint();
        paint.setStrokeWidth(width);
        canvas(Math.max(y0, y1) + width).drawLine(x0, y0, x1, y1, paint);
        return 0;
    }

    /** One line of text at (x, y); gives the height drawn. */
    public synchronized int drawText(String text, int x, int y, String fontName, int fontSize, boolean bold, boolean italic, int rotate) {
        TextPaint paint = textPaint(fontName, fontSize, bold);
        paint.setTextSkewX(italic ? -0.25f : 0);
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        int height = metrics.descent - metrics.ascent;
        canvas(y + height).drawText(text, x, y - metrics.ascent, paint);
        return height;
    }

    /**
     * Text at (x, y) wrapped within width (the rest of the page for 0 or less); gives the height
     * drawn. style 1 is bold. rotate and format are not used: text is drawn level.
     */
    public synchronized int drawTextEx(String text, int x, int y, int width, int height, String fontName, int fontSize, int rotate, int style, int format) {
        int wrap = width > 0 ? width : sWidth - x;
        StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), textPaint(fontName, fontSize, (style & 1) != 0), wrap)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL).build();
        Canvas canvas = canvas(y + layout.getHeight());
        canvas.translate(x, y);
        layout.draw(canvas);
        return layout.getHeight();
    }

    public synchronized int drawBarcode(String data, int x, int y, int barcodeType, int width, int height, int rotate) {
        BitMatrix matrix;
        try {
            matrix = new MultiFormatWriter().encode(data, barcodeType == 58 ? BarcodeFormat.QR_CODE : BarcodeFormat.CODE_128, width, height);
        } catch (WriterException | IllegalArgumentException e) {
            return -1;
        }
        Canvas canvas = canvas(y + matrix.getHeight());
        Paint paint = new Paint();
        for (int row = 0; row < matrix.getHeight(); row++) {
            for (int column = 0; column < matrix.getWidth(); column++) {
                if (matrix.get(column, row)) {
                    canvas.drawPoint(x + column, y + row, paint);
                }
            }
        }
        return 0;
    }

    public synchronized int drawBitmap(Bitmap bitmap, int x, int y) {
        if (bitmap == null) {
            return -1;
        }
        canvas(y + bitmap.getHeight()).drawBitmap(bitmap, x, y, null);
        return 0;
    }

    /** A packed raster, (width + 7) / 8 bytes a row and height rows, most significant bit first, 1 black. */
    public synchronized int drawBitmapEx(byte[] raster, int x, int y, int width, int height) {
        int rowBytes = (width + 7) / 8;
        if (raster == null || raster.length < rowBytes * height) {
            return -1;
        }
        Canvas canvas = canvas(y + height);
        Paint paint = new Paint();
        for (int row = 0; row < height; row++) {
            for (int column = 0; column < width; column++) {
                if ((raster[row * rowBytes + column / 8] & (0x80 >> (column % 8))) != 0) {
                    canvas.drawPoint(x + column, y + row, paint);
                }
            }
        }
        return 0;
    }

    private static TextPaint textPaint(String fontName, int fontSize, boolean bold) {
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(fontSize);
        paint.setFakeBoldText(bold);
        if (fontName != null && new File(fontName).isFile()) {
            paint.setTypeface(Typeface.createFromFile(fontName));
        }
        return paint;
    }

    /** A canvas on the page, grown first to reach at least bottom. */
    private static Canvas canvas(int bottom) {
        if (sPage == null || sPage.getHeight() < bottom) {
            Bitmap page = Bitmap.createBitmap(sWidth, Math.max(bottom, sPage == null ? 256 : sPage.getHeight() * 2), Bitmap.Config.ARGB_8888);
            page.eraseColor(Color.WHITE);
            if (sPage != null) {
                new Canvas(page).drawBitmap(sPage, 0, 0, null);
            }
            sPage = page;
        }
        sBottom = Math.max(sBottom, bottom);
        return new Canvas(sPage);
    }
}
