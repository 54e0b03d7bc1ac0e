/*
 * Exposes thermal-printer control to a uni-app JavaScript layer through two paths. The first is a
 * set of thin wrappers that forward single calls to a lazily created android.device.PrinterManager
 * and return its status code. The second is a set of job methods that use a shared
 * PrinterProviderImpl: they initialise it, check its status, queue content from a JSON "printData"
 * list, start the print and close it. Each job method reports its outcome once through a
 * UniJSCallback as a JSON object. One job path queues text, barcodes, QR codes, images and feeds
 * item by item; the other renders the text items into one Bitmap through PaintView and prints
 * that.
 */
package com.selderix.platformSDK;

import android.content.Context;
import android.device.PrinterManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.selderix.platformSDK.print.PrinterProviderImpl;
import com.selderix.platformSDK.print.paint.PaintView;
import com.selderix.platformSDK.print.paint.PictureTool;
import com.selderix.platformSDK.print.paint.PrintContentBean;
import com.selderix.platformSDK.utils.LogHelper;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class PlatformSDKPrinterManagerModule extends UniModule {


    /**
     * Log tag used by the wrapper methods and most job log lines; some log calls in the job
     * methods use LogHelper's single-argument form and skip this tag.
     */
    private final String TAG = "PlatformSDKPrinterManagerModule";

    /**
     * Success status; the job methods compare PrinterProviderImpl.getStatus() against this value
     * before they queue any content.
     */
    public static final int PRNSTS_OK = 0x00;

    public static final int PRNSTS_OUT_OF_PAPER = -1;
    public static final int PRNSTS_OVER_HEAT = -2;
    public static final int PRNSTS_UNDER_VOLTAGE = -3;
    public static final int PRNSTS_BUSY = -4;
    public static final int PRNSTS_ERR = -256;
    public static final int PRNSTS_ERR_DRIVER = -257;
    /**
     * Returned by the wrapper methods in place of a PrinterManager result when mPrintManager is
     * null; its value differs from every status constant declared above.
     */
    public static final int INIT_NO = -1000;
    /**
     * Direct driver handle, shared by all wrapper methods and created on first use by
     * initPrinter(); the job methods never touch it and go through PrinterProviderImpl instead.
     */
    private PrinterManager mPrintManager;

    public PlatformSDKPrinterManagerModule() {
    }

    /**
     * Idempotent lazy init: the first call constructs the manager and later calls reuse it, so
     * wrappers can be called in any order without a separate setup step.
     */
    public void initPrinter() {
        if (mPrintManager ==null){
            mPrintManager = new PrinterManager();
        }
    }

    /**
     * Forwards to PrinterManager.open() after ensuring the manager exists, and returns the driver
     * code unchanged, or INIT_NO if there is no manager.
     */
    @UniJSMethod(uiThread = false)
   public int open() {
        initPrinter();
        return  (mPrintManager!=null)?mPrintManager.open():INIT_NO;
   }

    /**
     * Forwards to PrinterManager.close() and returns its code, or INIT_NO; it does not clear
     * mPrintManager, so a later call reuses the same instance.
     */
    @UniJSMethod(uiThread = false)
   public int close() {
        initPrinter();
        return  (mPrintManager!=null)?mPrintManager.close():INIT_NO;
   }



    /**
     * Passes the level straight to the driver without range checks; nothing is returned, so a
     * missing manager shows up only as an error log line.
     */
    @UniJSMethod(uiThread = false)
   public void setGrayLevel(int level) {
        initPrinter();
        if( mPrintManager!=null ){
             mPrintManager.setGrayLevel(level);
        }else{
            Log.e(TAG,"setGrayLevel()  mPrintManager == null");
        }

   }


    /**
     * Feeds paper by the given offset through the driver; like setGrayLevel it returns nothing and
     * only logs when there is no manager.
     */
    @UniJSMethod(uiThread = false)
   public void paperFeed(int offset) {
        initPrinter();
        if( mPrintManager!=null ){
            mPrintManager.paperFeed(offset);
        }else{
            Log.e(TAG,"paperFeed()  mPrintManager == null");
        }

   }



    /**
     * Passes the speed level unchanged to the driver; a missing manager is reported only in the
     * log.
     */
    @UniJSMethod(uiThread = false)
   public void setSpeedLevel(int level) {
        initPrinter();
        if( mPrintManager!=null ){
        mPrintManager.setSpeedLevel(level);
        }else{
            Log.e(TAG,"setSpeedLevel()  mPrintManager == null");
        }

   }


    /**
     * Sets the page size that the following draw calls and printPage work on; returns the driver
     * code or INIT_NO.
     */
    @UniJSMethod(uiThread = false)
   public int setupPage(int w, int h) {
        initPrinter();
        return  (mPrintManager!=null)?mPrintManager.setupPage( w, h):INIT_NO;
  }

    /**
     * Clears the page content drawn so far through the driver and returns its code or INIT_NO.
     */
    @UniJSMethod(uiThread = false)
   public int clearPage() {
        initPrinter();
        return  (mPrintManager!=null)?mPrintManager.clearPage( ):INIT_NO;
  }

    /**
     * Prints the current page at the given position through the driver and returns its code or
     * INIT_NO.
     */
    @UniJSMethod(uiThread = false)
   public int printPage(int position) {
        initPrinter();
        return  (mPrintManager!=null)?mPrintManager.printPage( position):INIT_NO;
  }

    /**
     * Draws a line from (x0, y0) to (x1, y1) with the given width onto the current page; arguments
     * pass through in the same order.
     */
    @UniJSMethod(uiThread = false)
   public int drawLine(int x0, int y0, int x1, int y1, int width) {
        initPrinter();
        return  (mPrintManager!=null)?mPrintManager.drawLine( x0,  y0,  x1,  y1,  width):INIT_NO;
  }



    /**
     * Draws one text string at (x, y) using the font file path, size, bold, italic and type flags;
     * all arguments pass through unchanged and the driver code or INIT_NO is returned.
     */
    @UniJSMethod(uiThread = false)
   public int drawText(String text, int x, int y,String path, int fontsize,boolean bold,boolean italic, int type) {
        initPrinter();
        return  (mPrintManager!=null)?mPrintManager.drawText(text, x,  y, path,  fontsize, bold, italic,type):INIT_NO;
  }



    /**
     * Draws text inside a width by height box at (x, y), with alignment, word-wrap and auto-adapt
     * flags passed straight to the driver.
     */
    @UniJSMethod(uiThread = false)
   public int drawTextEx(String text,int x, int y,int width,int height, String path, int fontsize, int align, int wordwrap, int autoadapt) {
        initPrinter();
        return  (mPrintManager!=null)?mPrintManager.drawTextEx(text, x,  y, width, height,path,  fontsize,  align,  wordwrap,  autoadapt):INIT_NO;
  }

    /**
     * The JS-facing order is (data, codeType, x, y, …) but the driver call receives (data, x, y,
     * codeType, …): codeType moves after the coordinates, while width, height and textPos keep
     * their places.
     */
    @UniJSMethod(uiThread = false)
   public int drawBarcode(String data, int codeType, int x, int y, int width, int height, int textPos) {
        initPrinter();
        return  (mPrintManager!=null)?mPrintManager.drawBarcode(data, x,  y, codeType, width, height,textPos):INIT_NO;
  }

    /**
     * Draws an Android Bitmap at (x, y) onto the current page; the Bitmap is handed over as
     * received.
     */
    @UniJSMethod(uiThread = false)
   public int drawBitmap(Bitmap bitmap,int x, int y) {
        initPrinter();
        return  (mPrintManager!=null)?mPrintManager.drawBitmap( bitmap, x,  y):INIT_NO;
  }

    /**
     * Draws raw image bytes in a width by height area at (x, y); the driver is given the array
     * directly.
     */
    @UniJSMethod(uiThread = false)
   public int drawBitmapEx(byte[] bitmap,int x, int y, int width, int height) {
        initPrinter();
        return  (mPrintManager!=null)?mPrintManager.drawBitmapEx( bitmap, x,  y,width,height):INIT_NO;
  }

    /**
     * Returns the driver's current status code, or INIT_NO when there is no manager.
     */
    @UniJSMethod(uiThread = false)
   public int getStatus() {
        initPrinter();
        return  (mPrintManager!=null)?mPrintManager.getStatus():INIT_NO;
  }

    /**
     * Returns the driver's temperature reading, or INIT_NO when there is no manager.
     */
    @UniJSMethod(uiThread = false)
   public int getTemp() {
        initPrinter();
        return  (mPrintManager!=null)?mPrintManager.getTemp():INIT_NO;
  }

    /**
     * 启动打印方法
     * @param context
     * @param options
     * @param callback
     */
    @UniJSMethod(uiThread = false)
    public void startPrint(Context context, JSONObject options, final UniJSCallback callback) {
        // Runs one whole job: check options, init provider, check status, queue each item by its
        // "type", print, close, then call back once. Any exception thrown inside the outer try,
        // including a ClassCastException from a non-integer font size, ends up in the catch. That
        // catch closes the provider and answers with code "-1".
        LogHelper.e(TAG,"startPrint");
        try {
            // Two empty-input answers exist: a missing options object or missing "printData" key
            // gives "打印数据为空", and an empty list gives "printData字段为空"; both use code "00" and
            // never touch the printer.
            if(options!=null && options.get("printData")!=null){
                // Unchecked cast: each element is then used as a fastjson JSONObject, so elements
                // of another type cause a ClassCastException in the loop, which the outer catch
                // handles.
                List<JSONObject> printData = (List<JSONObject>) options.get("printData");
                if (printData!=null && printData.size()>0){
                    LogHelper.e(TAG,printData.size() + "?printData=="+printData.toString());
                    //初始化打印参数
                    PrinterProviderImpl printerProvider = PrinterProviderImpl.getInstance(context);
                    // initPrint() must run before getStatus() and the add calls so that the
                    // provider is ready for this job; close() is called after startPrint() on the
                    // success path.
                    printerProvider.initPrint();
                    // The status is checked once before queuing; if it is not PRNSTS_OK nothing is
                    // queued or printed and the callback carries this code as "retCode".
                    int iRet = printerProvider.getStatus();
                    LogHelper.e(TAG, "Printer Status:" + iRet);
                    if (iRet == PRNSTS_OK) {
                        // image bytes and font size are kept from earlier items
                        byte[] iconByte = null;
                        // Default font value 1 applies until an item supplies "fontSize", e.g.
                        // items [{type:0,fontSize:2},{type:0}] both get font 2 because the value
                        // is not reset between items.
                        int font = 1;
                        // Items are queued in list order, so the printed layout follows the order
                        // of the JSON array; items whose type is not 0 to 4 are skipped silently.
                        for (JSONObject data:printData) {
                            // A fresh Bundle per item keeps keys such as width or offset from one
                            // item from leaking into the next; only the two variables above carry
                            // over.
                            Bundle textParam = new Bundle();
                            // fastjson getIntValue returns 0 for a missing key, so an item without
                            // "type" is treated as text and one without "align" gets align 0.
                            int printType = data.getIntValue("type");
                            int align = data.getIntValue("align");
                            textParam.putInt("align", align);
                            textParam.putInt("lineHeight", data.getIntValue("lineHeight"));
                            LogHelper.e("printType==" + printType);
                            // Type 0: text item, split further by align into a two-column line
                            // (3), a three-column line (4), or one string with align passed
                            // through.
                            if (printType == 0) {
                                // "fontTextSize" takes priority: when present it is stored under
                                // the "fontSize" key and the shared font variable stays untouched;
                                // otherwise "fontSize" updates the shared font and is stored under
                                // "font".
                                Object fontSizeObj = data.get("fontTextSize");
                                LogHelper.e("fontSizeObj=" + fontSizeObj);
                                if (fontSizeObj == null) {
                                    fontSizeObj = data.get("fontSize");
                                    if (fontSizeObj != null) {
                                        // Direct Integer cast: a JSON value such as 2.5 or "2" is
                                        // not an Integer and throws, which aborts the whole job
                                        // through the outer catch.
                                        font = (Integer) fontSizeObj;
                                    }
                                    textParam.putInt("font", font);

                                } else {
                                    textParam.putInt("fontSize", (Integer) fontSizeObj);
                                }
                                textParam.putBoolean("fontBold", data.getBooleanValue("fontBold"));

                                // The font name is added only when non-empty, so the provider
                                // falls back to whatever it uses when the key is absent.
                                String fontName = data.getString("fontName");
                                if (!TextUtils.isEmpty(fontName)) {
                                    textParam.putString("fontName", fontName);
                                }
                                //左右对齐
                                if (align == 0x03) {
                                    // Null or empty column texts become "", so addTextLeft_Right
                                    // always receives two non-null strings.
                                    String leftText = data.getString("leftText");
                                    String rightText = data.getString("rightText");
                                    if (TextUtils.isEmpty(leftText)) {
                                        leftText = "";
                                    }
                                    if (TextUtils.isEmpty(rightText)) {
                                        rightText = "";
                                    }
                                    // Both column strings share one Bundle, so font, bold, line
                                    // height and align 3 apply to both sides.
                                    printerProvider.addTextLeft_Right(textParam, leftText, rightText);
                                } else if (align == 0x04) {
                                    // Align 4 reads three strings, each defaulted to "" when null
                                    // or empty, and queues them as one line through
                                    // addTextLeft_Center_Right.
                                    String leftText = data.getString("leftText");
                                    String centerText = data.getString("centerText");
                                    String rightText = data.getString("rightText");
                                    if (TextUtils.isEmpty(leftText)) {
                                        leftText = "";
                                    }
                                    if (TextUtils.isEmpty(centerText)) {
                                        centerText = "";
                                    }
                                    if (TextUtils.isEmpty(rightText)) {
                                        rightText = "";
                                    }
                                    printerProvider.addTextLeft_Center_Right(textParam, leftText, centerText, rightText);
                                } else {
                                    // Re-puts the same align already stored at the start of the
                                    // loop; any align other than 3 or 4 reaches the provider
                                    // unchanged.
                                    textParam.putInt("align", align);
                                    String text = data.getString("text");
                                    if (TextUtils.isEmpty(text)) {
                                        text = "";
                                    }
                                    printerProvider.addText(textParam, text);
                                }
                            } else if (printType == 1) {
                                // Type 1 barcode: the data is read from the "barcode" key and
                                // passed to addBarCode with the width and height set below.
                                String text = data.getString("barcode");
                                int width = data.getIntValue("width");
                                int height = data.getIntValue("height");
                                // Zero means missing here: e.g. {type:1,barcode:"123",height:80}
                                // prints at width 300 and height 80; an explicit 0 cannot be
                                // requested.
                                if (width == 0) {//宽度默认300
                                    width = 300;
                                }
                                textParam.putInt("width", width);
                                if (height == 0) {//高度默认100
                                    height = 100;
                                }
                                textParam.putInt("height", height);

                                if (TextUtils.isEmpty(text)) {
                                    text = "";
                                }
                                printerProvider.addBarCode(textParam,text);

                            } else if (printType == 2) {
                                // Type 2 QR code: reads the same "barcode" key as type 1 and
                                // passes it without the empty-string default used there.
                                String text = data.getString("barcode");
                                textParam.putInt("offset", data.getIntValue("offset"));
                                int height = data.getIntValue("height");
                                if (height == 0) {//高度默认100
                                    height = 100;
                                }
                                textParam.putInt("height", height);
                                // For QR codes only "offset" and "height" are supplied; a missing
                                // height becomes 100, as for barcodes.
                                printerProvider.addQrCode(textParam, text);
                            } else if (printType == 3) {
                                // Image errors are caught here, so a bad base64 string or
                                // unreadable path only logs and the job goes on with the next
                                // item.
                                try {
                                    String imgPath = data.getString("imageData");
                                    int imageType = data.getIntValue("imageType");
                                    // "imageData" holds base64 text when imageType is 0, or a file
                                    // path when it is 1; an empty value skips the item without
                                    // touching iconByte.
                                    if (!TextUtils.isEmpty(imgPath)){

                                        if (imageType==0){//0->base64图片
                                            iconByte = PictureTool.base64ToBytes(imgPath);
                                        }else if (imageType==1){//图片路径
                                            iconByte = PictureTool.getImageBytesByPath(imgPath);
                                        }

                                        // The image is queued only when bytes are present, with
                                        // "offset" and "height" (default 100) set the same way as
                                        // for QR codes.
                                        if (iconByte!=null){
                                            LogHelper.e(TAG,"imageDataBytes:" + iconByte.length);
                                            textParam.putInt("offset", data.getIntValue("offset"));
                                            int height = data.getIntValue("height");
                                            if (height == 0) {//高度默认100
                                                height = 100;
                                            }
                                            textParam.putInt("height", height);
                                            printerProvider.addImage(textParam,iconByte);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    LogHelper.e(TAG,"addImage Exception" + e.getMessage());
                                }
                            }else if(printType==4){
                                int feedLineCount = data.getIntValue("feedLineCount");
                                if(feedLineCount==0){
                                    feedLineCount = 1;
                                }
                                printerProvider.feedLine(feedLineCount);
                            }
                        }
                         // startPrint() runs once after every item is queued; its result replaces
                         // the earlier status in iRet and drives the message sent back.
                         iRet = printerProvider.startPrint();
                        LogHelper.e(TAG, "Printer iRet:" + iRet);
                        // The provider is closed right after printing, so each later job has to
                        // run initPrint() again, as every job method here does.
                        printerProvider.close();

                        // The success answer uses "code":"00" and carries the print result only as
                        // text from getPrinterMsg, e.g. an out-of-paper result yields code "00"
                        // with retMsg "打印机缺纸".
                        if (callback != null) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("code", "00");
                            jsonObject.put("retMsg",getPrinterMsg(iRet));
                            callback.invoke(jsonObject); // 只能invoke一次，再次调用invoke，将抛异常
                        }
                    }else{
                        // Status failure answers with "retCode" holding the numeric status as a
                        // string, with no "code" key.
                        if (callback != null) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("retCode", iRet+ "");
                            jsonObject.put("retMsg",getPrinterMsg(iRet));
                            callback.invoke(jsonObject); // 只能invoke一次，再次调用invoke，将抛异常
                        }
                    }
                }else{
                    if (callback != null) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("code", "00");
                        jsonObject.put("retMsg","printData字段为空");
                        callback.invoke(jsonObject); // 只能invoke一次，再次调用invoke，将抛异常
                    }

                }
            }else{
                if (callback != null) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("code", "00");
                    jsonObject.put("retMsg","打印数据为空");
                    callback.invoke(jsonObject); // 只能invoke一次，再次调用invoke，将抛异常
                }
            }
        } catch (Exception e) {
            // Reached for any failure in parsing or printing that the image block did not catch;
            // the provider is fetched again here because the local reference is out of scope.
            e.printStackTrace();
            LogHelper.e("startPrint Exception:" + e.getMessage());
            // Closes the shared provider so that a failed job does not leave it open; this runs
            // even if initPrint() was never reached.
            PrinterProviderImpl.getInstance(context).close();
            // Failure answer: "code":"-1" with a generic message; no status number is included.
            if (callback != null) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("code", "-1");
                jsonObject.put("retMsg","打印出错");
                callback.invoke(jsonObject); // 只能invoke一次，再次调用invoke，将抛异常
            }
        }
    }

    /**
     * 启动Bitmap打印方法
     * @param context
     * @param options
     * @param callback
     */
    @UniJSMethod(uiThread = false)
    public void startPrintPaintView(Context context, JSONObject options, final UniJSCallback callback) {
        // Same input checks, status check and callback shape as startPrint. Here only type 0 items
        // are used: they become PrintContentBean entries, PaintView draws them into one Bitmap
        // sized by the sum of their measured heights, and that Bitmap is printed as a single
        // image.
        LogHelper.e("startPrintPaintView");
        try {
            // The empty-input answers match startPrint: missing data gives "打印数据为空" and an empty
            // list gives "printData字段为空", both with code "00".
            if(options!=null && options.get("printData")!=null){
                List<JSONObject> printData = (List<JSONObject>) options.get("printData");
                if (printData!=null && printData.size()>0){
                    LogHelper.e(TAG,printData.size() + "?printData=="+printData.toString());
                    //初始化打印参数
                    PrinterProviderImpl printerProvider = PrinterProviderImpl.getInstance(context);
                    printerProvider.initPrint();
                    int iRet = printerProvider.getStatus();
                    LogHelper.e(TAG, "Printer Status:" + iRet);
                    // Nothing is measured or rendered unless the printer reports PRNSTS_OK;
                    // otherwise the status goes back as "retCode".
                    if (iRet == PRNSTS_OK) {
                        PaintView paintView = PaintView.getInstance(context);
                        // Running height of every bean, added as each bean is created, so the
                        // Bitmap height equals the sum of all measured rows.
                        int totalTextHeight = 0;
                        List<PrintContentBean> listData = new ArrayList<>();
                        // Items of any type other than 0 fall through without adding a bean, so
                        // barcodes, images and feeds in printData are ignored here.
                        for (JSONObject data:printData) {
                            int printType = data.getIntValue("type");
                            int align = data.getIntValue("align");
                            // Unlike startPrint, a missing fontSize gives 0 rather than a
                            // carried-over value, and "fontTextSize" and "fontName" are not read.
                            if (printType == 0) {
                                int fontSize = data.getIntValue("fontSize");
                                boolean fontBold = data.getBooleanValue("fontBold");
                                // Align 3 becomes two beans: the left text with align 3, then the
                                // right text with align 2, each measured separately and both added
                                // to the total height.
                                if(align==0x03){
                                    String leftText = data.getString("leftText");
                                    String rightText = data.getString("rightText");
                                    // leftText and rightText are stored as read, without the
                                    // empty-string default used in the single-text branch.
                                    PrintContentBean contentBean = new PrintContentBean();
                                    contentBean.setContent(leftText);
                                    contentBean.setBold(fontBold);
                                    contentBean.setFontSize(fontSize);
                                    contentBean.setAlign(0x03);
                                    listData.add(contentBean);
                                    totalTextHeight += paintView.getTextHeight(contentBean);
                                    // A new bean object is created for the second column so that
                                    // the first bean already in listData keeps its own content and
                                    // align.
                                    contentBean = new PrintContentBean();
                                    contentBean.setContent(rightText);
                                    contentBean.setBold(fontBold);
                                    contentBean.setFontSize(fontSize);
                                    contentBean.setAlign(0x02);
                                    listData.add(contentBean);
                                    totalTextHeight += paintView.getTextHeight(contentBean);
                                }else if(align==0x04){
                                    // Align 4 becomes three beans in order: left text with align
                                    // 3, center text with align 4, right text with align 2, each
                                    // measured and added to the total.
                                    String leftText = data.getString("leftText");
                                    String centerText = data.getString("centerText");
                                    String rightText = data.getString("rightText");
                                    PrintContentBean contentBean = new PrintContentBean();
                                    contentBean.setContent(leftText);
                                    contentBean.setFontSize(fontSize);
                                    contentBean.setAlign(0x03);
                                    contentBean.setBold(fontBold);
                                    listData.add(contentBean);
                                    totalTextHeight += paintView.getTextHeight(contentBean);
                                    contentBean = new PrintContentBean();
                                    contentBean.setContent(centerText);
                                    contentBean.setFontSize(fontSize);
                                    contentBean.setAlign(0x04);
                                    contentBean.setBold(fontBold);
                                    listData.add(contentBean);
                                    totalTextHeight += paintView.getTextHeight(contentBean);
                                    contentBean = new PrintContentBean();
                                    contentBean.setContent(rightText);
                                    contentBean.setFontSize(fontSize);
                                    contentBean.setAlign(0x02);
                                    contentBean.setBold(fontBold);
                                    listData.add(contentBean);
                                    totalTextHeight += paintView.getTextHeight(contentBean);
                                }else{
                                    // Any other align goes through unchanged on a single bean,
                                    // with null or empty text replaced by "".
                                    String text = data.getString("text");
                                    PrintContentBean contentBean = new PrintContentBean();
                                    contentBean.setBold(fontBold);
                                    contentBean.setFontSize(fontSize);
                                    contentBean.setAlign(align);
                                    if (TextUtils.isEmpty(text)){
                                        text = "";
                                    }
                                    contentBean.setContent(text);
                                    listData.add(contentBean);
                                    totalTextHeight += paintView.getTextHeight(contentBean);
                                }
                            }
                        }
                        // The provider renders all beans with the same PaintView instance used for
                        // measuring, so the heights summed above match the renderer's metrics.
                        Bitmap textBitmap = printerProvider.drawPrintBitmap(listData, paintView, totalTextHeight);

                        // The bitmap is added left-aligned.
                        printerProvider.addBitmap(textBitmap, 0);
                        // Prints the queued Bitmap and keeps the result for the callback; close()
                        // follows on every path that reaches this point.
                        iRet = printerProvider.startPrint();
                        LogHelper.e(TAG, "Printer iRet:" + iRet);
                        printerProvider.close();

                        // Recycled only after startPrint() and close(), because addBitmap got this
                        // same Bitmap object and a recycled Bitmap can no longer be read.
                        textBitmap.recycle();
                        // Unlike startPrint, the success answer here uses "retCode" with the
                        // numeric print result plus the mapped message.
                        if (callback != null) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("retCode", iRet + "");
                            jsonObject.put("retMsg", getPrinterMsg(iRet));
                            callback.invoke(jsonObject); // 只能invoke一次，再次调用invoke，将抛异常
                        }
                    }else{
                        if (callback != null) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("retCode", iRet+ "");
                            jsonObject.put("retMsg",getPrinterMsg(iRet));
                            callback.invoke(jsonObject); // 只能invoke一次，再次调用invoke，将抛异常
                        }
                    }
                }else{
                    if (callback != null) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("code", "00");
                        jsonObject.put("retMsg","printData字段为空");
                        callback.invoke(jsonObject); // 只能invoke一次，再次调用invoke，将抛异常
                    }
                }
            }else{
                if (callback != null) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("code", "00");
                    jsonObject.put("retMsg","打印数据为空");
                    callback.invoke(jsonObject); // 只能invoke一次，再次调用invoke，将抛异常
                }
            }
        } catch (Exception e) {
            // Failure path as in startPrint: the shared provider is closed and the callback gets
            // code "-1"; no stack trace is printed here.
            LogHelper.e("startPrint Exception:" + e.getMessage());
            PrinterProviderImpl.getInstance(context).close();
            if (callback != null) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("code", "-1");
                jsonObject.put("retMsg","打印出错");
                callback.invoke(jsonObject); // 只能invoke一次，再次调用invoke，将抛异常
            }
        }
    }

    /**
     * 设置打印机浓度值
     * @param context
     * @param gray
     */
    @UniJSMethod(uiThread = false)
    public void setPrinterGray(Context context, int gray) {
        // Opens the provider, applies the gray value and closes it again in one call, so it can
        // run between jobs; the value is passed without checks and no result is reported.
        LogHelper.e("setPrinterGray:" + gray);
        PrinterProviderImpl printerProvider = PrinterProviderImpl.getInstance(context);
        printerProvider.initPrint();
        printerProvider.setGray(gray);
        printerProvider.close();
    }

    /**
     * 启动Paintview打印方法
     * @param context
     * @param callback
     */

    @UniJSMethod(uiThread = false)
    public void startPrintPaintViewTest(Context context, final UniJSCallback callback) {
        // Fixed sample for the Bitmap path: eight hard-coded beans go through the same measure,
        // draw, print, close and recycle steps as startPrintPaintView. No JSON input is read, and
        // the catch path answers without closing the provider.
        LogHelper.e("startPrintPaintViewTest");
        try {

                    PrinterProviderImpl printerProvider = PrinterProviderImpl.getInstance(context);
                    printerProvider.initPrint();
                    int iRet = printerProvider.getStatus();
                    LogHelper.e(TAG, "Printer Status:" + iRet);
                    // The fixed content is built only after a PRNSTS_OK status; otherwise only the
                    // status is reported.
                    if (iRet == PRNSTS_OK) {
                        PaintView paintView = PaintView.getInstance(context);

                        int totalTextHeight = 0;
                        List<PrintContentBean> listData = new ArrayList<>();

                        // Each bean is a new object with its own text, size, align and bold, and
                        // its measured height is added to the total right after it is added to the
                        // list.
                        PrintContentBean contentBean = new PrintContentBean();
                        contentBean.setContent("CENTERCENTERCENTER");
                        contentBean.setFontSize(2);
                        contentBean.setAlign(0x01);
                        contentBean.setBold(false);
                        listData.add(contentBean);
                        totalTextHeight += paintView.getTextHeight(contentBean);

                        contentBean = new PrintContentBean();
                        contentBean.setContent("LEFTLEFTLEFTLEFT");
                        contentBean.setFontSize(1);
                        contentBean.setAlign(0x00);
                        contentBean.setBold(true);
                        listData.add(contentBean);
                        totalTextHeight += paintView.getTextHeight(contentBean);


                        contentBean = new PrintContentBean();
                        contentBean.setContent("RIGHTRIGHTRIGHT");
                        contentBean.setFontSize(1);
                        contentBean.setAlign(0x02);
                        contentBean.setBold(true);
                        listData.add(contentBean);
                        totalTextHeight += paintView.getTextHeight(contentBean);

                        contentBean = new PrintContentBean();
                        contentBean.setContent("LEFTLEFT");
                        contentBean.setFontSize(1);
                        contentBean.setAlign(0x03);
                        contentBean.setBold(false);
                        listData.add(contentBean);
                        totalTextHeight += paintView.getTextHeight(contentBean);

                        contentBean = new PrintContentBean();
                        contentBean.setContent("RIGHTRIGHT");
                        contentBean.setFontSize(1);
                        contentBean.setAlign(0x02);
                        contentBean.setBold(false);
                        listData.add(contentBean);
                        totalTextHeight += paintView.getTextHeight(contentBean);

                        contentBean = new PrintContentBean();
                        contentBean.setContent("LEFT");
                        contentBean.setFontSize(1);
                        contentBean.setAlign(0x04);
                        contentBean.setBold(false);
                        listData.add(contentBean);
                        totalTextHeight += paintView.getTextHeight(contentBean);

                        contentBean = new PrintContentBean();
                        contentBean.setContent("CENTER");
                        contentBean.setFontSize(1);
                        contentBean.setAlign(0x03);
                        contentBean.setBold(false);
                        listData.add(contentBean);
                        totalTextHeight += paintView.getTextHeight(contentBean);

                        contentBean = new PrintContentBean();
                        contentBean.setContent("RIGHT");
                        contentBean.setFontSize(1);
                        contentBean.setAlign(0x02);
                        contentBean.setBold(false);
                        listData.add(contentBean);
                        totalTextHeight += paintView.getTextHeight(contentBean);

                        // The total of the eight measured heights sets the Bitmap height, which
                        // then goes through addBitmap, print, close and recycle in the same order
                        // as startPrintPaintView.
                        Bitmap textBitmap = printerProvider.drawPrintBitmap(listData, paintView, totalTextHeight);

                        printerProvider.addBitmap(textBitmap, 0);
                        iRet = printerProvider.startPrint();
                        LogHelper.e(TAG, "Printer iRet:" + iRet);
                        printerProvider.close();

                        textBitmap.recycle();
                        if (callback != null) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("retCode", iRet + "");
                            jsonObject.put("retMsg", getPrinterMsg(iRet));
                            callback.invoke(jsonObject); // 只能invoke一次，再次调用invoke，将抛异常
                        }
                    }else{
                        if (callback != null) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("retCode", iRet+ "");
                            jsonObject.put("retMsg",getPrinterMsg(iRet));
                            callback.invoke(jsonObject); // 只能invoke一次，再次调用invoke，将抛异常
                        }
                    }
        } catch (Exception e) {
            // The exception answer matches the other job methods' "-1" shape.
            LogHelper.e("startPrint Exception:" + e.getMessage());
            if (callback != null) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("code", "-1");
                jsonObject.put("retMsg","打印出错");
                callback.invoke(jsonObject); // 只能invoke一次，再次调用invoke，将抛异常
            }
        }
    }

    /**
     * 启动打印方法
     * @param context
     * @param callback
     */
    @UniJSMethod(uiThread = false)
    public void startPrintTest(Context context,  final UniJSCallback callback) {
        // Fixed sample for the item-queue path: three aligned text lines, a barcode, a QR code and
        // a three-line feed go through the same init, status check, print, close and callback
        // steps as startPrint.
        LogHelper.e("startPrintTest");
        try {
            //初始化打印参数
            PrinterProviderImpl printerProvider = PrinterProviderImpl.getInstance(context);
            printerProvider.initPrint();
            int iRet = printerProvider.getStatus();
            LogHelper.e(TAG, "Printer Status:" + iRet);
            if (iRet == PRNSTS_OK) {
                // The font file is looked up under "fonts/consolas.ttf" in external storage and
                // passed by path to each text item.
                String SD_PATH = Environment.getExternalStorageDirectory() + "/";
                String FONT_PATH = SD_PATH + "fonts/";
                String fontPath = FONT_PATH + "consolas.ttf";

                // Each text line uses font 1 with align 0, 1 and 2 in turn; a fresh Bundle per
                // line means only the first line has the "lineHeight" key.
                Bundle textParam = new Bundle();
                textParam.putInt("font", 1);
                textParam.putInt("align", 0x00);
                textParam.putBoolean("fontBold", false);
                textParam.putString("fontName",fontPath);
                textParam.putInt("lineHeight", 10);
                printerProvider.addText(textParam, "LEFT(左对齐)");

                textParam = new Bundle();
                textParam.putInt("font", 1);
                textParam.putInt("align", 0x01);
                textParam.putBoolean("fontBold", true);
                textParam.putString("fontName",fontPath);
                printerProvider.addText(textParam, "CENTER(中间对齐)");


                textParam = new Bundle();
                textParam.putInt("font", 1);
                textParam.putInt("align", 0x02);
                textParam.putBoolean("fontBold", true);
                textParam.putString("fontName",fontPath);
                printerProvider.addText(textParam, "RIGHT(右对齐)");

                // Barcode and QR codes get explicit sizes, so the zero-means-default rules of
                // startPrint are not involved.
                Bundle barCodeParam = new Bundle();
                barCodeParam.putInt("align", 0x01);
                barCodeParam.putInt("width", 300);
                barCodeParam.putInt("height", 100);
                printerProvider.addBarCode(barCodeParam,"70050020020");


                Bundle qrParams = new Bundle();
                qrParams.putInt("offset",20);
                qrParams.putInt("height",300);

                printerProvider.addQrCode(qrParams,"222222222222222222222");

                // Three blank lines are queued after the QR code, before startPrint() prints
                // everything in order.
                printerProvider.feedLine(3);
                iRet = printerProvider.startPrint();
                LogHelper.e(TAG, "Printer iRet:" + iRet);
                printerProvider.close();
                if (callback != null) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("retCode", iRet+ "");
                    jsonObject.put("retMsg",getPrinterMsg(iRet));
                    callback.invoke(jsonObject); // 只能invoke一次，再次调用invoke，将抛异常
                }
            }else{
                if (callback != null) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("retCode", iRet+ "");
                    jsonObject.put("retMsg",getPrinterMsg(iRet));
                    callback.invoke(jsonObject); // 只能invoke一次，再次调用invoke，将抛异常
                }
            }

        } catch (Exception e) {
            // As in the Bitmap sample, the catch answers with "-1" and does not close the
            // provider.
            e.printStackTrace();
            LogHelper.e("startPrint Exception:" + e.getMessage());
            if (callback != null) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("code", "-1");
                jsonObject.put("retMsg","打印出错");
                callback.invoke(jsonObject); // 只能invoke一次，再次调用invoke，将抛异常
            }
        }
    }


    /**
     * Looks up a drawable resource and returns its Bitmap; the cast throws ClassCastException when
     * the resource is not a BitmapDrawable.
     */
    private Bitmap getLogoBitmap(Context context, int resId) {
        BitmapDrawable bmpDraw = (BitmapDrawable) context.getResources().getDrawable(resId);
        return bmpDraw.getBitmap();
    }

    /**
     * Encodes a Bitmap as JPEG at quality 100 into memory and returns the bytes, or null if
     * encoding throws; JPEG has no alpha channel, so transparent pixels lose their transparency.
     */
    private byte[] getBitmapBytes(Bitmap bitmap) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            return out.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * 映射打印状态信息
     * @param iRet
     * @return
     */
    private String getPrinterMsg(int iRet){
        // Maps a provider result code to the Chinese message sent back to JavaScript; only the
        // five PrinterProviderImpl constants have their own text.
        String msg = "";
        switch (iRet){
            case PrinterProviderImpl.ERROR_NONE:
                msg = "打印成功";
                break;
            case PrinterProviderImpl.ERROR_PAPERENDED:
                msg = "打印机缺纸";
                break;
            case PrinterProviderImpl.ERROR_OVERHEAT:
                msg = "打印机过热";
                break;
            case PrinterProviderImpl.ERROR_LOWVOL:
                msg = "电量过低";
                break;
            case PrinterProviderImpl.ERROR_BUSY:
                msg = "打印机忙";
                break;
            // Any other code, including INIT_NO and the driver error constants declared above,
            // gets the generic "打印出错" message.
            default:
                msg = "打印出错";
                break;
        }
        return msg;
    }

}
