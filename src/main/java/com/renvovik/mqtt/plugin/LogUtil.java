package com.renvovik.mqtt.plugin;

import android.util.Log;

/**
 * The plug-in's log. Lines reach the Android log only while DEBUG is on, which JS sets with
 * enabledDebug.
 */
public class LogUtil {

    private static final String TAG = "MqttPlugin";

    public static boolean DEBUG = false;

    public static void v(String msg) {
        if (DEBUG) {
            Log.v(TAG, msg);
        }
    }
}
