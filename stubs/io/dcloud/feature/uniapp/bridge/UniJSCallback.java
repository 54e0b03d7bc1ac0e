// Stand-in for the uni-app runtime, which loads this plug-in: a script callback handed to a module.
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    /** Hands data to the script once; the callback is spent afterwards. */
    void invoke(Object data);

    /** Hands data to the script and keeps the callback for later calls. */
    void invokeAndKeepAlive(Object data);
}
