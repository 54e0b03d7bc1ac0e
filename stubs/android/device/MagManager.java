// Stand-in for the terminal's platform SDK: the magnetic stripe reader. A swipe is a card file,
// named by -Dmag.card, whose first three lines are tracks 1 to 3; each open() arms one swipe of it,
// and with no such setting no card is swiped. A card file that can't be read fails the read.
package android.device;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

public class MagManager {
    private static boolean sOpen;
    private static boolean sSwiped;
    private static List<String> sTracks;

    public int open() {
        sOpen = true;
        sSwiped = System.getProperty("mag.card") != null;
        return 0;
    }

    public int close() {
        sOpen = false;
        sSwiped = false;
        return 0;
    }

    /** 0 once for each swipe since the last check, -1 while no card has been swiped. */
    public synchronized int checkCard() {
        if (sOpen && sSwiped) {
            sSwiped = false;
            try {
                sTracks = Files.readAllLines(new File(System.getProperty("mag.card")).toPath(), StandardCharsets.UTF_8);
            } catch (IOException | RuntimeException e) {
                sTracks = null;
            }
            return 0;
        }
        return -1;
    }

    /** Copies track 1, 2 or 3 of the last swipe into data; its length, or -1 when it can't be read. */
    public synchronized int getTrackData(int track, byte[] data) {
        if (sTracks == null) {
            return -1;
        }
        byte[] bytes = (track <= sTracks.size() ? sTracks.get(track - 1).trim() : "").getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(bytes, 0, data, 0, bytes.length);
        return bytes.length;
    }
}
