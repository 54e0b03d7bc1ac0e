// Calls the terminal's RFID and pogo module libraries and SignFiles the way an app does, under
// Robolectric, and prints each result. -Drfid.node names the reader's node (a file of this machine).
// Run: mvn -q test -Dtest=LibrariesExample -Drfid.node=/dev/null

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.obrovik.uevent.observer.UEventManager;
import com.obrovik.usdk.RFIDSDKManager;
import com.selderix.platformSDK.print.paint.SignFiles;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

/**
 * Robolectric gives Bitmap, Canvas and the Android log working versions on the plain JVM, so the
 * libraries run here as they would on a terminal.
 */
@RunWith(RobolectricTestRunner.class)
public class LibrariesExample {

    @Test
    public void run() {
        RFIDSDKManager rfid = RFIDSDKManager.getInstance();
        // Set before init; TerminalLibrariesTest does the same and then expects the 53R handle's
        // setting node to read 1.
        rfid.isSupport53R(true);
        // TerminalLibrariesTest expects this listener to have run once by the time init returns.
        rfid.init(isReady -> System.out.println("RFIDSDKManager.init listener: ready " + isReady));
        System.out.println("RFIDSDKManager.power(true) returned " + rfid.power(true));
        System.out.println("RFIDSDKManager.connect returned " + rfid.connect());
        System.out.println("RFIDSDKManager.disConnect returned " + rfid.disConnect());
        System.out.println("RFIDSDKManager.power(false) returned " + rfid.power(false));
        // RfidManager.connect reads rfid.node each time no port is open, so this later connect
        // looks for a node that isn't there.
        System.setProperty("rfid.node", "/dev/no-rfid-reader");
        System.out.println("RFIDSDKManager.connect with no reader node returned " + rfid.connect());
        rfid.enableScanHead(true);
        System.out.println("RFIDSDKManager.enableScanHead(true) done");

        new UEventManager().addModuleListener(state -> System.out.println("UEventManager listener: state " + state));

        // A white 240 by 80 signature with one 4-pixel line drawn in Paint's default black.
        Bitmap signature = Bitmap.createBitmap(240, 80, Bitmap.Config.ARGB_8888);
        signature.eraseColor(Color.WHITE);
        Paint pen = new Paint();
        pen.setStrokeWidth(4);
        new Canvas(signature).drawLine(20, 60, 220, 20, pen);
        System.out.println("SignFiles.createSignFile returned " + SignFiles.createSignFile(signature));
        System.out.println("SignFiles.createSignFile(\"sign.jpeg\") returned " + SignFiles.createSignFile("sign.jpeg", signature));
        System.out.println("SignFiles.createSignFile(\"../out.jpeg\") returned " + SignFiles.createSignFile("../out.jpeg", signature));
        // A folder named in DateUtil.getDateTime3's yyyyMMddHHmmss form for a time long past, so
        // the listings before and after deleteOldFilesBefore(30) show whether it is removed.
        new File(SignFiles.signPhotoPath, "20200101120000").mkdirs();
        System.out.println("sign folders: " + Arrays.toString(new File(SignFiles.signPhotoPath).list()));
        SignFiles.deleteOldFilesBefore(30);
        System.out.println("after deleteOldFilesBefore(30): " + Arrays.toString(new File(SignFiles.signPhotoPath).list()));
    }
}
