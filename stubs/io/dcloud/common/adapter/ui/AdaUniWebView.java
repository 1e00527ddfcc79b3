/*
 * Stand-in for the uni-app runtime's uni webview: it hosts the page in an Activity and keeps each
 * script that it is asked to execute, in order, as what the script side received.
 */
package io.dcloud.common.adapter.ui;

import android.app.Activity;
import android.content.Context;

import io.dcloud.common.DHInterface.IFrameView;
import io.dcloud.common.DHInterface.IWebview;

import java.util.ArrayList;
import java.util.List;

public class AdaUniWebView implements IWebview {
    private final Activity activity;
    private final List<String> scripts = new ArrayList<>();

    public AdaUniWebView(Activity activity) {
        this.activity = activity;
    }

    public List<String> getScripts() {
        return scripts;
    }

    @Override
    public Context getContext() {
        return activity;
    }

    @Override
    public void executeScript(String script) {
        // Only recorded here; the runtime's webview runs the script.
        scripts.add(script);
    }

    @Override
    public IFrameView obtainFrameView() {
        return () -> () -> activity;
    }
}
