// Stand-in for the uni-app runtime's SDK, which no registry serves: only what the module uses.
package io.dcloud.feature.uniapp.bridge;

/** A JS function handed to a module method. */
public interface UniJSCallback {

    /** Calls the JS function once. */
    void invoke(Object data);

    /** Calls the JS function and keeps it for later calls. */
    void invokeAndKeepAlive(Object data);
}
