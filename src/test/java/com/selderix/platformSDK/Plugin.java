/*
 * Builds a module the way the host would: module() reads package.json from the working directory
 * and finds the entry under _dp_nativeplugin.android.plugins whose name equals the requested
 * class's simple name. It then instantiates the class that entry names and attaches an SDK
 * instance over the Robolectric application. Callback queues every result it is handed. Its next()
 * alternates between idling the main looper and short polls, so results posted to the main thread
 * and results from background threads both reach the test. Tests therefore work only when run from
 * the folder holding package.json, and only for modules listed there under their simple class
 * names.
 */
package com.selderix.platformSDK;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.AbsSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Creates modules from the plug-in manifest as the uni-app host does, and collects callbacks. */
final class Plugin {

    static <T extends UniModule> T module(Class<T> type) throws Exception {
        // Missing keys along this path make getJSONObject return null, which fails with a
        // NullPointerException rather than the AssertionError below.
        JSONArray plugins = JSON.parseObject(new String(Files.readAllBytes(Paths.get("package.json")), StandardCharsets.UTF_8))
                .getJSONObject("_dp_nativeplugin").getJSONObject("android").getJSONArray("plugins");
        for (int i = 0; i < plugins.size(); i++) {
            if (plugins.getJSONObject(i).getString("name").equals(type.getSimpleName())) {
                // The class is taken from the manifest's "class" field, not from type. A manifest
                // pointing elsewhere fails the cast, and the class needs a no-argument
                // constructor.
                T module = type.cast(Class.forName(plugins.getJSONObject(i).getString("class")).getDeclaredConstructor().newInstance());
                // Module code that reaches for its context goes through this instance, so it must
                // be set before the module is returned.
                module.mUniSDKInstance = new AbsSDKInstance(RuntimeEnvironment.getApplication());
                return module;
            }
        }
        throw new AssertionError(type.getSimpleName() + " is not registered");
    }

    static final class Callback implements UniJSCallback {
        /**
         * Unbounded, and both invoke methods add to it alike, so tests can't tell a one-shot
         * result from a kept-alive one.
         */
        private final BlockingQueue<Object> results = new LinkedBlockingQueue<>();

        @Override
        public void invoke(Object data) {
            results.add(data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            results.add(data);
        }

        /** The next result, letting the main looper run while it is awaited. */
        Object next() throws InterruptedException {
            // At most 250 rounds of 20 ms each, about five seconds, before the test fails.
            for (int i = 0; i < 250; i++) {
                // Robolectric runs tasks posted to the main looper only when the test idles it.
                // Without this step, a result posted there would never arrive.
                shadowOf(Looper.getMainLooper()).idle();
                Object result = results.poll(20, TimeUnit.MILLISECONDS);
                if (result != null) {
                    return result;
                }
            }
            // fail throws, so the return below only satisfies the compiler.
            fail("no callback");
            return null;
        }

        JSONObject json() throws InterruptedException {
            // Throws ClassCastException when the result is not a JSONObject, such as the scanner's
            // int arrays.
            return (JSONObject) next();
        }

        /** True when nothing arrives within the given time. */
        boolean quietFor(long ms) throws InterruptedException {
            // The looper keeps being idled for the whole span so late posts still surface. A
            // result that was already queued before the call also makes it return false.
            for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(20)) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            return results.isEmpty();
        }
    }
}
