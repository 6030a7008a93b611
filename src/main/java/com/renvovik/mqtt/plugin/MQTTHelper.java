/*
 * Wraps one Paho asynchronous MQTT client. The constructor fixes the connect options, connect
 * creates the client and attaches the caller's MqttCallback, and the remaining methods act on that
 * client. Results of connecting, reconnecting, subscribing, unsubscribing, disconnecting and
 * failed publishes go to the OnMqttConnectListener stored by connect, so connect has to run before
 * any of them. Arriving messages, finished deliveries and a dropped connection reach the
 * MqttCallback instead. reconnect reuses the same client and options, so it keeps the client id
 * and callback.
 */
package com.renvovik.mqtt.plugin;

import android.content.Context;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.nio.charset.StandardCharsets;

/**
 * One MQTT connection over Paho's asynchronous client. Results reach the module through
 * OnMqttConnectListener, and messages, delivery and a dropped connection through its MqttCallback.
 */
public class MQTTHelper {

    private final String sever; // mqtt服务器地址，如 tcp://host:port
    private final String clientId;
    private final MqttConnectOptions options = new MqttConnectOptions();
    /**
     * Set on each client that connect creates, so it gets every arriving message, delivery
     * completion and lost connection of that client.
     */
    private final MqttCallback callback;

    /**
     * Null until connect runs; isConnected treats null as not connected.
     */
    private MqttAsyncClient client;
    /**
     * Stored by connect and used by every asynchronous result, including those of reconnect.
     */
    private OnMqttConnectListener listener;

    public MQTTHelper(Context context, String sever, String name, String password, String clientId, boolean cleanSession, int connectionTimeout, int keepAliveInterval, MqttCallback callback) {
        this.sever = sever;
        this.clientId = clientId;
        this.callback = callback;
        options.setUserName(name);
        // The password must not be null, since toCharArray is called on it; an empty string gives
        // an empty password.
        options.setPassword(password.toCharArray());
        options.setCleanSession(cleanSession);
        // Paho reads both values in seconds; zero means no connect timeout and no keep-alive pings
        // respectively.
        options.setConnectionTimeout(connectionTimeout);
        options.setKeepAliveInterval(keepAliveInterval);
        // 断线后由MqttConnectHelper自己重连
        options.setAutomaticReconnect(false);
    }

    public void connect(OnMqttConnectListener listener) throws MqttException {
        this.listener = listener;
        // Each call builds a fresh client with this clientId; MemoryPersistence keeps in-flight
        // QoS 1 and 2 state only in memory.
        client = new MqttAsyncClient(sever, clientId, new MemoryPersistence());
        // The callback is set before connecting so that messages the broker sends right after the
        // connect, such as those queued for a kept session, already have a receiver.
        client.setCallback(callback);
        connectClient();
    }

    private void connectClient() throws MqttException {
        client.connect(options, null, new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken asyncActionToken) {
                listener.onMqttConnected();
            }

            @Override
            public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                listener.onMqttError(exception.getMessage());
            }
        });
    }

    public void reconnect() {
        try {
            // Reuses the client from connect rather than creating one; Paho throws MqttException
            // if that client is already connected or connecting, and this is reported as a
            // connection error.
            connectClient();
        } catch (MqttException e) {
            listener.onMqttError(e.getMessage());
        }
    }

    public void connectionLost() {
        // Only logs, and only while LogUtil.DEBUG is on; any reconnect is left to the caller.
        LogUtil.v("MQTT 连接断开，clientId = " + clientId);
    }

    public boolean isConnected() {
        // False before the first connect, because client is still null.
        return client != null && client.isConnected();
    }

    // 发布成功由MqttCallback.deliveryComplete通知
    public void publish(String msg, String topic, int qos) {
        try {
            // The message goes out as UTF-8 bytes, never retained and with no user context.
            client.publish(topic, msg.getBytes(StandardCharsets.UTF_8), qos, false, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    listener.onPublishError(exception.getMessage());
                }
            });
        } catch (Exception e) {
            // Any Exception is caught, not only MqttException, so Paho's IllegalArgumentException
            // for a publish topic with wildcards such as test/# also reaches onPublishError.
            listener.onPublishError(e.getMessage());
        }
    }

    public void subscribe(final String topic, int qos) {
        try {
            client.subscribe(topic, qos, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    // The topic comes from the call, not the token, so the listener learns which
                    // subscription succeeded; failures pass on only the message.
                    listener.onSubscribeSuccess(topic);
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    listener.onSubscribeError(exception.getMessage());
                }
            });
        } catch (Exception e) {
            // Also catches Paho's IllegalArgumentException for an invalid filter such as test/#/x.
            listener.onSubscribeError(e.getMessage());
        }
    }

    public void unsubscribe(final String topic) {
        try {
            client.unsubscribe(topic, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    listener.onUnsubscribeSuccess(topic);
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    listener.onUnsubscribeError(exception.getMessage());
                }
            });
        } catch (Exception e) {
            listener.onUnsubscribeError(e.getMessage());
        }
    }

    public void disconnect() {
        try {
            // Only success reaches the listener; a failed disconnect is just logged, and the
            // client is kept, so isConnected still reflects its real state.
            client.disconnect(null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    listener.onMqttDisconnected();
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    LogUtil.v("MQTT 断开连接失败：" + exception.getMessage());
                }
            });
        } catch (Exception e) {
            LogUtil.v("MQTT 断开连接失败：" + e.getMessage());
        }
    }

    public interface OnMqttConnectListener {

        void onMqttConnected();

        void onMqttDisconnected();

        void onMqttError(String msg);

        void onPublishError(String msg);

        void onSubscribeSuccess(String topic);

        void onSubscribeError(String msg);

        void onUnsubscribeSuccess(String topic);

        void onUnsubscribeError(String msg);
    }
}
