// Stand-in for the terminal's platform SDK: the contact IC card reader, with a card inserted. An
// APDU is answered with its own bytes as data and 90 00 as the status word.
package android.device;

public class IccManager {
    /** The inserted card's ATR: direct convention, T=1 offered in TD1, then the check byte. */
    static final byte[] ATR = {0x3B, (byte) 0x80, 0x01, (byte) 0x81};

    private static boolean sOpen;
    private static boolean sActive;

    public int open(byte slot, byte voltage, byte phase) {
        sOpen = true;
        return 0;
    }

    /** 0 when a card is in the reader (it always is here), -1 when the reader is not open. */
    public int detect() {
        return sOpen ? 0 : -1;
    }

    /** Copies the ATR into atr and returns its length. */
    public int activate(byte[] atr) {
        if (!sOpen) {
            return -1;
        }
        System.arraycopy(ATR, 0, atr, 0, ATR.length);
        sActive = true;
        return ATR.length;
    }

    public int apduTransmit(byte[] apdu, int apduLength, byte[] response, byte[] sw) {
        if (!sActive) {
            return -1;
        }
        return PiccManager.echo(apdu, apduLength, response, sw);
    }

    public int deactivate() {
        sActive = false;
        return 0;
    }

    public int close() {
        sOpen = false;
        sActive = false;
        return 0;
    }

    /** The protocol that the ATR offers first (the low nibble of TD1), or 0 (T=0) without TD1. */
    public int request_Type(byte[] atr) {
        if (atr == null || atr.length < 2) {
            return -1;
        }
        int t0 = atr[1] & 0xFF;
        if ((t0 & 0x80) == 0) {
            return 0;
        }
        int td1 = 2 + Integer.bitCount(t0 & 0x70);
        return td1 < atr.length ? atr[td1] & 0x0F : -1;
    }
}
