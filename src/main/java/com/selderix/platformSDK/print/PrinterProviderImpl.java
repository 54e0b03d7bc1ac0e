/*
 * Lays out a receipt page on the device printer service (android.device.PrinterManager) and prints
 * it. The page holds text columns, bitmaps, barcodes and QR codes, each drawn at a shared vertical
 * cursor, currentYPoint. initPrint opens the printer and sets up a page MAX_PAGEWIDTH dots wide.
 * Each add or append method draws at the cursor and moves it down by the drawn height plus a gap.
 * startPrint prints the page, polls until the printer stops reporting busy, clears the page,
 * resets the cursor and turns the result into an ERROR_ code. Wrapped text is measured with a
 * Paint from getPaint; its font path comes from checkFontFileExist, and both share a cache of the
 * last font name and typeface.
 */
package com.selderix.platformSDK.print;

import android.content.Context;
import android.device.PrinterManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.selderix.platformSDK.print.paint.PaintView;
import com.selderix.platformSDK.print.paint.PrintContentBean;

import java.io.File;
import java.util.List;

/**
 * Holds one page in progress at a time. The cursor, the page flag and the status are plain fields
 * that every drawing and printing method reads and writes, so calls for one page must not
 * interleave with calls for another.
 */
public class PrinterProviderImpl {


    /**
     * Pixel text sizes picked by the font index 0, 1 and 2 in the text methods; any other index
     * falls back to DEF_FONT_SIZE.
     */
    public final static int DEF_FONT_SIZE_SMALL = 16;
    public final static int DEF_FONT_SIZE = 24;
    public final static int DEF_FONT_SIZE_BIG = 32;
    /**
     * True once setupPage has run for the current page. The add methods call setupPage themselves
     * only while it is false; close clears it and startPrint sets it after preparing the next
     * page.
     */
    private boolean initPage = false;

    /**
     * Page width in dots. Every centring, right-alignment and wrapping width in this class is
     * worked out against it, and the 1-bit image rows are this many dots wide.
     */
    public static final int MAX_PAGEWIDTH = 384;
    public static final String TAG = "PrinterProviderImpl";

    private Context mContext;

    /**
     * Null until initPrint and again after close; methods that check it return -1 or do nothing
     * while it is null.
     */
    private PrinterManager mPrinter;

    private Paint mPaint;

    /**
     * Only ever 0 or -1. At 0, startPrint adds three blank lines below the content; feedLine(-1)
     * stores -1 to skip them, and startPrint puts it back to 0 after each print.
     */
    private int feedLine = 0;

    /**
     * Y position in dots where the next item is drawn. Every drawing method reads it and advances
     * it; initPrint, close and startPrint reset it to 0.
     */
    int currentYPoint = 0;

    private int mFontsize = DEF_FONT_SIZE;
    /**
     * Last status reported to callers. While it equals ERROR_BUSY, getStatus returns it without
     * asking the printer, so only startPrint, close or a later status mapping can clear it.
     */
    private int mStatus = 0;

    /**
     * Cache shared by getPaint and checkFontFileExist: getPaint reuses mTypefaceLast while the
     * requested font name equals mFontNameLast, and checkFontFileExist skips its file checks for
     * that same name.
     */
    private String mFontNameLast = "";
    private Typeface mTypefaceLast = null;


    public static PrinterProviderImpl mPrinterProvider;

    /**
     * Lazily creates the one shared instance with the first caller's context. Later calls return
     * that instance and ignore the context they pass.
     */
    public static PrinterProviderImpl getInstance(Context context) {
        if (mPrinterProvider == null) {
            mPrinterProvider = new PrinterProviderImpl(context);
        }
        return mPrinterProvider;
    }

    public PrinterProviderImpl(Context context) {
        mContext = context;

    }

    /**
     * Calling close first releases any printer already open and clears its page, so calling this
     * twice in a row leaves one fresh PrinterManager. The page is set up at MAX_PAGEWIDTH and
     * initPage is set, so the add methods do not set it up again.
     */
    public void initPrint() {
        close();
        mPrinter = new PrinterManager();
        mPrinter.open();
        currentYPoint = 0;
        mPrinter.setupPage(MAX_PAGEWIDTH, -1);
        initPage = true;
    }

    /**
     * Always returns 0. With no printer open it only resets the cursor, the page flag and the
     * status.
     */
    public int close() {
        if (mPrinter != null) {
            // reset the current page then clear the page buffer
            mPrinter.setupPage(-1, -1);
            mPrinter.clearPage();
            mPrinter.close();
            mPrinter = null;
        }
        // Resetting to 0 (ERROR_NONE) lets the next getStatus query the hardware again, even if a
        // print had left the status at ERROR_BUSY.
        mStatus = 0;

        currentYPoint = 0;
        initPage = false;
        return 0;
    }


    /**
     * Status codes returned by getStatus and startPrint. The printer's own negative codes are
     * turned into some of these; other values returned there are the raw printer codes.
     */
    public final static int ERROR_NONE = 0x00;// 打印成功
    public final static int ERROR_LIFTHEAD = 0xE0;// 打印头打开
    public final static int ERROR_LOWVOL = 0xE1;// 电压过低
    public final static int ERROR_WORKON = 0xE6;// 打印机打印正在进行
    public final static int ERROR_PAPERJAM = 0xEE;// 打印纸张卡纸
    public final static int ERROR_PAPERENDED = 0xF0;// 缺纸或包纸
    public final static int ERROR_HARDERR = 0xF2;// 硬件出错
    public final static int ERROR_OVERHEAT = 0xF3;// 打印头过热
    public final static int ERROR_BUFOVERFLOW = 0xF5;// 打印缓冲区溢出
    public final static int ERROR_BMBLACK = 0xF8;// 打印内容全黑
    public final static int ERROR_BUSY = 0xF7;// 打印机忙
    public final static int ERROR_MOTORERR = 0xFB;// 电机堵转错误
    public final static int ERROR_CUTPOSITIONERR = 0xE2;// 切刀未回
    public final static int ERROR_PENOFOUND = 0xFC;

    public final static int ERROR_NOBM = 0xF6;// 黑标错误（用于定位打印）
    public final static int ERROR_PAPERENDING = 0xF4;// 纸张将尽（用于定位打印）
    public final static int ERROR_LOWTEMP = 0xE3;// 环境启动温度太低（<-15℃）
    /**
     * Reused by addText as alignment values: align 1 centres the last line and align 2
     * right-aligns it; any other value keeps it at x 0.
     */
    private final static int MEG_CMD_STARTPRINT = 0x01;
    private final static int MEG_CMD_STARTPRINT_CACHE = 0x02;
    /**
     * Turns PrinterManager.getStatus results into ERROR_ codes: 0 → ERROR_NONE, -1 → paper ended,
     * -2 → overheat, -3 → low voltage, -4 → busy, -256 → motor error, -257 → hardware error. Any
     * other code leaves mStatus unchanged, and with no printer open the stored value is returned
     * as is.
     */
    public int getStatus() {
        // 如果当前是busy则直接返回busy，否则才获取打印机状态
        if (mPrinter != null && mStatus != ERROR_BUSY) {
            int ret = mPrinter.getStatus();
            if (ret == 0) {
                mStatus = ERROR_NONE;
            } else if (ret == -1) {
                mStatus = ERROR_PAPERENDED;   // out of paper
            } else if (ret == -2) {
                mStatus = ERROR_OVERHEAT;   // printer overheat
            } else if (ret == -3) {
                mStatus = ERROR_LOWVOL;   // battery low
            } else if (ret == -4) {
                mStatus = ERROR_BUSY;
            } else if (ret == -256) {
                mStatus = ERROR_MOTORERR;
            } else if (ret == -257) {
                mStatus = ERROR_HARDERR;
            }
        }

        return mStatus;
    }

    /**
     * Draw the same line, three column text (e.g, left center right) and wrap the line if the text is too long，7/58mm printouts are different.
     * calculated on the total words.
     *
     * @param fontSize 0---16  1---24  2---32
     * @param isBold   false---no   true---bold
     */

    public void addTextLeft_Center_Right(String textLeft, String textCenter, String textRight, int fontSize, boolean isBold) {
        // Sets up the page only when none is set up yet, for example after close.
        if (mPrinter != null && !initPage) {
            mPrinter.setupPage(MAX_PAGEWIDTH, -1);
            initPage = true;
        }

        int left = 0;
        // X used for center lines that wrap. The final center line is re-centred on the whole page
        // further down.
        int columnCenter = 130;//以384分辨率为基准

        // The three columns all start at the same cursor and each keeps its own bottom edge. At
        // the end the cursor moves to the lowest of the three, so the next row starts below the
        // tallest column.
        int localHeight = currentYPoint;
        int lineHeightLeft = localHeight;
        int lineHeightCenter = localHeight;
        int lineHeightRight = localHeight;

        int mFontsize;
        switch (fontSize) {
            case 0:
                mFontsize = DEF_FONT_SIZE_SMALL;
                break;
            case 1:
                mFontsize = DEF_FONT_SIZE;
                break;
            case 2:
                mFontsize = DEF_FONT_SIZE_BIG;
                break;
            default:
                mFontsize = DEF_FONT_SIZE;
                break;
        }
        // Resolves the default font path through checkFontFileExist, which may fall back to
        // another path or to the bare name "simsun".
        String mFontName = checkFontFileExist(fontName_default);

        //打印左
        StringBuffer itemBuffer = new StringBuffer();
        if (!TextUtils.isEmpty(textLeft)) {
            // The left column is drawn in one call at x 0 in a 128-dot box, and the height
            // drawTextEx returns is used as the column's height. The column's bottom is that
            // height plus a 5-dot gap.
            int heightLeft = mPrinter.drawTextEx(textLeft, left,
                    currentYPoint, 128, -1, mFontName, mFontsize, 0, isBold ? 1 : 0, 0);
            lineHeightLeft = localHeight + heightLeft + 5;
        }

        //打印中
        itemBuffer.setLength(0);
        if (!TextUtils.isEmpty(textCenter)) {
            int nPrintWidth = 128;
            Paint mPaint = getPaint(mFontsize, isBold, false, mFontName);
            char[] item_name = textCenter.toCharArray();
            float Center_width = 0;
            // Builds the center text one character at a time. A line is drawn and the buffer
            // emptied as soon as the measured width plus the next character's width would pass
            // 128. For example, a buffer measuring 120 followed by a 12-dot character gives 132 >
            // 128, so those characters are drawn at x 130 and the next line starts 5 dots below
            // them.
            for (int n = 0; n < item_name.length; n++) {
                itemBuffer.append(item_name[n]);
                Center_width = mPaint.measureText(itemBuffer.toString());
                float mUnitWidth = 0;
                if (n < item_name.length - 1 && !TextUtils.isEmpty(String.valueOf(item_name[n + 1]))) {
                    mUnitWidth = mPaint.measureText(String.valueOf(item_name[n + 1]));
                }
                if ((Center_width + mUnitWidth) > nPrintWidth) {
                    int CenterHeight = mPrinter.drawTextEx(itemBuffer.toString(), columnCenter,
                            lineHeightCenter, nPrintWidth, -1, mFontName, mFontsize, 0, isBold ? 1 : 0, 1);
                    lineHeightCenter += CenterHeight + 5;
                    itemBuffer.setLength(0);
                } else if (n == item_name.length - 1) {
                    if (TextUtils.isEmpty(itemBuffer.toString())) {
                        return;
                    }
                    // The last center line is centred on the full page, not within the column. A
                    // remainder 100 dots wide gives x = (384 − 100) / 2 = 142.
                    columnCenter = (int) (MAX_PAGEWIDTH - Center_width) / 2;

                    int CenterHeight = mPrinter.drawTextEx(itemBuffer.toString(), columnCenter,
                            lineHeightCenter, nPrintWidth, -1, mFontName, mFontsize, 0, isBold ? 1 : 0, 1);
                    lineHeightCenter += CenterHeight + 5;
                }
            }
        }

        //打印右
        itemBuffer.setLength(0);
        if (!TextUtils.isEmpty(textRight)) {
            int nPrintWidth = 128;
            int Start_column = 260;
            // Unlike the center column, the right column measures and draws with fontName_default
            // as given, not with the resolved path.
            Paint mPaint = getPaint(mFontsize, isBold, false, fontName_default);
            char[] item_name = textRight.toCharArray();
            float QtyWidth = 0;
            for (int n = 0; n < item_name.length; n++) {
                itemBuffer.append(item_name[n]);
                QtyWidth = mPaint.measureText(itemBuffer.toString());
                float mUnitWidth = 0;
                if (n < item_name.length - 1 && !TextUtils.isEmpty(String.valueOf(item_name[n + 1]))) {
                    mUnitWidth = mPaint.measureText(String.valueOf(item_name[n + 1]));
                }
                if ((QtyWidth + mUnitWidth) > nPrintWidth) {
                    int QtyHeight = mPrinter.drawTextEx(itemBuffer.toString(), Start_column,
                            lineHeightRight, nPrintWidth, -1, fontName_default, mFontsize, 0, isBold ? 1 : 0, 1);
                    lineHeightRight += QtyHeight + 5;
                    itemBuffer.setLength(0);
                } else if (n == item_name.length - 1) {
                    if (TextUtils.isEmpty(itemBuffer.toString())) {
                        return;
                    }
                    // The last right line ends 5 dots before the page edge. A remainder 60 dots
                    // wide starts at 384 − 60 − 5 = 319, while wrapped lines before it start at
                    // 260.
                    Start_column = (int) (MAX_PAGEWIDTH - QtyWidth) - 5;
                    int QtyHeight = mPrinter.drawTextEx(itemBuffer.toString(), Start_column,
                            lineHeightRight, nPrintWidth, -1, fontName_default, mFontsize, 0, isBold ? 1 : 0, 1);
                    lineHeightRight += QtyHeight + 5;
                }
            }
        }

        // The cursor takes the largest of the three column bottoms. A column with empty text
        // contributes the starting cursor.
        this.currentYPoint = lineHeightLeft;
        if (this.currentYPoint < lineHeightCenter) {
            this.currentYPoint = lineHeightCenter;
        }

        if (this.currentYPoint < lineHeightRight) {
            this.currentYPoint = lineHeightRight;
        }

    }

    /**
     * Draw the same line, three column text (e.g, left center right) and wrap the line if the text is too long，7/58mm printouts are different.
     * calculated on the total words.
     *
     * @param textLeft   （Left text information）
     * @param textCenter （Center text information）
     * @param textRight  （Right text information）
     * @bundle: （the font,font size, font refers to the path, font bold, character spacing, etc.）
     */
    public void addTextLeft_Center_Right(Bundle bundle, String textLeft, String textCenter, String textRight) {
        if (mPrinter != null && !initPage) {
            mPrinter.setupPage(MAX_PAGEWIDTH, -1);
            initPage = true;
        }

        int left = 0;
        int columnCenter = 130;//以384分辨率为基准
        int localHeight = currentYPoint;
        int lineHeightLeft = localHeight;
        int lineHeightCenter = localHeight;
        int lineHeightRight = localHeight;


        int fontSize = 1;
        String strFontName = fontName_default;
        boolean isFontBold = false;
        int lineHeight = 5;
        // With no bundle, font stays -1, so the switch below picks the default case and the text
        // is 24 dots high.
        int font = -1;
        if (bundle != null) {

            font = bundle.getInt("font", 1);
            strFontName = bundle.getString("fontName", fontName_default);
            isFontBold = bundle.getBoolean("fontBold", false);
            lineHeight = bundle.getInt("lineHeight", 5);

        }
        String mFontName = checkFontFileExist(strFontName);
        //回去字体类型
        switch (font) {
            case 0:
                fontSize = DEF_FONT_SIZE_SMALL;
                break;
            case 1:
                fontSize = DEF_FONT_SIZE;
                break;
            case 2:
                fontSize = DEF_FONT_SIZE_BIG;
                break;
            default:
                fontSize = DEF_FONT_SIZE;
                break;
        }

        //如果传入mFontsize  就应用传入的mFontsize  否则原来的fontSize
        if (bundle != null && bundle.containsKey("fontSize")) {
            int mFontsize = bundle.getInt("fontSize", 0);
            if (mFontsize != 0) {
                fontSize = mFontsize;
            }
        }

        StringBuffer itemBuffer = new StringBuffer();
        if (!TextUtils.isEmpty(textLeft)) {
            int heightLeft = mPrinter.drawTextEx(textLeft, left,
                    currentYPoint, 128, -1, mFontName, fontSize, 0, isFontBold ? 1 : 0, 0);
            // The gap under each column is the bundle's "lineHeight" (5 when absent) instead of
            // the fixed 5 of the other variant.
            lineHeightLeft = localHeight + heightLeft + lineHeight;
        }

        itemBuffer.setLength(0);
        if (!TextUtils.isEmpty(textCenter)) {
            int nPrintWidth = 128;
            Paint mPaint = getPaint(fontSize, isFontBold, false, mFontName);
            char[] item_name = textCenter.toCharArray();
            float Center_width = 0;
            for (int n = 0; n < item_name.length; n++) {
                itemBuffer.append(item_name[n]);
                Center_width = mPaint.measureText(itemBuffer.toString());
                float mUnitWidth = 0;
                if (n < item_name.length - 1 && !TextUtils.isEmpty(String.valueOf(item_name[n + 1]))) {
                    mUnitWidth = mPaint.measureText(String.valueOf(item_name[n + 1]));
                }
                if ((Center_width + mUnitWidth) > nPrintWidth) {
                    int CenterHeight = mPrinter.drawTextEx(itemBuffer.toString(), columnCenter,
                            lineHeightCenter, nPrintWidth, -1, mFontName, fontSize, 0, isFontBold ? 1 : 0, 1);
                    lineHeightCenter += CenterHeight + lineHeight;
                    itemBuffer.setLength(0);
                } else if (n == item_name.length - 1) {
                    if (TextUtils.isEmpty(itemBuffer.toString())) {
                        return;
                    }
                    columnCenter = (int) (MAX_PAGEWIDTH - Center_width) / 2;

                    int CenterHeight = mPrinter.drawTextEx(itemBuffer.toString(), columnCenter,
                            lineHeightCenter, nPrintWidth, -1, mFontName, fontSize, 0, isFontBold ? 1 : 0, 1);
                    lineHeightCenter += CenterHeight + lineHeight;
                }
            }
        }

        itemBuffer.setLength(0);
        if (!TextUtils.isEmpty(textRight)) {
            int nPrintWidth = 128;
            int Start_column = 260;
            // Here the right column measures with the resolved font name, the same as the center
            // column.
            Paint mPaint = getPaint(fontSize, isFontBold, false, mFontName);
            char[] item_name = textRight.toCharArray();
            float QtyWidth = 0;
            for (int n = 0; n < item_name.length; n++) {
                itemBuffer.append(item_name[n]);
                QtyWidth = mPaint.measureText(itemBuffer.toString());
                float mUnitWidth = 0;
                if (n < item_name.length - 1 && !TextUtils.isEmpty(String.valueOf(item_name[n + 1]))) {
                    mUnitWidth = mPaint.measureText(String.valueOf(item_name[n + 1]));
                }
                if ((QtyWidth + mUnitWidth) > nPrintWidth) {
                    int QtyHeight = mPrinter.drawTextEx(itemBuffer.toString(), Start_column,
                            lineHeightRight, nPrintWidth, -1, mFontName, fontSize, 0, isFontBold ? 1 : 0, 1);
                    lineHeightRight += QtyHeight + lineHeight;
                    itemBuffer.setLength(0);
                } else if (n == item_name.length - 1) {
                    if (TextUtils.isEmpty(itemBuffer.toString())) {
                        return;
                    }
                    Start_column = (int) (MAX_PAGEWIDTH - QtyWidth) - 5;
                    int QtyHeight = mPrinter.drawTextEx(itemBuffer.toString(), Start_column,
                            lineHeightRight, nPrintWidth, -1, mFontName, fontSize, 0, isFontBold ? 1 : 0, 1);
                    lineHeightRight += QtyHeight + lineHeight;
                }
            }
        }

        this.currentYPoint = lineHeightLeft;
        if (this.currentYPoint < lineHeightCenter) {
            this.currentYPoint = lineHeightCenter;
        }

        if (this.currentYPoint < lineHeightRight) {
            this.currentYPoint = lineHeightRight;
        }

    }

    /**
     * Draw the same line, two column text (e.g, left  right) and wrap the line if the text is too long，7/58mm printouts are different.
     * calculated on the total words.
     *
     * @param fontSize 0---16  1---24  2---32
     * @param isBold   false---no   true---bold
     */

    public void addTextLeft_Right(String textLeft, String textRight, int fontSize, boolean isBold) {
        if (mPrinter != null && !initPage) {
            mPrinter.setupPage(MAX_PAGEWIDTH, -1);
            initPage = true;
        }

        int left = 0;
        int currentHeight = currentYPoint;
        int lineHeightLeft = currentYPoint;

        int mFontsize;
        switch (fontSize) {
            case 0:
                mFontsize = DEF_FONT_SIZE_SMALL;
                break;
            case 1:
                mFontsize = DEF_FONT_SIZE;
                break;
            case 2:
                mFontsize = DEF_FONT_SIZE_BIG;
                break;
            default:
                mFontsize = DEF_FONT_SIZE;
                break;
        }
        String mFontName = checkFontFileExist(fontName_default);

        StringBuffer itemBuffer = new StringBuffer();
        if (!TextUtils.isEmpty(textLeft)) {
            int heightLeft = mPrinter.drawTextEx(textLeft, left,
                    currentYPoint, 192, -1, mFontName, mFontsize, 0, isBold ? 1 : 0, 0);
            // Adds no gap under the left column, and none is added between right-column lines
            // either; each line advances by exactly the height drawTextEx returns.
            lineHeightLeft = currentHeight + heightLeft;
        }

        itemBuffer.setLength(0);
        if (!TextUtils.isEmpty(textRight)) {
            int nPrintWidth = 192;
            int Start_column = 194;
            Paint mPaint = getPaint(mFontsize, isBold, false, mFontName);
            char[] item_name = textRight.toCharArray();

            float QtyWidth = 0;
            for (int n = 0; n < item_name.length; n++) {
                itemBuffer.append(item_name[n]);
                QtyWidth = mPaint.measureText(itemBuffer.toString());
                float mUnitWidth = 0;
                if (n < item_name.length - 1 && !TextUtils.isEmpty(String.valueOf(item_name[n + 1]))) {
                    mUnitWidth = mPaint.measureText(String.valueOf(item_name[n + 1]));
                }
                if ((QtyWidth + mUnitWidth) > nPrintWidth) {
                    // The right column's lines stack directly into currentHeight, which starts at
                    // the cursor. After the loop it holds the right column's bottom.
                    currentHeight += mPrinter.drawTextEx(itemBuffer.toString(), Start_column,
                            currentHeight, nPrintWidth, -1, mFontName, mFontsize, 0, isBold ? 1 : 0, 1);

                    itemBuffer.setLength(0);

                } else if (n == item_name.length - 1) {
                    if (TextUtils.isEmpty(itemBuffer.toString())) {
                        return;
                    }
                    // Right-aligns the final piece 5 dots from the edge. A remainder 150 dots wide
                    // starts at 384 − 150 − 5 = 229.
                    Start_column = (int) (MAX_PAGEWIDTH - QtyWidth) - 5;

                    currentHeight += mPrinter.drawTextEx(itemBuffer.toString(), Start_column,
                            currentHeight, nPrintWidth, -1, mFontName, mFontsize, 0, isBold ? 1 : 0, 1);

                }
            }

        }

        // The cursor moves to whichever column reaches lower.
        if (lineHeightLeft > currentHeight) {
            this.currentYPoint = lineHeightLeft;
        } else {
            this.currentYPoint = currentHeight;
        }

    }

    /**
     * Draw the same line, two column text (e.g, left  right) and wrap the line if the text is too long，7/58mm printouts are different.
     * calculated on the total words.
     *
     * @param textLeft   （Left text information）
     * @param textRight  （Right text information）
     * @bundle: （the font,font size, font refers to the path, font bold, character spacing, etc.）
     */
    public void addTextLeft_Right(Bundle bundle, String textLeft, String textRight) {
        if (mPrinter != null && !initPage) {
            mPrinter.setupPage(MAX_PAGEWIDTH, -1);
            initPage = true;
        }

        int font = -1;
        int fontSize = 1;
        String strFontName = fontName_default;
        boolean isFontBold = false;
        int lineHeight = 5;


        if (bundle != null) {

            font = bundle.getInt("font", 1);
            strFontName = bundle.getString("fontName", fontName_default);
            isFontBold = bundle.getBoolean("fontBold", false);
            lineHeight = bundle.getInt("lineHeight", 5);

        }
        String mFontName = checkFontFileExist(strFontName);
        switch (font) {
            case 0:
                fontSize = DEF_FONT_SIZE_SMALL;
                break;
            case 1:
                fontSize = DEF_FONT_SIZE;
                break;
            case 2:
                fontSize = DEF_FONT_SIZE_BIG;
                break;
            default:
                fontSize = DEF_FONT_SIZE;
                break;
        }

        //如果传入mFontsize  就应用传入的mFontsize  否则原来的fontSize
        if (bundle != null && bundle.containsKey("fontSize")) {
            int mFontsize = bundle.getInt("fontSize", 0);
            if (mFontsize != 0) {
                fontSize = mFontsize;
            }
        }

        // Column bottoms start at the cursor and are measured only after the font settings above
        // are resolved.
        int currentHeight = currentYPoint;
        int lineHeightLeft = currentYPoint;
        int left = 0;

        StringBuffer itemBuffer = new StringBuffer();
        if (!TextUtils.isEmpty(textLeft)) {
            int heightLeft = mPrinter.drawTextEx(textLeft, left,
                    currentYPoint, 192, -1, mFontName, fontSize, 0, isFontBold ? 1 : 0, 0);
            lineHeightLeft = currentHeight + heightLeft + lineHeight;
        }

        itemBuffer.setLength(0);
        if (!TextUtils.isEmpty(textRight)) {
            int nPrintWidth = 192;
            int Start_column = 194;
            Paint mPaint = getPaint(fontSize, isFontBold, false, mFontName);
            char[] item_name = textRight.toCharArray();

            float QtyWidth = 0;
            for (int n = 0; n < item_name.length; n++) {
                itemBuffer.append(item_name[n]);
                QtyWidth = mPaint.measureText(itemBuffer.toString());
                float mUnitWidth = 0;
                if (n < item_name.length - 1 && !TextUtils.isEmpty(String.valueOf(item_name[n + 1]))) {
                    mUnitWidth = mPaint.measureText(String.valueOf(item_name[n + 1]));
                }
                if ((QtyWidth + mUnitWidth) > nPrintWidth) {
                    // Each wrapped right line advances by its drawn height plus the bundle gap;
                    // for example, a 24-dot line with lineHeight 5 moves 29 dots.
                    currentHeight += mPrinter.drawTextEx(itemBuffer.toString(), Start_column,
                            currentHeight, nPrintWidth, -1, mFontName, fontSize, 0, isFontBold ? 1 : 0, 1) + lineHeight;

                    itemBuffer.setLength(0);

                } else if (n == item_name.length - 1) {
                    if (TextUtils.isEmpty(itemBuffer.toString())) {
                        return;
                    }

                    Start_column = (int) (MAX_PAGEWIDTH - QtyWidth) - 5;

                    currentHeight += mPrinter.drawTextEx(itemBuffer.toString(), Start_column,
                            currentHeight, nPrintWidth, -1, mFontName, fontSize, 0, isFontBold ? 1 : 0, 1) + lineHeight;

                }
            }


        }

        if (lineHeightLeft > currentHeight) {
            this.currentYPoint = lineHeightLeft;
        } else {
            this.currentYPoint = currentHeight;
        }

    }

    /**
     * Draw one column of text, left(center) alignment and wrap the line if the text is too long calculated on the total words.
     *
     * @param data  （Original data）
     * @param style （Font size、bold etc）
     */
    public void addText(Bundle style, String data) {
        if (data == null || mPrinter == null) {
            return;
        }
        if (!initPage) {
            mPrinter.setupPage(MAX_PAGEWIDTH, -1);
            initPage = true;
        }

        // A fresh page starts 5 dots down, so the first text line does not begin at y 0.
        if (currentYPoint == 0) {
            currentYPoint += 5;
        }

        int fontSize = 1;
        int align = 0;
        String strFontName = fontName_default;
        boolean isFontBold = false;
        int lineHeight = 5;

        int font = -1;
        if (style != null) {
            font = style.getInt("font", 1);
            align = style.getInt("align", 0);
            strFontName = style.getString("fontName", fontName_default);
            isFontBold = style.getBoolean("fontBold", false);
            lineHeight = style.getInt("lineHeight", 5);

        }
        //Check the font is available yes no
        String mFontName = checkFontFileExist(strFontName);

        switch (font) {
            case 0:
                fontSize = DEF_FONT_SIZE_SMALL;
                break;
            case 1:
                fontSize = DEF_FONT_SIZE;
                break;
            case 2:
                fontSize = DEF_FONT_SIZE_BIG;
                break;
            default:
                fontSize = DEF_FONT_SIZE;
                break;
        }

        //如果传入mFontsize  就应用传入的mFontsize  否则原来的fontSize
        if (style != null && style.containsKey("fontSize")) {
            int mFontsize = style.getInt("fontSize", 0);
            if (mFontsize != 0) {
                fontSize = mFontsize;
            }
        }

        StringBuffer itemBuffer = new StringBuffer();
        Paint itemPaint = getPaint(fontSize, isFontBold, false, mFontName);

        char[] item_name = data.toCharArray();
        float itemWidth = 0;
        int Start_column = 0;
        for (int n = 0; n < item_name.length; n++) {
            itemBuffer.append(item_name[n]);
            float mUnitWidth = 0;
            // Each line may use the whole page width, 384 dots.
            float mRemainderwidth= MAX_PAGEWIDTH ;

            itemWidth = itemPaint.measureText(itemBuffer.toString());
            if (n < item_name.length - 1 && !TextUtils.isEmpty(String.valueOf(item_name[n + 1]))) {
                mUnitWidth = itemPaint.measureText(String.valueOf(item_name[n + 1]));
            }
            // The buffer is flushed as a line once its width plus the next character's width
            // passes 384. The cursor moves by the drawn height plus lineHeight and the buffer
            // empties, so the following characters start a new line.
            if ((itemWidth + mUnitWidth) > mRemainderwidth) {
                currentYPoint += mPrinter.drawTextEx(itemBuffer.toString(), 0,
                        currentYPoint, MAX_PAGEWIDTH, -1, mFontName, fontSize, 0, isFontBold ? 1 : 0, 1) + lineHeight;

                itemBuffer.setLength(0);

            } else if (n == item_name.length - 1) {
                if (TextUtils.isEmpty(itemBuffer.toString())) {
                    break;
                }

                // Centre: a 200-dot remainder starts at (384 − 200) / 2 = 92. Right: it starts at
                // 384 − 200 = 184, flush with the edge and with no 5-dot margin.
                if (MEG_CMD_STARTPRINT == align) {
                    Start_column = (int) (mRemainderwidth - itemWidth) / 2;
                } else if (MEG_CMD_STARTPRINT_CACHE == align) {
                    Start_column = (int) (mRemainderwidth - itemWidth);
                }
                currentYPoint += mPrinter.drawTextEx(itemBuffer.toString(), Start_column,
                        currentYPoint, MAX_PAGEWIDTH, -1, mFontName, fontSize, 0, isFontBold ? 1 : 0, 1) + lineHeight;
            }

        }
    }

    private char getCharSeat(char ch) {
        if (Character.isSpaceChar(ch)) {
            return '=';
        }
        if ((ch >= 'a') && (ch <= 'z')) {
            return 'a';
        }
        if ((ch >= 'A') && (ch <= 'Z')) {
            return 'A';
        }
        if ((ch >= '0') && (ch <= '9')) {
            return '0';
        }
        if (ch == '*') {
            return '*';
        }
        return ch;
    }

    /**
     * Each requested line is one space drawn by addText with default style, so it advances the
     * cursor by a 24-dot line plus 5. Only 0 and -1 reach the assignment to feedLine: feedLine(3)
     * prints three blank lines and leaves the flag alone, while feedLine(-1) stops startPrint's
     * three trailing blank lines.
     */
    public void feedLine(int line) {
        for (int i = 0; i < line; i++) {
            addText(null, " ");
        }

        if (line != -1 && line != 0) {
            return;
        }

        feedLine = line;
    }

    /**
     * Draws the bitmap at its own size with its left edge at offset, at the cursor. It returns -1
     * without drawing when the printer or the image is missing; otherwise it returns drawBitmap's
     * result. It sets up a page with setupPage(-1, -1) when none is set up, unlike the text
     * methods, which pass MAX_PAGEWIDTH.
     */
    public int appendImage(int offset, Bitmap image) {
        if (mPrinter == null || image == null) {
            return -1;
        }
        if (!initPage) {
            mPrinter.setupPage(-1, -1);
            initPage = true;
        }

        int bitHeight = image.getHeight();
        int ret = mPrinter.drawBitmap(image, offset, currentYPoint);
        //Ensure that the data is successfully written without error
        if (ret == 0) {
            // On a failed draw the cursor stays put, so a later item can take the same place.
            currentYPoint += bitHeight;
        }

        return ret;
    }

    public void addBitmap(Bitmap image, int align) {
        // align: 0 left, 1 centre, 2 right, as in appendBitmap.
        int xPoint = 0;
        if (align == 1 && image.getWidth() < MAX_PAGEWIDTH) {
            xPoint = (MAX_PAGEWIDTH - image.getWidth()) / 2;
        } else if (align == 2 && image.getWidth() < MAX_PAGEWIDTH) {
            xPoint = MAX_PAGEWIDTH - image.getWidth();
        }
        // Images as wide as the page or wider are placed at x 0 whatever the alignment; a 200-dot
        // image centred starts at 92.
        appendImage(xPoint, image);
        // The caller's bitmap is recycled here, so the caller must not draw or reuse it after this
        // call.
        image.recycle();
    }

    /**
     * Draws a CODE_128 barcode for data, scaled to the style's "width" and "height" (300 and 100
     * by default), then prints data as small centred text beneath it. style is read without a null
     * check, so a style bundle must be passed.
     */
    public void addBarCode(Bundle style, String data) {
        if (mPrinter == null || data == null) {
            return;
        }

        if (!initPage) {
            mPrinter.setupPage(-1, -1);
            initPage = true;
        }


        int width = style.getInt("width", 300);
        int height = style.getInt("height", 100);
        // The barcode is first rendered by EncodingHandler with fixed arguments; the size
        // requested in style is applied afterwards by scaling.
        Bitmap mCodeBitmap = EncodingHandler.creatBarcode(mContext, data, 1, 100, false, 1, BarcodeFormat.CODE_128);

        int left = 3;
        int right = mCodeBitmap.getWidth() - 3;

        // Copies the bitmap from column 3 to its right edge, dropping the 3 leftmost columns.
        Bitmap source1 = Bitmap.createBitmap(mCodeBitmap, left, 0, right, mCodeBitmap.getHeight(), null, false);

        // Stretches the cropped code to width + 8 by height; with defaults that is 308 × 100.
        Bitmap barBitmap1 = Bitmap.createScaledBitmap(source1, width + 8, height, true);

        int left1 = 4;
        int right1 = barBitmap1.getWidth() - 4;
        // Drops the 4 leftmost columns of the scaled code, so with defaults the printed barcode is
        // 304 dots wide.
        Bitmap source2 = Bitmap.createBitmap(barBitmap1, left1, 0, right1, barBitmap1.getHeight(), null, false);

        // getInt without a default gives 0 when "align" is missing, which appendBitmap treats as
        // left.
        int align = style.getInt("align");
        appendBitmap(source2, align);
        Bundle fontStyle = new Bundle();
        fontStyle.putInt("font", 0);
        fontStyle.putInt("align", 1);
        fontStyle.putBoolean("newLine", true);
        addText(fontStyle, data);
    }

    /**
     * Places the bitmap left, right or centred and puts a 10-dot gap above it and, on success,
     * another 10 dots below. An align value other than 0, 1 or 2 draws nothing and returns -1.
     * Unlike appendImage, this never sets up the page itself.
     */
    public int appendBitmap(Bitmap bitmap, int align) {
        currentYPoint+=10;
        if (mPrinter == null || bitmap == null) {
            return -1;
        }

        int bitWidth = bitmap.getWidth();

        int bitHeight = bitmap.getHeight();
        int ret = -1;

        int xPoint = 0;
        // align: 0 left, 1 center, 2 right
        if (align == 0) {
            ret = mPrinter.drawBitmap(bitmap, 0, currentYPoint);
        } else if (align == 2) {
            if (bitWidth < MAX_PAGEWIDTH) {
                xPoint = MAX_PAGEWIDTH - bitWidth;
            }
            ret = mPrinter.drawBitmap(bitmap, xPoint, currentYPoint);
        } else if (align == 1) {
            if (bitWidth < MAX_PAGEWIDTH) {
                xPoint = (MAX_PAGEWIDTH - bitWidth) / 2;
            }
            ret = mPrinter.drawBitmap(bitmap, xPoint, currentYPoint);
        }

        if (ret == 0) {
            currentYPoint += bitHeight + 10;
        }

        Log.d("koolPOS", " appendBitmap curHeigth= " + currentYPoint + "==" + "xPoint= " + xPoint);
        return ret;
    }

    /**
     * Decodes encoded image bytes with BitmapFactory and draws the result at its decoded size
     * through appendImage, at x = "offset" (0 when missing). It returns quietly for null, empty or
     * undecodable data and recycles the decoded bitmap afterwards.
     */
    public void addImage(Bundle style, byte[] image) {
        int align = 0;
        int width = 300;
        int height = 100;
        int offset = 0;

        if (image == null) {
            return;
        }

        if (style != null) {
            align = style.getInt("align", 0);
            width = style.getInt("width", 300);
            height = style.getInt("height", 100);
            offset = style.getInt("offset");
        }
        if (image != null && image.length > 0) {
            Bitmap mBitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
            if (mBitmap == null) {
                return;
            }

            appendImage(offset, mBitmap);
            mBitmap.recycle();

        }
    }

    /**
     * Prints the bitmap as packed 1-bit rows, 48 bytes per 384-dot row, built by
     * generateBitmapArrayGSV_MSB, and passes the row count array.length / 48 to drawBitmapEx. If
     * this PrinterManager has no drawBitmapEx method, the NoSuchMethodError is caught and the
     * bitmap is drawn with drawBitmap instead.
     */
    public int appendImage(Bitmap image) throws RemoteException {
        Log.d(TAG, " appendImage Status: " + mStatus);
        if (mPrinter == null || image == null) {
            return -1;
        }

        int bitHeight = image.getHeight();

        int xPoint = 0;

        byte[] array = generateBitmapArrayGSV_MSB(image, 0, 0);
        if (array == null) {
            Log.e(TAG, "error generateBitmapArrayGSV_MSB bitmap byte ");
            return -1;
        }
        // The array has 48 bytes per row, so a bitmap 200 rows high gives 9600 bytes and 200 rows.
        int byteLength = array.length / WIDTH;
        Log.d(TAG, bitHeight + " generateBitmapArrayGSV_MSB bitmap " + byteLength);
        int ret = -1;
        try {
            ret = mPrinter.drawBitmapEx(array, 0, currentYPoint, BIT_WIDTH, byteLength);
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
            ret = mPrinter.drawBitmap(image, 0, currentYPoint);
        }
        if (ret == 0) {
            // On success the cursor advances by the image height plus a 20-dot gap.
            currentYPoint += bitHeight + 20;
        }

        Log.d(TAG, " appendImage curHeigth= " + currentYPoint + "==" + "xPoint= " + xPoint);

        return ret;
    }

    /**
     * WIDTH is BIT_WIDTH / 8: one byte holds 8 dots, so a 384-dot row takes 48 bytes.
     */
    private int BIT_WIDTH = MAX_PAGEWIDTH;
    private int WIDTH = 48;

    /**
     * Packs the bitmap into a monochrome array, one byte per 8 dots, with the most significant bit
     * first. Each pixel (w, h) lands at dot (w + xStart, h + yStart). Rows above yStart stay zero
     * and every bit starts cleared, so only dark pixels set bits. Pixels at or past BIT_WIDTH are
     * dropped from each row.
     */
    private byte[] generateBitmapArrayGSV_MSB(Bitmap bm, int xStart, int yStart) {

        int height = bm.getHeight();
        int nlen = WIDTH * (yStart + height);
        byte[] result = new byte[nlen];

        int pixr;
        int pixg;
        int pixb;
        int pixa;
        double pix;
        int xindex;
        int yindex;
        int pixColor;
        for (int h = 0; h < bm.getHeight(); h++) {
            for (int w = 0; w < bm.getWidth(); w++) {
                xindex = w + xStart;
                if (xindex >= BIT_WIDTH) {
                    break;
                }

                pixColor = bm.getPixel(w, h);
                pixa = Color.alpha(pixColor);
                pixr = Color.red(pixColor);
                pixg = Color.green(pixColor);
                pixb = Color.blue(pixColor);
                // Standard luminance weights for red, green and blue.
                pix = pixr * 0.2999 + pixg * 0.587 + pixb * 0.114;
                // a pixel is printed black if any channel or its luminance is below 128
                if (pixr < 128 || pixg < 128 || pixb < 128 || pix < 128) {
                    yindex = h + yStart;
                    int xindex1 = xindex / 8;
                    // Byte index is the dot's x / 8 within the row and the bit is 0x80 shifted by
                    // x mod 8. For example, x = 10 sets mask 0x20 in byte 1 of its row.
                    result[(xindex1) + (yindex * WIDTH)] |= 0x80 >> (xindex - xindex1 * 8);
                }
            }
        }

        return result;

    }


    /**
     * Draws a QR code for data, with a side of "height" capped at MAX_PAGEWIDTH. Style values read
     * with getInt and no default become 0 when missing, so a style bundle without "yoffset" takes
     * the bitmap path. Empty data or a failed QR encode draws nothing, and exceptions are printed
     * and swallowed.
     */
    public void addQrCode(Bundle style, String data) {
        int height = 150;
        int offset = 0;
        int yoffset = -1;
        int measure = 4;

        if (style != null) {
            offset = style.getInt("offset");
            yoffset = style.getInt("yoffset");
            measure = style.getInt("measure");
            // Offsets above 55 are reduced by 55 before use, so an offset of 100 places the code
            // at x 45. Offsets of 55 or less are used as given.
            if (offset > 55) {
                offset = offset - 55;
            }

            height = style.getInt("height", 100);
        }
        if (height > MAX_PAGEWIDTH) {
            height = MAX_PAGEWIDTH;
        }
        try {

            if (data == null || data.length() == 0) {
                return;
            }

            Bitmap mQRCodeBitmap = getQRCodeBitmap(data, offset, height);

            if (mQRCodeBitmap == null) {
                return;
            }

            // A positive yoffset sends data to the printer's drawBarcode at that fixed y.
            // Otherwise the prebuilt QR bitmap is drawn at the cursor.
            if (yoffset > 0) {
                appendImageCustomHeight(offset, mQRCodeBitmap, yoffset, data, measure);
            } else {
                appendImage(offset, mQRCodeBitmap);
            }

            mQRCodeBitmap.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * When yoffset is positive, the printer renders data itself at (offset, yoffset) with fixed
     * drawBarcode arguments, and the cursor does not move. Otherwise the bitmap is drawn at the
     * cursor, which advances on success. It returns -1 without a printer or image; otherwise it
     * returns the printer call's result.
     */
    public int appendImageCustomHeight(int offset, Bitmap image, int yoffset, String data, int measure) {
        if (mPrinter == null || image == null) {
            return -1;
        }
        if (!initPage) {
            mPrinter.setupPage(-1, -1);
            initPage = true;
        }
        int bitHeight = image.getHeight();
        int ret = -1;

        if (yoffset > 0) {
            ret = mPrinter.drawBarcode(data, offset, yoffset, 58, measure, 90, 0);

        } else {
            ret = mPrinter.drawBitmap(image, offset, currentYPoint);
            //Ensure that the data is successfully written without error
            if (ret == 0) {
                currentYPoint += bitHeight;
            }
        }

        return ret;
    }

    /**
     * Clamps the gray level to −6…6 before passing it on; for example, 9 becomes 6 and −10 becomes
     * −6. An open printer is required, since mPrinter is used without a null check.
     */
    public void setGray(int value) {

        if (value < -6) {
            value = -6;
        }

        if (value > 6) {
            value = 6;
        }
        mPrinter.setGrayLevel(value);

    }

    public int startPrint() {
        // Marked busy first, so getStatus calls made while this runs report ERROR_BUSY without
        // querying the printer.
        mStatus = ERROR_BUSY;

        if (mPrinter == null || currentYPoint < 0) {
            return ERROR_BUSY;
        }
        // Unless feedLine(-1) was called, three newline lines in the default font are drawn below
        // the content and the cursor moves past them.
        if (feedLine == 0) {
            currentYPoint += mPrinter.drawTextEx("\n", 0, currentYPoint, MAX_PAGEWIDTH, -1, fontName_default, DEF_FONT_SIZE, 0, 0, 0);
            currentYPoint += mPrinter.drawTextEx("\n", 0, currentYPoint, MAX_PAGEWIDTH, -1, fontName_default, DEF_FONT_SIZE, 0, 0, 0);
            currentYPoint += mPrinter.drawTextEx("\n", 0, currentYPoint, MAX_PAGEWIDTH, -1, fontName_default, DEF_FONT_SIZE, 0, 0, 0);
        }

        Log.e("PrintManager", "" + mPrinter.getStatus());

        int ret = mPrinter.printPage(0);

        // Prepares the next page right after printing: the flags are reset, a fresh page is set up
        // and the old content is cleared, so the next add call draws on an empty page.
        feedLine = 0;
        initPage = true;
        mPrinter.setupPage(-1, -1);
        mPrinter.clearPage();
        // Polls getStatus without pause for as long as it reports -4, which getStatus maps to
        // busy.
        int status = mPrinter.getStatus();
        // 循环获取状态，等待打印完成
        while (status == -4) {
            status = mPrinter.getStatus();
            if (status != -4) {
                break;
            }
        }

        // The cursor goes back to the top for the next page.
        currentYPoint = 0;
        //Return the status
        if (status != 0) {
            if (status == -1) {
                mStatus = ERROR_PAPERENDED;
            } else if (status == -2) {
                mStatus = ERROR_OVERHEAT;
            } else if (status == -3) {
                mStatus = ERROR_LOWVOL;
            } else if (status == -4) {
                mStatus = ERROR_BUSY;
            } else if (status == -256) {
                mStatus = ERROR_MOTORERR;
            } else if (status == -257) {
                mStatus = ERROR_HARDERR;
            } else {
                mStatus = status;
            }
        } else {
            mStatus = ERROR_NONE;
            if (ret == -1) {
                mStatus = ERROR_PAPERENDED;
            } else if (ret == -2) {
                mStatus = ERROR_OVERHEAT;
            } else if (ret == -3) {
                mStatus = ERROR_LOWVOL;
            } else if (ret == -4) {
                mStatus = ERROR_BUSY;
            } else if (ret == -256) {
                mStatus = ERROR_MOTORERR;
            } else if (ret == -257) {
                mStatus = ERROR_HARDERR;
            } else {
                mStatus = ret;
            }

        }

        return mStatus;
    }

    /**
     * Builds a new black, anti-aliased Paint for measuring text. The typeface is loaded from the
     * font file when it exists; otherwise, or if loading throws, the default typeface is used. The
     * typeface is reused from the cache while the font name is unchanged, and every call stores
     * the name and typeface it used. setTextSize takes the font size in pixels.
     */
    private Paint getPaint(int fontSize, boolean isfontBold, boolean isItalic, String mFontName) {
        Paint mPaint = new Paint();
        mPaint.reset();
        mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(0xff000000);
        Typeface mTypeface = null;
        try {
            if (TextUtils.equals(mFontNameLast, mFontName) && mTypefaceLast != null) {
                mTypeface = mTypefaceLast;
            } else {
                File fontFile = null;
                if (!TextUtils.isEmpty(mFontName)) {
                    fontFile = new File(mFontName);
                }

                if (fontFile != null && fontFile.exists()) {
                    mTypeface = Typeface.create(Typeface.createFromFile(mFontName),
                            Typeface.NORMAL);
                } else {
                    mTypeface = Typeface.defaultFromStyle(Typeface.NORMAL);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
            mTypeface = Typeface.defaultFromStyle(Typeface.NORMAL);
        }

        mTypefaceLast = mTypeface;
        mFontNameLast = mFontName;
        mPaint.setTypeface(mTypeface);

        mPaint.setFakeBoldText(isfontBold);
        mPaint.setUnderlineText(false);
        mPaint.setStrikeThruText(false);

        mPaint.setTextSize(fontSize);

        return mPaint;
    }

    /**
     * First and second fallback font paths tried by checkFontFileExist.
     */
    public static String fontName_default = "/system/fonts/simsun.ttc";
    public static String fontName_default_2 = "/system/printer-fonts/simsun.ttc";

    /**
     * Resolves a font path: an empty name means fontName_default. A name equal to the last one
     * getPaint used is returned without checking the file. Otherwise the given path, then
     * fontName_default, then fontName_default_2 is tried, and the first existing file wins. If
     * none exists or checking throws, the bare name "simsun" is returned; for example, a missing
     * "/sdcard/a.ttf" with the first default present yields "/system/fonts/simsun.ttc".
     */
    public String checkFontFileExist(String strFontName) {
        String strDefaultFontName = "simsun";
        String strFontFileName = fontName_default;

        if (TextUtils.isEmpty(strFontName)) {
            strFontName = strFontFileName;
        }

        // If the reference is not modified, use the old
        if (TextUtils.equals(strFontName, mFontNameLast)) {
            return strFontName;
        }

        try {
            strFontFileName = strFontName;
            File fontFile = new File(strFontFileName);
            if (!fontFile.exists()) {
                strFontFileName = fontName_default;
            }

            fontFile = new File(strFontFileName);
            if (!fontFile.exists()) {
                strFontFileName = fontName_default_2;
            }

            fontFile = new File(strFontFileName);
            if (!fontFile.exists()) {
                return strDefaultFontName;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return strDefaultFontName;
        }

        return strFontFileName;
    }

    /**
     * Renders the list into the PaintView's bitmap instead of the printer page and returns that
     * bitmap, or null for a null or empty list. The running height starts at PaintView.TOP_MARGIN,
     * and null entries are skipped.
     */
    public Bitmap drawPrintBitmap(List<PrintContentBean> infoBeanList, PaintView mPaintView, int totalHeight) {
        if (infoBeanList == null || infoBeanList.size() == 0) {
            return null;
        }

        mPaintView.init(totalHeight);
        int height = PaintView.TOP_MARGIN;
        for (int n = 0; n < infoBeanList.size(); n++) {
            PrintContentBean contentBean = infoBeanList.get(n);
            if (contentBean == null) {
                continue;
            }

            String printData = contentBean.getContent();
            int fontSize = contentBean.getFontSize();
            int align = contentBean.getAlign();
            boolean fontBold = contentBean.isBold();
            String fontName = contentBean.getFontName();
            int printType = contentBean.getPrintType();

            // Print type 1 draws a QR bitmap built from the content and advances by the bean's
            // height; every other type is drawn as text.
            if (printType == 1) {
                //Draw picture
                Bitmap contentBitmap = getQRCodeBitmap(printData, contentBean.getOffset(),
                        contentBean.getHeight());

                mPaintView.drawBitmap(contentBitmap, contentBean.getOffset(),
                        height, align);
                height += contentBean.getHeight();
            } else {
                // Beans with align 3 or 4 are drawn without advancing the height, so the following
                // bean is drawn on the same row.
                if (align == 3 || align == 4) {
                    //Draw the left column
                    mPaintView.drawText(contentBean, height);
                } else {
                    //Draw text
                    height += mPaintView.drawText(contentBean, height);
                }
            }

        }

        return mPaintView.getBitmap();
    }

    /**
     * Builds a square QR bitmap whose side is height, capped at 384. It returns null for null or
     * empty data and when encoding throws.
     */
    public Bitmap getQRCodeBitmap(String data, int offset,
                                  int height) {
        if (height > MAX_PAGEWIDTH) {
            height = MAX_PAGEWIDTH;
        }

        try {

            if (data == null || data.length() == 0) {
                return null;
            }

            return EncodingHandler.createQRImage(data, height, height);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;

    }
}
