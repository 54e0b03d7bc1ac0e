package com.obrovik.uevent.observer;

/**
 * Gets the pogo module's state from UEventManager: 0, 1 or -1, as UEventManager describes them.
 */
public interface UEventListener {
    void listener(int state);
}
