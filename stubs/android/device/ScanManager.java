// Stand-in for the terminal's platform SDK: the barcode scanner. Its state is the device's, so it
// is static. While property 3075 (preview) is not 0, a worker delivers preview frames to the status
// listeners: event 10, format 128, one byte a pixel, a 320 x 240 test pattern of four quadrants
// (dark at top left, growing lighter to bottom right). -Dscanner.previewRotate sets the rotation
// it reports (0 by default).
package android.device;

import android.device.scanner.configuration.Triggering;
import android.os.Bundle;

import com.obrovik.scanner.StatusListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ScanManager {
    public static final int PROPERTY_PREVIEW = 3075;
    public static final int PREVIEW_WIDTH = 320;
    public static final int PREVIEW_HEIGHT = 240;

    private static Triggering sTriggerMode = Triggering.HOST;
    private static int sOutputMode;
    private static boolean sDecoding;
    private static final Map<Integer, Integer> sInts = new HashMap<>();
    private static final Map<Integer, String> sStrings = new HashMap<>();
    private static final List<StatusListener> sListeners = new CopyOnWriteArrayList<>();
    private static Thread sPreview;

    public void setTriggerMode(Triggering mode) {
        sTriggerMode = mode;
    }

    public Triggering getTriggerMode() {
        return sTriggerMode;
    }

    public boolean switchOutputMode(int mode) {
        sOutputMode = mode;
        return true;
    }

    public int getOutputMode() {
        return sOutputMode;
    }

    public boolean startDecode() {
        sDecoding = true;
        return true;
    }

    public boolean stopDecode() {
        sDecoding = false;
        return true;
    }

    public boolean getScannerState() {
        return sDecoding;
    }

    public int setParameterInts(int[] ids, int[] values) {
        if (ids == null || values == null || ids.length != values.length) {
            return -1;
        }
        synchronized (sInts) {
            for (int i = 0; i < ids.length; i++) {
                sInts.put(ids[i], values[i]);
            }
        }
        return 0;
    }

    /** A parameter that was never set reads 0. */
    public int[] getParameterInts(int[] ids) {
        int[] values = new int[ids.length];
        synchronized (sInts) {
            for (int i = 0; i < ids.length; i++) {
                values[i] = sInts.getOrDefault(ids[i], 0);
            }
        }
        return values;
    }

    public boolean setParameterString(int[] ids, String[] values) {
        if (ids == null || values == null || ids.length != values.length) {
            return false;
        }
        synchronized (sStrings) {
            for (int i = 0; i < ids.length; i++) {
                sStrings.put(ids[i], values[i]);
            }
        }
        return true;
    }

    /** A parameter that was never set reads "". */
    public String[] getParameterString(int[] ids) {
        String[] values = new String[ids.length];
        synchronized (sStrings) {
            for (int i = 0; i < ids.length; i++) {
                values[i] = sStrings.getOrDefault(ids[i], "");
            }
        }
        return values;
    }

    public void addStatusActionListener(StatusListener listener) {
        if (!sListeners.contains(listener)) {
            sListeners.add(listener);
        }
    }

    public void removeStatusActionListener(StatusListener listener) {
        sListeners.remove(listener);
    }

    public int setPropertyInts(int[] ids, int[] values) {
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == PROPERTY_PREVIEW) {
                setPreview(values[i] != 0);
            }
        }
        return 0;
    }

    private static synchronized void setPreview(boolean on) {
        if (on && sPreview == null) {
            sPreview = new Thread(ScanManager::deliverFrames, "scanner preview");
            sPreview.start();
        } else if (!on && sPreview != null) {
            sPreview.interrupt();
            sPreview = null;
        }
    }

    private static void deliverFrames() {
        byte[] frame = new byte[PREVIEW_WIDTH * PREVIEW_HEIGHT];
        for (int y = 0; y < PREVIEW_HEIGHT; y++) {
            for (int x = 0; x < PREVIEW_WIDTH; x++) {
                int quadrant = (x < PREVIEW_WIDTH / 2 ? 0 : 1) + (y < PREVIEW_HEIGHT / 2 ? 0 : 2);
                frame[y * PREVIEW_WIDTH + x] = (byte) (0x20 + quadrant * 0x40);
            }
        }
        while (!Thread.currentThread().isInterrupted()) {
            Bundle bundle = new Bundle();
            bundle.putInt("format", 128);
            bundle.putInt("width", PREVIEW_WIDTH);
            bundle.putInt("height", PREVIEW_HEIGHT);
            bundle.putInt("previewRotate", Integer.getInteger("scanner.previewRotate", 0));
            bundle.putByteArray("previewData", frame.clone());
            for (StatusListener listener : sListeners) {
                listener.onStatus(10, bundle);
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
