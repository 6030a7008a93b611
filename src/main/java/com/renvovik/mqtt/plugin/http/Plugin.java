package com.renvovik.mqtt.plugin.http;

/**
 * The plug-in permission reply: code 0 is a valid reply, and then is_enabled 0 allows the plug-in.
 */
public class Plugin {

    private int code;
    private int is_enabled;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getIs_enabled() {
        return is_enabled;
    }

    public void setIs_enabled(int is_enabled) {
        this.is_enabled = is_enabled;
    }
}
