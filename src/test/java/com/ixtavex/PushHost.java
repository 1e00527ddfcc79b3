package com.ixtavex;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTTransmitMessage;
import com.ixtavex.base.igexin.CustomGTIntentService;
import com.ixtavex.base.igexin.PushManageService;
import com.ixtavex.base.igexin.PushPlugin;

import io.dcloud.common.adapter.ui.AdaUniWebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;

import java.util.List;

/**
 * The Android part of the push chain that Robolectric leaves undone: it runs the services that the
 * app starts or binds, and lets messages arrive from the push cloud through the Getui replacement.
 */
class PushHost {
    final Application app;
    final AdaUniWebView webview;
    final PushPlugin plugin = new PushPlugin();
    PushManageService messages;
    CustomGTIntentService receiver;
    String clientId;

    PushHost(Activity page) {
        app = page.getApplication();
        webview = new AdaUniWebView(page);
    }

    /** The script's setAutoNotification, then the services that it starts and binds. */
    void start(String callbackId) {
        messages = Robolectric.buildService(PushManageService.class).create().get();
        // Must be set before setAutoNotification binds, so that the plugin reaches the same
        // service instance the test holds.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PushManageService.class), messages.onBind(null));
        plugin.setAutoNotification(webview, new JSONArray().put(callbackId));
        // setAutoNotification starts the intent service with the client id as an extra; the test
        // runs that service by hand.
        Intent started = shadowOf(app).getNextStartedService();
        clientId = started.getStringExtra(GTIntentService.EXTRA_CLIENT_ID);
        // This is start id 1; every arrival uses 2.
        receiver = Robolectric.buildService(CustomGTIntentService.class, started).create().startCommand(0, 1).get();
        // Delivers the work queued on the main looper, such as the service connection, before the
        // test goes on.
        idle();
    }

    /** A transmit message's payload in the form that CustomGTIntentService reads. */
    static String message(String title, String content, String payload) throws org.json.JSONException {
        return new JSONObject().put("title", title).put("content", content).put("payload", payload).toString();
    }

    /** What the script's getAllMessage gets, parsed. */
    JSONArray allMessages() throws Exception {
        return new JSONArray(plugin.getAllMessage(webview, new JSONArray()));
    }

    /** A transmit message from the push cloud. */
    void arrive(String messageId, String payload) {
        // The task id is "task-" plus the message id, as the acknowledgement log shows.
        GTTransmitMessage message = new GTTransmitMessage("appid", "task-" + messageId, messageId,
                app.getPackageName(), clientId, payload.getBytes(UTF_8));
        // Delivered straight to onStartCommand, with the message under the transmit extra.
        receiver.onStartCommand(new Intent(app, CustomGTIntentService.class)
                .putExtra(GTIntentService.EXTRA_TRANSMIT_MESSAGE, message), 0, 2);
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    List<Notification> notifications() {
        return shadowOf(notificationManager()).getAllNotifications();
    }

    /** The notification shown for a message that getAllMessage listed, or null. */
    Notification notification(JSONObject listed) throws org.json.JSONException {
        // The notification id is the part of __UUID__ after "__uuid__", so "m2__uuid__5" gives 5.
        // Gives null if no notification with that id is shown.
        return shadowOf(notificationManager()).getNotification(
                Integer.parseInt(listed.getString("__UUID__").split("__uuid__")[1]));
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
