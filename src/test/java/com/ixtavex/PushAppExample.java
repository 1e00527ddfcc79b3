/*
 * A walkthrough rather than an assertion test: it drives the push chain, the preferences, the
 * badge and the permission module in the order a script would, and prints each step. Everything
 * goes through one PushHost built on the launched page, and start must come before any arrive,
 * because start creates the receiver and the client id. print reports only what changed since its
 * last call: new scripts on the webview, and the list of shown notifications when that list
 * differs.
 */
package com.ixtavex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import com.ixtavex.base.igexin.PushSdkManager;
import com.ixtavex.snxf.PermissionManageModule;
import com.ixtavex.uni.SDK_Runtime;
import com.ixtavex.uni.plugin.BadgeModule;
import com.ixtavex.uni.plugin.SharePrefrencePlugin;

import io.dcloud.feature.uniapp.common.UniSDKInstance;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: plays the uni-app runtime, which calls the plug-ins as the app's script would, on the
 * launcher that a notification tap opened, and prints what comes back. Run by name only.
 */
@RunWith(RobolectricTestRunner.class)
public class PushAppExample {
    /**
     * Set at the start of run; print reads its webview and notifications, so print must not be
     * called before that.
     */
    private PushHost host;
    /**
     * Index of the first script not yet printed; it only grows, so each script is printed once.
     */
    private int shownScripts;
    /**
     * The notification listing printed last time; starting empty means "none" is not printed until
     * something has been shown.
     */
    private String shownNotifications = "";

    private void print(String call, Object result) {
        System.out.println("> " + call + (result == null ? "" : "\n  returned: " + result));
        // Resumes from the last printed index, so only scripts added by the step just run appear
        // under it.
        for (; shownScripts < host.webview.getScripts().size(); shownScripts++) {
            System.out.println("  script: " + host.webview.getScripts().get(shownScripts));
        }
        StringBuilder notifications = new StringBuilder();
        for (Notification n : host.notifications()) {
            notifications.append("\n  notification: ").append(n.extras.getString(Notification.EXTRA_TITLE))
                    .append(" / ").append(n.extras.getString(Notification.EXTRA_TEXT));
        }
        // The listing is rebuilt from all current notifications, and it is printed only when it
        // differs from the last one.
        if (!notifications.toString().equals(shownNotifications)) {
            shownNotifications = notifications.toString();
            System.out.println("  notifications now shown:" + (shownNotifications.isEmpty() ? " none" : shownNotifications));
        }
    }

    @Test
    public void run() throws Exception {
        // These are PushExtra keys, so the launcher saves them, and getPushExtra hands them over
        // later.
        Intent tap = new Intent().putExtra("columnType", "news").putExtra("linkUrl", "https://example.org/news/7")
                .putExtra("id", "7");
        SDK_Runtime page = Robolectric.buildActivity(SDK_Runtime.class, tap).setup().get();
        host = new PushHost(page);
        System.out.println("> launched SDK_Runtime with extras " + tap.getExtras());

        host.start("cb-start");
        print("PushPlugin.setAutoNotification(['cb-start'])", null);
        print("PushPlugin.getClientInfo()", host.plugin.getClientInfo(host.webview, null));
        // The first element is an unused empty string; the callback id and the event name follow
        // it.
        host.plugin.addEventListener(host.webview, new JSONArray().put("").put("cb-receive").put("receive"));
        host.plugin.addEventListener(host.webview, new JSONArray().put("").put("cb-click").put("click"));
        print("PushPlugin.addEventListener receive, click", null);

        host.arrive("msg-1", PushHost.message("Flood warning", "River level rising", "{\"id\":1}"));
        print("push cloud: transmit message msg-1", null);
        // With an empty title and content, the notification falls back to the app name and the
        // default prompt.
        host.arrive("msg-2", PushHost.message("", "", "second"));
        print("push cloud: transmit message msg-2 (empty title and content)", null);
        JSONArray all = host.allMessages();
        print("PushPlugin.getAllMessage()", all);

        // Sending the tap's intent queues work on the main looper, and idle lets it run before the
        // listing is printed.
        host.notification(all.getJSONObject(0)).contentIntent.send();
        PushHost.idle();
        print("tap on the first notification; getAllMessage()", host.allMessages());
        // The listed __UUID__ is the key that remove matches; a bare message id would match
        // nothing.
        String second = all.getJSONObject(1).getString("__UUID__");
        host.plugin.remove(host.webview, new JSONArray().put(second));
        PushHost.idle();
        print("PushPlugin.remove(['" + second + "']); getAllMessage()",
                host.allMessages());
        host.arrive("msg-3", PushHost.message("Third", "Dropped first", ""));
        // The tap dropped msg-1 and remove dropped msg-2, so msg-3 is the only message left, and
        // removeFirst leaves the list empty.
        PushSdkManager.Companion.removeFirst();
        PushHost.idle();
        print("msg-3 arrives; PushSdkManager.removeFirst(); getAllMessage()",
                host.allMessages());

        SharePrefrencePlugin preferences = new SharePrefrencePlugin();
        preferences.saveItem(host.webview, new JSONArray().put("cb-save").put("city").put("Hangzhou"));
        print("SharePrefrencePlugin.saveItem(['cb-save', 'city', 'Hangzhou'])", null);
        preferences.getItem(host.webview, new JSONArray().put("cb-get").put("city").put("unknown"));
        print("SharePrefrencePlugin.getItem(['cb-get', 'city', 'unknown'])", null);
        preferences.getPushExtra(host.webview, new JSONArray().put("cb-extra"));
        // Called twice to show that the first call gets the saved extras and the second gets an
        // empty object.
        preferences.getPushExtra(host.webview, new JSONArray().put("cb-extra"));
        print("SharePrefrencePlugin.getPushExtra(['cb-extra']) twice", null);

        BadgeModule badge = new BadgeModule();
        badge.mUniSDKInstance = new UniSDKInstance(page);
        // Cleared so that only the badge call's log lines are printed.
        ShadowLog.clear();
        badge.setBadgeCount(4, null);
        // Joins every log line as "tag: msg" separated by "; ", or gives the empty string when
        // nothing was logged.
        print("BadgeModule.setBadgeCount(4)", ShadowLog.getLogs().stream()
                .map(log -> log.tag + ": " + log.msg).reduce((a, b) -> a + "; " + b).orElse(""));

        PermissionManageModule permissions = new PermissionManageModule();
        permissions.mUniSDKInstance = new UniSDKInstance(page);
        permissions.start(null, null);
        // Prints the component of the activity that start launched from the page.
        print("PermissionManageModule.start()", "started " + shadowOf(page).getNextStartedActivity().getComponent());
    }
}
