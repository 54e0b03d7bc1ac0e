// Stand-in for the terminal's platform SDK: the contactless reader, with a card in the field. The
// card answers an APDU with its own bytes as data and 90 00 as the status word, and is also an M1
// card of 64 blocks of 16 bytes kept in memory: key A of each sector is the first 6 bytes of its
// trailer (the sector's last block), FF FF FF FF FF FF to begin with, and reads and writes need the
// block's sector to be authenticated.
package android.device;

import java.util.Arrays;

public class PiccManager {
    static final byte[] UID = {0x04, (byte) 0xA2, 0x3C, 0x19};
    static final byte[] ATS = {0x05, 0x78, (byte) 0x80, 0x70, 0x02};
    static final int BLOCKS = 64;
    static final int BLOCK_SIZE = 16;

    private static final byte[][] sBlocks = new byte[BLOCKS][BLOCK_SIZE];
    private static boolean sOpen;
    private static int sAuthenticatedSector = -1;

    static {
        for (int block = 3; block < BLOCKS; block += 4) {
            Arrays.fill(sBlocks[block], (byte) 0xFF);
            System.arraycopy(new byte[]{(byte) 0xFF, 0x07, (byte) 0x80, 0x69}, 0, sBlocks[block], 6, 4);
        }
    }

    public int open() {
        sOpen = true;
        return 0;
    }

    public int close() {
        sOpen = false;
        sAuthenticatedSector = -1;
        return 0;
    }

    /** Fills ATQA and returns its length, or -1 when the reader is not open. */
    public int request(byte[] atqa, byte[] rats) {
        if (!sOpen) {
            return -1;
        }
        atqa[0] = 0x04;
        atqa[1] = 0x00;
        return 2;
    }

    /** Copies the UID, sets SAK and returns the UID's length. */
    public int antisel(byte[] uid, byte[] sak) {
        if (!sOpen) {
            return -1;
        }
        System.arraycopy(UID, 0, uid, 0, UID.length);
        sak[0] = 0x08;
        return UID.length;
    }

    /** Copies the ATS into out and returns its length. */
    public int activateEx(byte[] out) {
        if (!sOpen) {
            return -1;
        }
        System.arraycopy(ATS, 0, out, 0, ATS.length);
        return ATS.length;
    }

    public int apduTransmit(byte[] apdu, int apduLength, byte[] response, byte[] sw) {
        return sOpen ? echo(apdu, apduLength, response, sw) : -1;
    }

    static int echo(byte[] apdu, int apduLength, byte[] response, byte[] sw) {
        System.arraycopy(apdu, 0, response, 0, apduLength);
        sw[0] = (byte) 0x90;
        sw[1] = 0x00;
        return apduLength;
    }

    /** 0 when key matches key A of the block's sector, which is then authenticated; -1 otherwise. */
    public synchronized int m1_keyAuth(int keyType, int blockNo, int keyLength, byte[] key, int uidLength, byte[] uid) {
        sAuthenticatedSector = -1;
        if (!sOpen || blockNo < 0 || blockNo >= BLOCKS || keyLength != 6) {
            return -1;
        }
        byte[] keyA = Arrays.copyOf(sBlocks[blockNo / 4 * 4 + 3], 6);
        if (!Arrays.equals(keyA, Arrays.copyOf(key, 6))) {
            return -1;
        }
        sAuthenticatedSector = blockNo / 4;
        return 0;
    }

    public synchronized int m1_readBlock(int blockNo, byte[] out) {
        if (!authenticated(blockNo)) {
            return -1;
        }
        System.arraycopy(sBlocks[blockNo], 0, out, 0, BLOCK_SIZE);
        return 0;
    }

    public synchronized int m1_writeBlock(int blockNo, int length, byte[] data) {
        if (!authenticated(blockNo) || length != BLOCK_SIZE) {
            return -1;
        }
        System.arraycopy(data, 0, sBlocks[blockNo], 0, BLOCK_SIZE);
        return 0;
    }

    private static boolean authenticated(int blockNo) {
        return sOpen && blockNo >= 0 && blockNo < BLOCKS && blockNo / 4 == sAuthenticatedSector;
    }
}
