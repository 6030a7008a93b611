/*
 * Drives the module through its JS methods against the broker at UniHost.SERVER and checks the
 * JSON payloads it sends. Events arrive as strings through invokeAndKeepAlive into a queue, and
 * await or drain pick them out by their code field; isConnected answers through invoke into a
 * separate list. As asserted here, 0 is connected, 1 published, 2 message arrived, 3 subscribed, 4
 * unsubscribed and -2 disconnected, while other negative codes are failures or refusals. Each test
 * gets a random client id and topic, and tearDown disconnects and turns debug logging off.
 */
package com.renvovik.mqtt.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.renvovik.mqtt.plugin.http.Plugin;

import io.dcloud.feature.uniapp.UniHost;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The module's jobs against the local broker, with the module loaded as the stand-in host loads it. */
@RunWith(RobolectricTestRunner.class)
public class MqttConnectHelperTest {

    /**
     * JUnit makes a new test instance per test, so every test gets its own module, queue and ids.
     */
    private final MqttConnectHelper module = UniHost.load();
    /**
     * A random id keeps kept sessions and queued messages of one test or run from reaching
     * another.
     */
    private final String clientId = "test-" + UUID.randomUUID();
    private final String topic = "test/" + clientId;
    private final BlockingQueue<String> payloads = new LinkedBlockingQueue<>();
    /**
     * A thread-safe list, since the module may answer from a thread other than the test's.
     */
    private final List<Object> invoked = new CopyOnWriteArrayList<>();
    private final UniJSCallback callback = new UniJSCallback() {
        @Override
        public void invoke(Object data) {
            invoked.add(data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            // Every kept-alive payload is expected to be a JSON string; await and drain parse it.
            payloads.add((String) data);
        }
    };

    @After
    public void tearDown() {
        // Runs even when a test never connected, and for a test that already disconnected.
        module.disconnect();
        // DEBUG is static, so without this an enabledDebug call would carry into later tests.
        LogUtil.DEBUG = false;
    }

    /** Waits for the payload with this code, passing over others. */
    private JSONObject await(int code) throws Exception {
        // One 10-second deadline covers all polls; each poll waits only for the time left, and
        // once it passes poll returns null and the loop ends.
        long end = System.currentTimeMillis() + 10000;
        for (String payload; (payload = payloads.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null; ) {
            JSONObject json = new JSONObject(payload);
            // Payloads with other codes are dropped, e.g. with 3 then 1 queued, await(1) discards
            // the 3 and returns the 1.
            if (json.getInt("code") == code) {
                return json;
            }
        }
        throw new AssertionError("no code " + code);
    }

    /** The codes that arrive within a second and a half. */
    private List<Integer> drain() throws Exception {
        List<Integer> codes = new ArrayList<>();
        // An empty result means no event arrived in the window, which tests use to prove something
        // did not happen.
        long end = System.currentTimeMillis() + 1500;
        for (String payload; (payload = payloads.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null; ) {
            codes.add(new JSONObject(payload).getInt("code"));
        }
        return codes;
    }

    private JSONObject connect() throws Exception {
        // Registered before connect so the code 0 payload reaches the queue.
        module.addCallback(callback);
        module.connect(UniHost.SERVER, UniHost.USER, UniHost.PASSWORD, clientId);
        return await(0);
    }

    /**
     * A blocking Paho client with the module's credentials; reusing the module's id makes the
     * broker drop the module's connection, as MQTT requires for a duplicate client id.
     */
    private static MqttClient otherClient(String id) throws Exception {
        MqttClient client = new MqttClient(UniHost.SERVER, id, new MemoryPersistence());
        MqttConnectOptions options = new MqttConnectOptions();
        options.setUserName(UniHost.USER);
        options.setPassword(UniHost.PASSWORD.toCharArray());
        client.connect(options);
        return client;
    }

    @Test
    public void addCallbackReceivesOnlyLaterEvents() throws Exception {
        // The empty server fails before any callback is registered, and nothing of it is queued
        // for later delivery.
        module.connect("", UniHost.USER, UniHost.PASSWORD, clientId);
        module.addCallback(callback);
        assertTrue(payloads.isEmpty());
        module.connect(UniHost.SERVER, UniHost.USER, "", clientId);
        // Code -9 echoes the rejected arguments under params, here the empty password.
        JSONObject params = await(-9).getJSONObject("params");
        assertEquals(UniHost.SERVER, params.getString("sever"));
        assertEquals("", params.getString("password"));
        assertTrue(payloads.isEmpty());
    }

    @Test
    public void enabledDebugGatesTheLog() throws Exception {
        connect();
        module.publishQos("quiet", topic, 1);
        await(1);
        assertTrue(ShadowLog.getLogsForTag("MqttPlugin").isEmpty());
        module.enabledDebug(true);
        module.publishQos("loud", topic, 1);
        await(1);
        assertFalse(ShadowLog.getLogsForTag("MqttPlugin").isEmpty());
    }

    @Test
    public void cleanSessionOffKeepsSubscriptionAndQueuedMessages() throws Exception {
        // With a kept session the broker holds the subscription and the QoS 1 message sent while
        // the module is away; the other client uses a different id so it does not take over that
        // session.
        module.setCleanSession(false);
        connect();
        module.subscribe(topic);
        await(3);
        module.disconnect();
        await(-2);
        MqttClient other = otherClient(clientId + "-other");
        other.publish(topic, "queued".getBytes(), 1, false);
        other.disconnect();
        module.connect(UniHost.SERVER, UniHost.USER, UniHost.PASSWORD, clientId);
        assertEquals("queued", await(2).getJSONObject("data").getString("message"));
    }

    @Test
    public void connectReportsServerOrRefusal() throws Exception {
        module.addCallback(callback);
        module.connect(UniHost.SERVER, UniHost.USER, "wrong-password", clientId);
        assertNotNull(await(-1).getString("msg"));
        assertEquals(UniHost.SERVER, connect().getString("server"));
    }

    @Test
    public void connectUseJsonReadsItsKeysAndIgnoresMalformedJson() throws Exception {
        module.addCallback(callback);
        // Malformed JSON yields no payload at all within the drain window.
        module.connectUseJson("{\"sever\":");
        assertEquals(List.of(), drain());
        module.connectUseJson(new JSONObject().put("sever", UniHost.SERVER).put("userName", UniHost.USER)
                .put("password", UniHost.PASSWORD).put("clientId", clientId).put("isCleanSession", false).toString());
        assertEquals(UniHost.SERVER, await(0).getString("server"));
    }

    @Test
    public void isConnectedFollowsConnectAndDisconnect() throws Exception {
        connect();
        module.isConnected(callback);
        module.disconnect();
        assertEquals(UniHost.SERVER, await(-2).getString("server"));
        module.isConnected(callback);
        // The first answer comes while connected and the second after code -2.
        assertEquals(List.of(true, false), invoked);
    }

    @Test
    public void publishReportsTopicAndMessageOrRefusedTopic() throws Exception {
        connect();
        // publish takes its QoS from setQos, here 1.
        module.setQos(1);
        module.publish("hello", topic);
        JSONObject data = await(1).getJSONObject("data");
        assertEquals(topic, data.getString("topic"));
        assertEquals("hello", data.getString("message"));
        module.publish("hello", "test/#");
        assertEquals("test/#", await(-7).getJSONObject("data").getString("topic"));
    }

    @Test
    public void subscribedTopicDeliversMessages() throws Exception {
        connect();
        module.subscribe(topic);
        assertEquals(topic, await(3).getJSONObject("data").getString("topic"));
        module.publishQos("ping", topic, 2);
        JSONObject data = await(2).getJSONObject("data");
        assertEquals(topic, data.getString("topic"));
        assertEquals("ping", data.getString("message"));
    }

    @Test
    public void subscribeQosRefusesInvalidFilter() throws Exception {
        connect();
        module.subscribeQos("test/#/x", 0);
        assertEquals("test/#/x", await(-8).getJSONObject("data").getString("topic"));
    }

    @Test
    public void unsubscribeStopsMessages() throws Exception {
        connect();
        module.subscribe(topic);
        await(3);
        module.unsubscribe(topic);
        await(4);
        module.publishQos("gone", topic, 1);
        // Only the publish confirmation arrives, with no code 2 for the message.
        assertEquals(List.of(1), drain());
    }

    @Test
    public void callsBeforeConnectAreRefused() throws Exception {
        module.addCallback(callback);
        module.publish("m", topic);
        module.subscribe(topic);
        module.unsubscribe(topic);
        // One refusal per call, in call order: -6 publish, -5 subscribe, -10 unsubscribe.
        assertEquals(List.of(-6, -5, -10), drain());
    }

    @Test
    public void takenClientIdReconnectsByItself() throws Exception {
        connect();
        otherClient(clientId);
        // Code -3 marks the lost connection, and code 0 then arrives without any further call.
        await(-3);
        await(0);
    }

    @Test
    public void withoutAutoReconnectOnlyReconnectMqttConnects() throws Exception {
        module.setAutoReconnect(false);
        connect();
        otherClient(clientId);
        await(-4);
        assertEquals(List.of(), drain());
        module.reconnectMqtt();
        await(0);
        module.disconnect();
        await(-2);
        // After an explicit disconnect, reconnectMqtt produces no event.
        module.reconnectMqtt();
        assertEquals(List.of(), drain());
    }

    @Test
    public void httpResponseConnectsUnlessRefused() throws Exception {
        connect();
        module.disconnect();
        await(-2);
        Plugin plugin = new Plugin();
        plugin.setCode(1);
        plugin.setIs_enabled(1);
        // A reply with code 1 is not valid, yet the module still connects, using the parameters of
        // the earlier connect.
        module.onHttpResponse(plugin);
        await(0);
        module.disconnect();
        await(-2);
        plugin.setCode(0);
        plugin.setIs_enabled(0);
        module.onHttpResponse(plugin);
        await(0);
        module.disconnect();
        await(-2);
        // Only a valid reply (code 0) with is_enabled 1 blocks: a toast is shown and no event
        // follows.
        plugin.setIs_enabled(1);
        module.onHttpResponse(plugin);
        assertEquals("插件内部发生错误", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(), drain());
    }
}
