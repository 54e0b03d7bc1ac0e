/*
 * Holds one receipt item's content and layout codes for PaintView, which reads the text, size
 * code, alignment code, boldness and font file to lay the text out across the page width.
 */
package com.selderix.platformSDK.print.paint;

/**
 * One item of a receipt drawn by PaintView: text (printType 0) or a QR code (printType 1).
 */
public class PrintContentBean {
    private String content;
    /**
     * Size code: PaintView draws 0 at 16 dots, 2 at 32 and any other value at 24.
     */
    private int fontSize;
    private int align;
    private boolean bold;
    /**
     * A typeface file path; PaintView uses it only when it names an existing file, and the default
     * face otherwise.
     */
    private String fontName;
    private int printType;
    private int offset;
    private int height;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public int getAlign() {
        return align;
    }

    public void setAlign(int align) {
        this.align = align;
    }

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public String getFontName() {
        return fontName;
    }

    public int getPrintType() {
        return printType;
    }

    public int getOffset() {
        return offset;
    }

    public int getHeight() {
        return height;
    }
}
