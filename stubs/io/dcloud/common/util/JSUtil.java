/*
 * Stand-in for the uni-app runtime's script helpers: callbacks are scripts executed on the webview.
 */
package io.dcloud.common.util;

import io.dcloud.common.DHInterface.IWebview;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSUtil {
    public static final int OK = 1;

    public static void execCallback(IWebview webview, String callbackId, JSONArray message, int status, boolean keepCallback) {
        execCallback(webview, callbackId, (Object) message, status, keepCallback);
    }

    public static void execCallback(IWebview webview, String callbackId, JSONObject message, int status, boolean keepCallback) {
        execCallback(webview, callbackId, (Object) message, status, keepCallback);
    }

    private static void execCallback(IWebview webview, String callbackId, Object message, int status, boolean keepCallback) {
        webview.executeScript(String.format("callbackFromNative('%s', {status: %d, message: %s, keepCallback: %b});",
                callbackId, status, message, keepCallback));
    }

    public static String wrapJsVar(JSONObject value) {
        return value.toString();
    }

    public static String wrapJsVar(JSONArray value) {
        return value.toString();
    }
}
