// Does the uni-app host's part, and no more, under Robolectric: reads the plug-in manifest
// (package.json), creates each registered module and hands it the application's context, then runs
// the calls of the JSON file that -Dcalls names, [{"module": NAME, "method": NAME, "args": [...]}],
// the way a page's script calls them. It prints each return value and each callback's data.
// Run: mvn -q test -Dtest=UniAppHost -Dcalls=example/<file>.json

import android.content.Context;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;

import io.dcloud.feature.uniapp.AbsSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UniAppHost {
    /** How long each call's callbacks from threads and handlers may take to arrive. */
    private static final long SETTLE_MS = 500;

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Map<String, UniModule> modules = new HashMap<>();
        // The plug-in list sits under _dp_nativeplugin.android.plugins in package.json, read from
        // the working directory; each entry gives the module's class and the name that calls use.
        JSONArray plugins = JSON.parseObject(read("package.json"))
                .getJSONObject("_dp_nativeplugin").getJSONObject("android").getJSONArray("plugins");
        for (int i = 0; i < plugins.size(); i++) {
            JSONObject plugin = plugins.getJSONObject(i);
            // Needs an accessible no-argument constructor; a missing class or constructor ends the
            // whole run.
            UniModule module = (UniModule) Class.forName(plugin.getString("class")).getDeclaredConstructor().newInstance();
            // Each module gets its own AbsSDKInstance over the one application context, and
            // Context parameters are later taken from it.
            module.mUniSDKInstance = new AbsSDKInstance(context);
            modules.put(plugin.getString("name"), module);
        }
        // -Dcalls must be set, or Paths.get fails on a null path.
        JSONArray calls = JSON.parseArray(read(System.getProperty("calls")));
        for (int i = 0; i < calls.size(); i++) {
            JSONObject call = calls.getJSONObject(i);
            String name = call.getString("module") + "." + call.getString("method");
            UniModule module = modules.get(call.getString("module"));
            // An unknown module skips the lookup, and either miss prints an error and moves on to
            // the next call.
            Method method = module == null ? null : find(module, call.getString("method"));
            if (method == null) {
                System.out.println(name + " error: no such module or method");
                continue;
            }
            Iterator<Object> args = (call.containsKey("args") ? call.getJSONArray("args") : new JSONArray()).iterator();
            Class<?>[] types = method.getParameterTypes();
            Object[] values = new Object[types.length];
            // Context and UniJSCallback parameters are filled by the host and use up no JSON
            // argument; every other parameter takes the next argument in order, or null once they
            // run out. For example, a (String, UniJSCallback) method with args ["a.apk"] gets
            // "a.apk" and a printing callback.
            for (int p = 0; p < types.length; p++) {
                if (types[p] == Context.class) {
                    values[p] = module.mUniSDKInstance.getContext();
                } else if (types[p] == UniJSCallback.class) {
                    values[p] = callback(name);
                } else {
                    values[p] = TypeUtils.cast(args.hasNext() ? args.next() : null, types[p], ParserConfig.getGlobalInstance());
                }
            }
            // Only exceptions thrown inside the module's method are caught and printed; a failed
            // invoke, such as one with arguments of the wrong type, ends the run.
            try {
                Object result = method.invoke(module, values);
                // A method returning 0 prints "returned 0"; a void one prints "done".
                System.out.println(name + (method.getReturnType() == void.class ? " done" : " returned " + JSON.toJSONString(result)));
            } catch (InvocationTargetException e) {
                System.out.println(name + " error: " + e.getCause());
            }
            // Waits after every call, so callbacks from its threads and handlers print before the
            // next call's lines.
            settle();
        }
    }

    private static Method find(UniModule module, String methodName) {
        for (Method method : module.getClass().getMethods()) {
            // Only public methods marked @UniJSMethod can be called; with overloads the first one
            // getMethods gives wins, and that order is not defined.
            if (method.getName().equals(methodName) && method.isAnnotationPresent(UniJSMethod.class)) {
                return method;
            }
        }
        return null;
    }

    /**
     * A fresh callback for each call, labelled with module.method; keep-alive data prints the same
     * way, so repeated data from one call all shows.
     */
    private static UniJSCallback callback(String name) {
        return new UniJSCallback() {
            @Override
            public void invoke(Object data) {
                System.out.println(name + " callback " + JSON.toJSONString(data));
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                invoke(data);
            }
        };
    }

    private static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + SETTLE_MS;
        // Robolectric runs messages posted to the main looper only when the test idles it, so this
        // pumps it every 20 ms until SETTLE_MS has passed.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One more pass runs what was posted during the last sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String read(String path) throws Exception {
        return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
    }
}
