/*
 * Stand-in for the uni-app runtime's webview interface: the members that the app's plug-ins call.
 */
package io.dcloud.common.DHInterface;

import android.content.Context;

public interface IWebview {
    Context getContext();

    void executeScript(String script);

    IFrameView obtainFrameView();
}
