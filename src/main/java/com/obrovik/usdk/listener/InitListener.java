package com.obrovik.usdk.listener;

/**
 * Told, once the RFID module is powered and connected, whether the reader is ready.
 */
public interface InitListener {
    void onInit(boolean isReady);
}
