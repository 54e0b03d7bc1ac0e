/*
 * Prints through the printer module with the system property "printer.dir" pointing at a fresh
 * temporary folder, where each printed page lands as one image file. The tests decode that file
 * and measure where dark pixels fall to check width, height and alignment. The printData items
 * used here are typed 0 text, 1 barcode, 2 QR code, 3 image (imageType 0 inline base64, 1 file
 * path) and 4 line feed. Setting "printer.status" to "-1" makes the printer report no paper. The
 * module answers through the callback with JSON, while the provider and the draw wrappers are
 * called directly.
 */
package com.selderix.platformSDK;

import android.content.Context;
import android.device.PrinterManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selderix.platformSDK.print.PrinterProviderImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PrinterTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Inline image data for the imageType 0 item.
     */
    private static final String BASE64_PNG = "iVBORw0KGgoAAAANSUhEUgAAACAAAAAgCAAAAABWESUoAAAAEklEQVR42mNgGAWjYBSMAuwAAAQgAAF8we+4AAAAAElFTkSuQmCC";

    private final Context context = RuntimeEnvironment.getApplication();
    private final Plugin.Callback callback = new Plugin.Callback();
    private PlatformSDKPrinterManagerModule module;
    private File pages;

    @Before
    public void setUp() throws Exception {
        module = Plugin.module(PlatformSDKPrinterManagerModule.class);
        pages = tmp.newFolder();
        // Every test gets an empty folder, so counting files counts the pages printed by that test
        // alone.
        System.setProperty("printer.dir", pages.getPath());
    }

    @After
    public void tearDown() {
        System.clearProperty("printer.dir");
        // Cleared after every test so an out-of-paper status can't leak into the next one.
        System.clearProperty("printer.status");
    }

    @Test
    public void printsAReceipt() throws Exception {
        File logo = tmp.newFile("logo.png");
        // A 40 by 40 all-black square saved as PNG, used by the imageType 1 item through its file
        // path.
        Bitmap black = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        black.eraseColor(Color.BLACK);
        try (FileOutputStream out = new FileOutputStream(logo)) {
            black.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // fastjson accepts these unquoted keys and single-quoted strings by default.
        module.startPrint(context, JSON.parseObject("{printData: ["
                + "{type: 0, text: 'RECEIPT', align: 1, fontSize: 2},"
                + "{type: 0, text: 'small', fontSize: 0},"
                + "{type: 0, align: 3, leftText: 'Coffee', rightText: '3.50'},"
                + "{type: 0, align: 4, leftText: 'Tea', centerText: 'x2', rightText: '5.00'},"
                + "{type: 1, barcode: '6901234567892', align: 1},"
                + "{type: 2, barcode: 'https://example.com', height: 200},"
                + "{type: 3, imageType: 0, imageData: '" + BASE64_PNG + "'},"
                + "{type: 3, imageType: 1, imageData: '" + logo.getPath() + "'},"
                + "{type: 4, feedLineCount: 2}]}"), callback);

        JSONObject result = callback.json();
        // "00" with the message "print succeeded" marks success.
        assertEquals("00", result.getString("code"));
        assertEquals("打印成功", result.getString("retMsg"));
        Bitmap page = onlyPage();
        // Pages are 384 pixels wide. The height bound is loose and only shows that the nine items
        // were stacked.
        assertEquals(384, page.getWidth());
        assertTrue(page.getHeight() > 600);
    }

    @Test
    public void aQrCodeTakesTheGivenHeight() throws Exception {
        module.startPrint(context, JSON.parseObject("{printData: [{type: 2, barcode: 'https://example.com', height: 200}]}"), callback);
        callback.json();
        int[] rows = darkRows(onlyPage());
        // A 200-pixel QR code must span more than 120 dark rows, which leaves room for blank
        // margins inside the requested height.
        assertTrue(Arrays.toString(rows), rows[1] - rows[0] > 120);
    }

    @Test
    public void paintViewAlignsEachBean() throws Exception {
        int[] left = printPaintView("{type: 0, text: 'LEFT', align: 0}");
        int[] centre = printPaintView("{type: 0, text: 'CENTRE', align: 1}");
        int[] right = printPaintView("{type: 0, text: 'RIGHT', align: 2}");
        int[] columns = printPaintView("{type: 0, align: 3, leftText: 'L', rightText: 'R'}");

        // On a 384-pixel page the middle is x 192. Left text must start within 10 pixels of the
        // edge and end before the middle, and right text must start past the middle and reach
        // within 10 pixels of the right edge.
        assertTrue(Arrays.toString(left), left[0] < 10 && left[1] < 192);
        // Integer midpoint within 8 of 192. For example, columns 150 to 234 give (150 + 234) / 2 =
        // 192.
        assertEquals(Arrays.toString(centre), 192, (centre[0] + centre[1]) / 2, 8);
        assertTrue(Arrays.toString(right), right[0] > 192 && right[1] > 374);
        // Two columns mean the left text touches the left edge and the right text touches the
        // right edge.
        assertTrue(Arrays.toString(columns), columns[0] < 10 && columns[1] > 374);
    }

    @Test
    public void addBitmapPlacesTheBitmapByItsAlignment() throws Exception {
        Bitmap black = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        black.eraseColor(Color.BLACK);
        // Calls the provider directly in the order initPrint, addBitmap, startPrint, close,
        // bypassing the module.
        PrinterProviderImpl provider = PrinterProviderImpl.getInstance(context);
        provider.initPrint();
        // Align 1 centres the bitmap: (384 - 40) / 2 = 172. Align 2 puts it against the right
        // edge: 384 - 40 = 344. The two bitmaps stack, the first in rows 0 to 40 and the second in
        // rows 40 to 80.
        provider.addBitmap(black.copy(Bitmap.Config.ARGB_8888, false), 1);
        provider.addBitmap(black, 2);
        provider.startPrint();
        provider.close();

        Bitmap page = onlyPage();
        int[] centre = darkColumns(page, 0, 40);
        int[] right = darkColumns(page, 40, 80);
        assertEquals(Arrays.toString(centre), 172, centre[0]);
        assertEquals(Arrays.toString(right), 344, right[0]);
    }

    @Test
    public void aPrinterOutOfPaperPrintsNothing() throws Exception {
        // With this status the module answers retCode "240" and "printer out of paper", and writes
        // no page.
        System.setProperty("printer.status", "-1");
        module.startPrint(context, JSON.parseObject("{printData: [{type: 0, text: 'X'}]}"), callback);
        JSONObject result = callback.json();
        assertEquals("240", result.getString("retCode"));
        assertEquals("打印机缺纸", result.getString("retMsg"));
        assertEquals(0, pages.list().length);
    }

    @Test
    public void optionsWithoutPrintDataAreRefused() throws Exception {
        // An empty options object and null options both get "print data is empty", and neither
        // prints.
        module.startPrint(context, new JSONObject(), callback);
        assertEquals("打印数据为空", callback.json().getString("retMsg"));
        module.startPrintPaintView(context, null, callback);
        assertEquals("打印数据为空", callback.json().getString("retMsg"));
        assertEquals(0, pages.list().length);
    }

    @Test
    public void printsTheTwoSamples() throws Exception {
        module.startPrintTest(context, callback);
        assertEquals("0", callback.json().getString("retCode"));
        module.startPrintPaintViewTest(context, callback);
        assertEquals("0", callback.json().getString("retCode"));
        // Each sample writes one page, so the folder holds two files.
        assertEquals(2, pages.list().length);
    }

    @Test
    public void theWrappersDrawAPage() throws Exception {
        assertEquals(0, module.open());
        assertEquals(0, module.setupPage(384, -1));
        // Only a positive result is required here, not a particular value.
        assertTrue(module.drawTextEx("wrapped text", 0, 0, 384, -1, "", 24, 0, 0, 0) > 0);
        assertEquals(0, module.drawBarcode("12345678", 20, 200, 100, 120, 40, 0));
        assertEquals(0, module.getStatus());
        assertEquals(PrinterManager.TEMPERATURE, module.getTemp());
        assertEquals(0, module.printPage(0));
        assertEquals(0, module.close());

        // The barcode stands at x 200, y 100.
        int[] bars = darkColumns(onlyPage(), 100, 140);
        // The bars must fall between x 200 and 320, which is 200 plus the 120 passed after the
        // coordinates.
        assertTrue(Arrays.toString(bars), bars[0] >= 200 && bars[0] < bars[1] && bars[1] <= 320);
    }

    @Test
    public void setPrinterGrayKeepsTheGrayWithinSixEitherWay() {
        // The gray level is clamped to between -6 and 6, so 9 gives 6 and -9 gives -6. A new
        // PrinterManager reads the same level, so the level is shared rather than held per
        // instance.
        module.setPrinterGray(context, 9);
        assertEquals(6, new PrinterManager().getGrayLevel());
        module.setPrinterGray(context, -9);
        assertEquals(-6, new PrinterManager().getGrayLevel());
    }

    private int[] printPaintView(String item) throws Exception {
        // Earlier pages are deleted first so onlyPage finds exactly one file.
        for (File page : pages.listFiles()) {
            page.delete();
        }
        module.startPrintPaintView(context, JSON.parseObject("{printData: [" + item + "]}"), callback);
        callback.json();
        Bitmap page = onlyPage();
        return darkColumns(page, 0, page.getHeight());
    }

    /** The first and last columns holding a dark pixel between rows top and bottom. */
    private static int[] darkColumns(Bitmap page, int top, int bottom) {
        // A blank region leaves the result as {width, -1}.
        int first = page.getWidth();
        int last = -1;
        for (int y = top; y < bottom; y++) {
            for (int x = 0; x < page.getWidth(); x++) {
                // A pixel counts as dark when its red channel is below 128, which is enough for
                // black on white.
                if (Color.red(page.getPixel(x, y)) < 128) {
                    first = Math.min(first, x);
                    last = Math.max(last, x);
                }
            }
        }
        return new int[]{first, last};
    }

    private Bitmap onlyPage() throws Exception {
        File[] files = pages.listFiles();
        assertEquals(1, files.length);
        byte[] png = Files.readAllBytes(files[0].toPath());
        // decodeByteArray returns null when the bytes are not an image, so callers fail on the
        // null page.
        return BitmapFactory.decodeByteArray(png, 0, png.length);
    }

    /** The first and last rows holding a dark pixel. */
    private static int[] darkRows(Bitmap page) {
        int first = -1;
        int last = -1;
        for (int y = 0; y < page.getHeight(); y++) {
            for (int x = 0; x < page.getWidth(); x++) {
                if (Color.red(page.getPixel(x, y)) < 128) {
                    // Only the first dark pixel of a row matters, so the loop breaks right after
                    // it. A blank page gives {-1, -1}.
                    first = first < 0 ? y : first;
                    last = y;
                    break;
                }
            }
        }
        return new int[]{first, last};
    }
}
