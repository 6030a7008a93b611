/*
 * Bridges a uni-app JavaScript page to an MQTT client. JavaScript calls the annotated methods, and
 * each result or broker event goes back as a JSON string with a numeric code and a msg, through
 * one kept-alive callback. A connect request is checked for empty fields first. A background task
 * then stores the settings and builds a fresh MQTTHelper, passing this module as both its
 * MqttCallback and its listener, so the helper's events land in the overrides below. The helper,
 * the last topic and the last published message are shared fields that publish, subscribe and the
 * callbacks read and overwrite. addCallback must come before connect for the connect result to
 * reach JavaScript.
 */
package com.renvovik.mqtt.plugin;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.renvovik.mqtt.plugin.http.OnHttpResponseListener;
import com.renvovik.mqtt.plugin.http.Plugin;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Methods marked uiThread = true run on the UI thread. Connect, publish and reconnect are handed
 * to ExecutorManager, while subscribe and unsubscribe call the helper directly on the calling
 * thread.
 */
public class MqttConnectHelper extends UniModule implements MqttCallback, MQTTHelper.OnMqttConnectListener, OnHttpResponseListener {

    /**
     * Taken from the SDK instance in initMQTT, so it stays null until a connect task has run;
     * onHttpResponse uses it to show a Toast.
     */
    private Context context;
    /**
     * Current client. It is null before the first connect and after disconnect(), which is how
     * isConnected() and reconnectMqtt() tell there is nothing to use.
     */
    private MQTTHelper mqttHelper;

    /**
     * Each of these values is sent as the code field of a JSON report; the negative ones mark
     * failures and the others mark successes or events.
     */
    private final int UNSUBSCRIBE_ERROR = -10; //取消订阅主题失败
    private final int CONNECT_ERROR_PARAMS = -9; //MT初始化失败，缺少某些参数
    private final int SUBSCRIBE_ERROR_INNER = -8; //订阅主题内部错误
    private final int PUBLISH_ERROR_INNER = -7; //发布消息内部错误
    private final int PUBLISH_ERROR_NOT_CONNECTED = -6; //publish时无MT连接或MT未连接
    private final int SUBSCRIBE_ERROR_NOT_CONNECTED = -5; //subscribe时无MT连接或MT未连接
    private final int CONNECT_LOST_NEED_MT = -4; //MT连接断开, 需要手动重连
    private final int CONNECT_LOST_NO_MT = -3; //MT连接断开, 无需手动重连; 开始自动重连
    private final int DISCONNECTED_BY_MT = -2; //手动断开MT连接
    private final int CONNECT_ERROR_INNER = -1; // MT连接失败; 内部错误
    private final int CONNECTED = 0; // MT连接成功
    private final int PUBLISH_COMPLETE = 1; // 消息发布成功/完成
    private final int MESSAGE_ARRIVED = 2; // 收到消息
    private final int SUBSCRIBE_SUCCESS = 3; // 订阅主题成功
    private final int UNSUBSCRIBE_SUCCESS = 4; // 取消订阅主题成功

    /**
     * Set by addCallback; while it is null, notifyCallback drops every report.
     */
    private UniJSCallback jsCallback;

    /**
     * Filled by initMQTT from the last connect call and reused whenever a new MQTTHelper is built;
     * connect and disconnect reports also echo it as server.
     */
    private String sever; // mqtt服务器地址
    private String name; // 连接用户名，用来连接mqtt
    private String password; // 密码
    private String clientId; // 连接id，用来连接mqtt
    /**
     * Overwritten by each publish, subscribe and unsubscribe call, so later callbacks report
     * whichever topic was set last.
     */
    private String topic; // 消息发布主题，根据用户设置
    private String publishMsg; // 消息内容，根据用户设置

    /**
     * Read in connectionLost to choose between code -3 with an automatic reconnect and code -4
     * with none. connectUseJson also resets it, defaulting to true.
     */
    private boolean autoReconnect = true; //是否在连接断开后自动重连，默认为true

    /**
     * These three are only read when a connection is built, so setter calls take effect on the
     * next connect, not on a live session.
     */
    private boolean isCleanSession = true; //是否清除掉之前遗留的消息
    private int connectionTimeout = 20; //连接超时时间，默认20s
    private int keepAliveInterval = 10; //心跳间隔时间，默认10s

    /**
     * Default QoS used by publish() only: publishQos passes its own value and subscribe always
     * uses 1.
     */
    private int qos = 2;

    // 添加回调监听
    @UniJSMethod(uiThread = true)
    public void addCallback(UniJSCallback callback) {
        jsCallback = callback;
    }

    @UniJSMethod(uiThread = true)
    public void enabledDebug(boolean enabled) {
        // Assigns a static flag on LogUtil, so it applies beyond this module instance.
        LogUtil.DEBUG = enabled;
    }

    // 是否自动重连，默认是
    @UniJSMethod(uiThread = true)
    public void setAutoReconnect(boolean autoReconnect) {
        this.autoReconnect = autoReconnect;
    }

    @UniJSMethod(uiThread = true)
    public void setCleanSession(boolean cleanSession) {
        this.isCleanSession = cleanSession;
    }

    @UniJSMethod(uiThread = true)
    public void setConnectionTimeout(int timeout) {
        this.connectionTimeout = timeout;
    }

    @UniJSMethod(uiThread = true)
    public void setKeepAliveInterval(int secends) {
        this.keepAliveInterval = secends;
    }

    @UniJSMethod(uiThread = true)
    public void connectUseJson(String json) {
        JSONObject obj = null;
        try {
            obj = new JSONObject(json);
            // autoReconnect is stored before the address and credentials are checked, so it
            // changes even when hasEmpty rejects the request. Missing keys become empty strings,
            // which hasEmpty then reports with code -9.
            autoReconnect = obj.optBoolean("autoReconnect", true);
            String sv = obj.optString("sever", "");
            String userName = obj.optString("userName", "");
            String pwd = obj.optString("password", "");
            String cid = obj.optString("clientId", "");
            boolean cleanSession = obj.optBoolean("isCleanSession", true);
            int timeOut = obj.optInt("connectionTimeout", 20);
            int aliveInterval = obj.optInt("keepAliveInterval", 10);
            // Example: {"sever":"s","userName":"u","password":"p","clientId":"c"} connects with
            // cleanSession true, timeout 20 and keepalive 10, while leaving out clientId yields a
            // -9 report and no connect.
            connectWithOptions(sv, userName, pwd, cid, cleanSession, timeOut, aliveInterval);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
    }

    // 连接服务器
    @UniJSMethod(uiThread = true)
    public void connect(final String sever, final String name, final String password, final String clientId) {
        // Validation runs on the calling thread, so the -9 report is sent at once and no task is
        // queued.
        if (hasEmpty(sever, name, password, clientId)) return;

        ExecutorManager.getManager().submitTask(new ExecutorManager.ExecutorTask<String>() {

            @Override
            public void runOnTaskThread(ExecutorManager.ExecutorListener listener) {
                // The three options are read from the fields when the task runs, so setters called
                // in between still apply.
                initMQTT(sever, name, password, clientId, isCleanSession, connectionTimeout, keepAliveInterval);
            }

            @Override
            public void runOnUIThread(String result) {
            }
        });
    }

    /**
     * Unlike connect, the option values come from the caller rather than the fields, and initMQTT
     * then writes them back to the fields.
     */
    private void connectWithOptions(final String sever, final String userName, final String password, final String clientId, boolean cleanSession, int timeOut, int aliveInterval) {
        if (hasEmpty(sever, userName, password, clientId)) return;

        ExecutorManager.getManager().submitTask(new ExecutorManager.ExecutorTask<String>() {

            @Override
            public void runOnTaskThread(ExecutorManager.ExecutorListener listener) {
                initMQTT(sever, userName, password, clientId, cleanSession, timeOut, aliveInterval);
            }

            @Override
            public void runOnUIThread(String result) {
            }
        });
    }

    /**
     * Returns true if any of the four values is null or empty, after sending a -9 report that
     * echoes all four values, password included, under params.
     */
    private boolean hasEmpty(String sever, String name, String password, String clientId) {
        JSONObject jsonObject = new JSONObject();
        if (TextUtils.isEmpty(sever) || TextUtils.isEmpty(name) || TextUtils.isEmpty(password) || TextUtils.isEmpty(clientId)) {
            try {
                jsonObject.put("code", CONNECT_ERROR_PARAMS);
                jsonObject.put("msg", "连接失败，参数不可为空!");
                JSONObject params = new JSONObject();
                params.put("sever", sever);
                params.put("name", name);
                params.put("password", password);
                params.put("clientId", clientId);
                jsonObject.put("params", params);
                notifyCallback(jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }

    private void initMQTT(String sever, String name, String password, String clientId, boolean cleanSession, int timeOut, int aliveInterval) {
        // Context and settings are stored in fields because checkPluginPermission and
        // onHttpResponse build MQTTHelper from these fields rather than from arguments.
        context = mUniSDKInstance.getContext();

        this.sever = sever;
        this.name = name;
        this.password = password;
        this.clientId = clientId;
        isCleanSession = cleanSession;
        connectionTimeout = timeOut;
        keepAliveInterval = aliveInterval;

        checkPluginPermission();
    }

    // 创建MQTT连接并开始连接
    private void checkPluginPermission() {
        // A new MQTTHelper is built for every connect, after the earlier one is disconnected, and
        // this module is passed both as the MqttCallback and as the connect listener.
        if (mqttHelper != null) {
            mqttHelper.disconnect();
        }
        mqttHelper = new MQTTHelper(mUniSDKInstance.getContext(), sever, name, password, clientId, isCleanSession, connectionTimeout, keepAliveInterval,this);
        try {
            // A connect call that throws is reported as code -1 through onMqttError.
            mqttHelper.connect(this);
        } catch (Exception e) {
            e.printStackTrace();
            onMqttError(e.getMessage());
        }
    }

    @Override
    public void onHttpResponse(Plugin plugin) {

        // A nonzero code in the HTTP reply does not stop the connection: a new helper is built and
        // connected just as when is_enabled is 0.
        int code = plugin.getCode();
        if (code != 0) {
            mqttHelper = new MQTTHelper(mUniSDKInstance.getContext(), sever, name, password, clientId, isCleanSession, connectionTimeout, keepAliveInterval,this);
            try {
                mqttHelper.connect(this);
            } catch (Exception e) {
                e.printStackTrace();
                onMqttError(e.getMessage());
            }
            return;
        }
        int is_enabled = plugin.getIs_enabled();
        // 可以连接MQTT
        if (is_enabled == 0) {
            mqttHelper = new MQTTHelper(mUniSDKInstance.getContext(), sever, name, password, clientId, isCleanSession, connectionTimeout, keepAliveInterval,this);
            try {
                mqttHelper.connect(this);
            } catch (Exception e) {
                e.printStackTrace();
                onMqttError(e.getMessage());
            }
        } else {
            // With code 0 and is_enabled not 0, no helper is built and no report goes to
            // JavaScript; only a Toast shows, which relies on context having been set by initMQTT.
            LogUtil.v("无插件使用权限");
            Toast.makeText(context, "插件内部发生错误", Toast.LENGTH_SHORT).show();
        }
    }

    // 断开服务器连接
    @UniJSMethod(uiThread = true)
    public void disconnect() {
        if (mqttHelper != null) {
            mqttHelper.disconnect();
        }
        // Nulling the field makes later publish, subscribe and unsubscribe calls fail with their
        // not-connected codes and turns reconnectMqtt into a no-op.
        mqttHelper = null;
    }

    // 是否已连接
    private boolean isConnected() {
        return mqttHelper != null && mqttHelper.isConnected();
    }

    @UniJSMethod(uiThread = true)
    public void isConnected(UniJSCallback callback) {
        // JavaScript gets a plain boolean here, not the JSON report used elsewhere.
        callback.invoke(isConnected());
    }

    @UniJSMethod(uiThread = true)
    public void setQos(int qos) {
        this.qos = qos;
    }

    // 发布消息
    @UniJSMethod(uiThread = true)
    public void publish(String msg, String topic) {
        // 调用跟MQTT相关的方法之前必须先调用connect()
        if (!isConnected()) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("code", PUBLISH_ERROR_NOT_CONNECTED);
                jsonObject.put("msg", "请确保MQTT已连接成功后在调用publish函数发布消息!");
                JSONObject data = new JSONObject();
                data.put("topic", topic);
                data.put("message", msg);
                jsonObject.put("data", data);
                notifyCallback(jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }
        // Stored before the task is queued because deliveryComplete and onPublishError report from
        // these fields.
        this.topic = topic;
        publishMsg = msg;
        pushOnThread(msg, topic, qos);
    }

    // 发布消息
    @UniJSMethod(uiThread = true)
    public void publishQos(String msg, String topic, int qos) {
        // 调用跟MQTT相关的方法之前必须先调用connect()
        if (!isConnected()) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("code", PUBLISH_ERROR_NOT_CONNECTED);
                jsonObject.put("msg", "请确保MQTT已连接成功后在调用publish函数发布消息!");
                JSONObject data = new JSONObject();
                data.put("topic", topic);
                data.put("message", msg);
                jsonObject.put("data", data);
                notifyCallback(jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }
        this.topic = topic;
        publishMsg = msg;
        pushOnThread(msg, topic, qos);
    }

    /**
     * The publish goes to the executor so that network I/O stays off the UI thread. mqttHelper is
     * read when the task is submitted, so a disconnect before it runs doesn't leave it null.
     */
    private void pushOnThread(final String msg, final String topic, final int qos) {
        final MQTTHelper helper = mqttHelper;
        ExecutorManager.getManager().submitTask(new ExecutorManager.ExecutorTask<String>() {

            @Override
            public void runOnTaskThread(ExecutorManager.ExecutorListener listener) {
                helper.publish(msg, topic, qos);
            }

            @Override
            public void runOnUIThread(String result) {
            }
        });
    }

    @Override
    public void onPublishError(String msg) {
        // Reports code -7 with the last stored topic and message, which belong to a later publish
        // if another one was issued meanwhile.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", PUBLISH_ERROR_INNER);
            jsonObject.put("msg", msg);
            JSONObject data = new JSONObject();
            data.put("topic", topic);
            data.put("message", publishMsg);
            jsonObject.put("data", data);
            notifyCallback(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @UniJSMethod(uiThread = true)
    public void subscribe(String topic) {
        // 调用跟MQTT相关的方法之前必须先调用connect()
        if (!isConnected()) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("code", SUBSCRIBE_ERROR_NOT_CONNECTED);
                jsonObject.put("msg", "请确保MQTT已连接成功后再调用subscribe函数订阅主题!");
                JSONObject data = new JSONObject();
                data.put("topic", topic);
                jsonObject.put("data", data);
                notifyCallback(jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }
        this.topic = topic;
        // Always asks for QoS 1 and, unlike publish, runs on the calling thread.
        mqttHelper.subscribe(topic, 1);
    }

    @UniJSMethod(uiThread = true)
    public void subscribeQos(String topic, int qos) {
        // 调用跟MQTT相关的方法之前必须先调用connect()
        if (!isConnected()) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("code", SUBSCRIBE_ERROR_NOT_CONNECTED);
                jsonObject.put("msg", "请确保MQTT已连接成功后再调用subscribe函数订阅主题!");
                JSONObject data = new JSONObject();
                data.put("topic", topic);
                jsonObject.put("data", data);
                notifyCallback(jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }
        this.topic = topic;
        mqttHelper.subscribe(topic, qos);
    }

    @Override
    public void onSubscribeSuccess(String topic) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", SUBSCRIBE_SUCCESS);
            jsonObject.put("msg", "主题订阅成功：" + topic);
            JSONObject data = new JSONObject();
            // msg carries the topic handed in by the helper, but data carries the field, which a
            // later subscribe or publish may already have changed.
            data.put("topic", this.topic);
            jsonObject.put("data", data);
            notifyCallback(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSubscribeError(String msg) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", SUBSCRIBE_ERROR_INNER);
            jsonObject.put("msg", msg);
            JSONObject data = new JSONObject();
            data.put("topic", this.topic);
            jsonObject.put("data", data);
            notifyCallback(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @UniJSMethod(uiThread = true)
    public void unsubscribe(String topic) {
        // 调用跟MQTT相关的方法之前必须先调用connect()
        if (!isConnected()) {
            JSONObject jsonObject = new JSONObject();
            try {
                // Not being connected reuses code -10, the same code as a failed unsubscribe, so
                // only the msg text tells the two apart.
                jsonObject.put("code", UNSUBSCRIBE_ERROR);
                jsonObject.put("msg", "请确保MQTT已连接成功后再调用unsubscribe函数取消订阅主题!");
                JSONObject data = new JSONObject();
                data.put("topic", topic);
                jsonObject.put("data", data);
                notifyCallback(jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return;
        }
        this.topic = topic;
        mqttHelper.unsubscribe(topic);
    }

    @Override
    public void onUnsubscribeSuccess(String topic) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", UNSUBSCRIBE_SUCCESS);
            jsonObject.put("msg", "取消订阅主题成功：" + topic);
            JSONObject data = new JSONObject();
            data.put("topic", this.topic);
            jsonObject.put("data", data);
            notifyCallback(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUnsubscribeError(String msg) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", UNSUBSCRIBE_ERROR);
            jsonObject.put("msg", msg);
            JSONObject data = new JSONObject();
            data.put("topic", this.topic);
            jsonObject.put("data", data);
            notifyCallback(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void connectionLost(Throwable cause) {
        LogUtil.v("MQTT 连接掉线：" + cause.getMessage());
        // The helper is told about the loss before the report is built, and the reconnect is
        // queued only after the report, so JavaScript sees -3 before any reconnect starts.
        mqttHelper.connectionLost();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", autoReconnect ? CONNECT_LOST_NO_MT : CONNECT_LOST_NEED_MT);
            jsonObject.put("msg", autoReconnect ? "MQTT 连接掉线，开始自动重连" : "MQTT 连接掉线，需手动重连");
            jsonObject.put("reason", cause.getMessage());
            notifyCallback(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (autoReconnect) {
            reconnectMqtt();
        }
    }

    @UniJSMethod(uiThread = true)
    public void reconnectMqtt() {
        ExecutorManager.getManager().submitTask(new ExecutorManager.ExecutorTask<String>() {

            @Override
            public void runOnTaskThread(ExecutorManager.ExecutorListener listener) {
                // The field is read when the task runs, so a disconnect() issued in between skips
                // the reconnect.
                if (mqttHelper != null) {
                    mqttHelper.reconnect();
                }
            }

            @Override
            public void runOnUIThread(String result) {
            }
        });
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) throws Exception {
        LogUtil.v("MQTT 收到消息：" + message + "   topic = " + topic);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", MESSAGE_ARRIVED);
            jsonObject.put("msg", "MQTT 收到消息！");
            JSONObject data = new JSONObject();
            data.put("topic", topic);
            // MqttMessage.toString() gives the payload decoded as a string, which is what
            // JavaScript receives as message.
            data.put("message", message.toString());
            jsonObject.put("data", data);
            notifyCallback(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
        // The delivery token is not read; the report uses the last stored topic and publishMsg.
        LogUtil.v("MQTT 发送消息成功/完成：topic = " + topic);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", PUBLISH_COMPLETE);
            jsonObject.put("msg", "MQTT 发送消息成功/完成");
            JSONObject data = new JSONObject();
            data.put("topic", topic);
            data.put("message", publishMsg);
            jsonObject.put("data", data);
            notifyCallback(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMqttConnected() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", CONNECTED);
            jsonObject.put("msg", "mqtt连接成功");
            // server echoes the address stored by the last connect.
            jsonObject.put("server", sever);
            notifyCallback(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMqttDisconnected() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", DISCONNECTED_BY_MT);
            jsonObject.put("msg", "mqtt已断开连接");
            jsonObject.put("server", sever);
            notifyCallback(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMqttError(String msg) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", CONNECT_ERROR_INNER);
            jsonObject.put("msg", msg);
            notifyCallback(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void notifyCallback(String msg) {
        if (jsCallback != null) {
            // invokeAndKeepAlive leaves the callback usable, so the one function passed to
            // addCallback receives every later report.
            jsCallback.invokeAndKeepAlive(msg);
        }
    }
}
