/*
 * Stand-in for Weex's JS callback (not served by any registry here): the host's JS side
 * implements it to receive a module's results; invokeAndKeepAlive may be called again later.
 */
package com.taobao.weex.bridge;

public interface JSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
