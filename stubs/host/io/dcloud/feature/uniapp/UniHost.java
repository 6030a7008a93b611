// Stand-in for the uni-app runtime, the host that loads this plug-in, which no registry serves.
// Run under Robolectric, it does what the runtime does for the module: creates it, hands it an SDK
// instance with the app's context, and calls its @UniJSMethod methods as JS would, one call per
// line of the calls file named by -Dcalls: mvn test -Dtest=UniHost -Dcalls=example.calls
package io.dcloud.feature.uniapp;

import com.renvovik.mqtt.plugin.MqttConnectHelper;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UniHost {

    /** The local broker that broker.sh starts; calls files name these as $SERVER, $USER, $PASSWORD. */
    public static final String SERVER = System.getProperty("mqtt.server", "tcp://127.0.0.1:18830");
    public static final String USER = System.getProperty("mqtt.user", "plugin");
    public static final String PASSWORD = System.getProperty("mqtt.password", "plugin-secret");

    /** Creates the module as the runtime does, with the running app's SDK instance. */
    public static MqttConnectHelper load() {
        MqttConnectHelper module = new MqttConnectHelper();
        module.mUniSDKInstance = new UniModule.Instance(RuntimeEnvironment.getApplication());
        return module;
    }

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        MqttConnectHelper module = load();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            String[] call = line.replace("$SERVER", SERVER).replace("$USER", USER).replace("$PASSWORD", PASSWORD).trim().split(" ", 2);
            String rest = call.length > 1 ? call[1] : "";
            Method method = find(call[0]);
            if (call[0].equals("sleep")) {
                Thread.sleep(Long.parseLong(rest));
            } else if (method == null) {
                System.out.println("unknown: " + line);
            } else {
                method.invoke(module, arguments(method.getParameterTypes(), rest));
            }
        }
    }

    private static Method find(String name) {
        for (Method method : MqttConnectHelper.class.getMethods()) {
            if (method.getName().equals(name) && method.isAnnotationPresent(UniJSMethod.class)) {
                return method;
            }
        }
        return null;
    }

    /** Parses the line's words by the parameter types; the last parameter takes the rest of the line. */
    private static Object[] arguments(Class<?>[] types, String rest) {
        int words = 0;
        for (Class<?> type : types) {
            if (type != UniJSCallback.class) words++;
        }
        String[] word = words == 0 ? new String[0] : rest.split(" ", words);
        Object[] args = new Object[types.length];
        for (int i = 0, w = 0; i < types.length; i++) {
            if (types[i] == UniJSCallback.class) {
                args[i] = new UniJSCallback() {
                    @Override
                    public void invoke(Object data) {
                        System.out.println(data);
                    }

                    @Override
                    public void invokeAndKeepAlive(Object data) {
                        System.out.println(data);
                    }
                };
                continue;
            }
            String value = w < word.length ? word[w++] : "";
            value = value.equals("\"\"") ? "" : value;
            args[i] = types[i] == int.class ? Integer.parseInt(value) : types[i] == boolean.class ? (Object) Boolean.parseBoolean(value) : value;
        }
        return args;
    }
}
