package com.selderix.platformSDK.print.paint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.selderix.platformSDK.print.PrinterProviderImpl;

import java.io.File;

/**
 * Draws a receipt's beans on one bitmap as wide as the page. align 0 is left, 1 centre, 2 right;
 * the column codes 3 (left) and 4 (centre) are drawn on the row of the bean after them.
 */
public class PaintView {

    /**
     * drawPrintBitmap draws its first bean this far below the top.
     */
    public static final int TOP_MARGIN = 30;

    private static PaintView mPaintView;

    private Bitmap mBitmap;
    private Canvas mCanvas;

    public static PaintView getInstance(Context context) {
        if (mPaintView == null) {
            mPaintView = new PaintView();
        }
        return mPaintView;
    }

    /**
     * A blank bitmap for beans of the given total height, below the top margin.
     */
    public void init(int height) {
        mBitmap = Bitmap.createBitmap(PrinterProviderImpl.MAX_PAGEWIDTH, height + TOP_MARGIN, Bitmap.Config.ARGB_8888);
        mBitmap.eraseColor(Color.WHITE);
        mCanvas = new Canvas(mBitmap);
    }

    public int getTextHeight(PrintContentBean bean) {
        return layout(bean).getHeight();
    }

    /**
     * Draws the bean's text with its top at y and gives the height that it used.
     */
    public int drawText(PrintContentBean bean, int y) {
        StaticLayout layout = layout(bean);
        mCanvas.save();
        mCanvas.translate(0, y);
        layout.draw(mCanvas);
        mCanvas.restore();
        return layout.getHeight();
    }

    public void drawBitmap(Bitmap bitmap, int offset, int y, int align) {
        if (bitmap == null) {
            return;
        }
        int x = offset;
        if (align == 1) {
            x = (PrinterProviderImpl.MAX_PAGEWIDTH - bitmap.getWidth()) / 2;
        } else if (align == 2) {
            x = PrinterProviderImpl.MAX_PAGEWIDTH - bitmap.getWidth();
        }
        mCanvas.drawBitmap(bitmap, x, y, null);
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    private StaticLayout layout(PrintContentBean bean) {
        TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        // 0, 1 and 2 are 16, 24 and 32 dots, as in PrinterProviderImpl; any other value is 24.
        int fontSize = bean.getFontSize();
        paint.setTextSize(fontSize == 0 ? PrinterProviderImpl.DEF_FONT_SIZE_SMALL
                : fontSize == 2 ? PrinterProviderImpl.DEF_FONT_SIZE_BIG : PrinterProviderImpl.DEF_FONT_SIZE);
        paint.setFakeBoldText(bean.isBold());
        if (!TextUtils.isEmpty(bean.getFontName()) && new File(bean.getFontName()).isFile()) {
            paint.setTypeface(Typeface.createFromFile(bean.getFontName()));
        }
        Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
        if (bean.getAlign() == 1 || bean.getAlign() == 4) {
            alignment = Layout.Alignment.ALIGN_CENTER;
        } else if (bean.getAlign() == 2) {
            alignment = Layout.Alignment.ALIGN_OPPOSITE;
        }
        String text = bean.getContent() == null ? "" : bean.getContent();
        return StaticLayout.Builder.obtain(text, 0, text.length(), paint, PrinterProviderImpl.MAX_PAGEWIDTH)
                .setAlignment(alignment).build();
    }
}
