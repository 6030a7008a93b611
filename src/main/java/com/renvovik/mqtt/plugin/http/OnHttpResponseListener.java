/*
 * One callback hands the plug-in permission reply, as a Plugin, to its implementer.
 */
package com.renvovik.mqtt.plugin.http;

// 插件使用权限请求的回调
public interface OnHttpResponseListener {

    void onHttpResponse(Plugin plugin);
}
