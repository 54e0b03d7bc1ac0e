package com.selderix.platformSDK.service;

import android.device.MagManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.nio.charset.StandardCharsets;

/**
 * Waits on a worker thread for swipes on the reader. Each swipe is posted to the handler as
 * message 3 with track1, track2 and track3 in its data, or as message 1 when a track can't be
 * read. It goes on waiting for the next swipe until stop().
 */
public class MagReadService {

    private static final int MSG_READ_FAIL = 1;
    private static final int MSG_READ_CARD = 3;
    private static final long POLL_MS = 100;

    private final MagManager mMagManager;
    private final Handler mHandler;
    private Thread mThread;

    public MagReadService(MagManager magManager, Handler handler) {
        mMagManager = magManager;
        mHandler = handler;
    }

    /**
     * Opens the reader and starts waiting; a service that is already waiting goes on as it is.
     */
    public synchronized void start() {
        if (mThread != null) {
            return;
        }
        mMagManager.open();
        mThread = new Thread(this::readSwipes, "mag read");
        mThread.start();
    }

    public synchronized void stop() {
        if (mThread != null) {
            mThread.interrupt();
            mThread = null;
        }
    }

    private void readSwipes() {
        while (!Thread.currentThread().isInterrupted()) {
            if (mMagManager.checkCard() != 0) {
                try {
                    Thread.sleep(POLL_MS);
                } catch (InterruptedException e) {
                    return;
                }
                continue;
            }
            Bundle tracks = new Bundle();
            int what = MSG_READ_CARD;
            for (int track = 1; track <= 3; track++) {
                byte[] data = new byte[256];
                int length = mMagManager.getTrackData(track, data);
                if (length < 0) {
                    what = MSG_READ_FAIL;
                    break;
                }
                tracks.putString("track" + track, new String(data, 0, length, StandardCharsets.US_ASCII));
            }
            Message msg = mHandler.obtainMessage(what);
            msg.setData(tracks);
            mHandler.sendMessage(msg);
        }
    }
}
