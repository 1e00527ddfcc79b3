/*
 * Tests of the push chain from the script's calls to their results. Each test gets a fresh
 * launcher page and a PushHost from setUp. Most tests call start first, because it creates the
 * message service, the receiver and the client id that arrive depends on. Messages are keyed by a
 * __UUID__ made from the message id, "__uuid__" and the notification id, and PushHost finds
 * notifications by that number. Removals, taps and dismissals take effect only after the main
 * looper is idled. PushSdkManager.Companion is static, so the binder test first sets its service
 * to null to see the unbound result.
 */
package com.ixtavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.ixtavex.base.igexin.IPushManageAidlInterface;
import com.ixtavex.base.igexin.PushSdkManager;
import com.ixtavex.base.igexin.util.L;
import com.ixtavex.uni.SDK_Runtime;
import com.ixtavex.uni.plugin.PreferenceUtils;

import io.dcloud.common.DHInterface.IFrameView;
import io.dcloud.common.DHInterface.IWebview;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** The push chain from the script's calls and the arriving messages to their results. */
@RunWith(RobolectricTestRunner.class)
public class PushChainTest {
    /**
     * The notification text used when a message's content is empty.
     */
    private static final String PROMPT = "您有一条通知消息，点击查看";
    /**
     * The launched SDK_Runtime; it is the context for preferences and for the plain webview in the
     * click test.
     */
    private Activity page;
    private PushHost host;

    @Before
    public void setUp() {
        page = Robolectric.buildActivity(SDK_Runtime.class).setup().get();
        host = new PushHost(page);
    }

    @Test
    public void startStoresTheClientIdThatGetClientInfoGives() throws Exception {
        // Before start, no client id is stored, so getClientInfo reports an empty string rather
        // than failing.
        assertEquals("", new JSONObject(host.plugin.getClientInfo(host.webview, null)).getString("clientid"));
        host.start("cb-start");
        // setAutoNotification answers its callback with status 1 and an empty message before
        // anything else is queued.
        assertEquals("callbackFromNative('cb-start', {status: 1, message: [], keepCallback: false});",
                host.webview.getScripts().get(0));
        // The id handed to the receiver in the started service intent has 32 characters.
        assertEquals(32, host.clientId.length());
        // The same id is stored in the default preference file under this key, and getClientInfo
        // reads it from there.
        assertEquals(host.clientId, PreferenceUtils.getPrefString(page, "com.ixtavex.push.igexin.clientId", ""));
        assertEquals(host.clientId, new JSONObject(host.plugin.getClientInfo(host.webview, null)).getString("clientid"));
    }

    @Test
    public void arrivingMessageIsAcknowledgedShownListedAndHeard() throws Exception {
        host.start("cb-start");
        host.plugin.addEventListener(host.webview, new JSONArray().put("").put("cb-receive").put("receive"));
        host.arrive("m1", PushHost.message("Title", "Body", "{\"k\":1}"));

        // A received message is acknowledged with action id 90001, and the task id is "task-" plus
        // the message id, as PushHost.arrive builds it.
        assertTrue(ShadowLog.getLogsForTag("PushManager").stream()
                .anyMatch(log -> log.msg.equals("feedback taskid = task-m1, messageid = m1, actionid = 90001")));
        List<Notification> shown = host.notifications();
        assertEquals(1, shown.size());
        assertEquals("Title", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Body", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
        // Both the tap intent and the dismiss intent of the notification must be immutable.
        assertTrue(shown.get(0).contentIntent.isImmutable() && shown.get(0).deleteIntent.isImmutable());

        JSONObject listed = host.allMessages().getJSONObject(0);
        // Index 1 because index 0 is the setAutoNotification callback.
        String script = host.webview.getScripts().get(1);
        assertTrue(script, script.startsWith("plus.push.__Mkey__Push__.execCallback_Push('cb-receive', 'receive', {"));
        // The object is cut from the first '{' to the last '}', so the quoted event arguments
        // before it are skipped.
        JSONObject heard = new JSONObject(script.substring(script.indexOf('{'), script.lastIndexOf('}') + 1));
        assertEquals(listed.getString("__UUID__"), heard.getString("__UUID__"));
        // Example: "m1__uuid__N", where N is the notification id that PushHost.notification parses
        // to find the shown notification.
        assertTrue(heard.getString("__UUID__").startsWith("m1__uuid__"));
        assertEquals("Title", heard.getString("title"));
        assertEquals("Body", heard.getString("content"));
        // A payload that is JSON reaches the receive listener as a nested object; "{\"k\":1}"
        // gives k = 1.
        assertEquals(1, heard.getJSONObject("payload").getInt("k"));
        assertNotNull(host.notification(listed));
    }

    @Test
    public void emptyTitleAndContentFallBackAndBadPayloadsShowNothing() throws Exception {
        host.start("cb-start");
        host.arrive("m1", PushHost.message("", "", "p"));
        Notification shown = host.notifications().get(0);
        // An empty title falls back to "ixtavex".
        assertEquals("ixtavex", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(PROMPT, shown.extras.getString(Notification.EXTRA_TEXT));

        // A payload that is not JSON is dropped: no notification is shown and nothing is listed.
        host.arrive("m2", "not json");
        // JSON without a "payload" key is dropped in the same way, even though it has a title and
        // content.
        host.arrive("m3", "{\"title\":\"t\",\"content\":\"c\"}");
        assertEquals(1, host.notifications().size());
        assertEquals(1, host.allMessages().length());
    }

    @Test
    public void getAllMessageListsInArrivalOrderAndRemoveDropsOne() throws Exception {
        host.start("cb-start");
        host.arrive("m1", PushHost.message("T1", "C1", "p1"));
        host.arrive("m2", PushHost.message("T2", "C2", "p2"));
        JSONArray all = host.allMessages();
        assertEquals(2, all.length());
        assertEquals("T1", all.getJSONObject(0).getString("title"));
        // A payload that is not JSON, such as "p2", is listed as a plain string.
        assertEquals("p2", all.getJSONObject(1).getString("payload"));
        JSONObject second = all.getJSONObject(1);
        // The suffix after "__uuid__" is all digits, because it is the notification id.
        assertTrue(second.getString("__UUID__").matches("m2__uuid__[0-9]+"));

        host.plugin.remove(host.webview, new JSONArray().put("m1"));
        // Neither the bare message id nor a non-numeric suffix matches any listed __UUID__, so
        // both removes change nothing.
        host.plugin.remove(host.webview, new JSONArray().put("m1__uuid__x"));
        PushHost.idle();
        assertEquals(2, host.allMessages().length());
        assertEquals(2, host.notifications().size());

        host.plugin.remove(host.webview, new JSONArray().put(second.getString("__UUID__")));
        PushHost.idle();
        assertEquals(1, host.allMessages().length());
        // Removing m2 by its full __UUID__ leaves only m1, and cancels m2's notification too.
        assertEquals("m1", host.allMessages().getJSONObject(0).getString("__UUID__").split("__uuid__")[0]);
        assertNull(host.notification(second));
        assertEquals(1, host.notifications().size());
    }

    @Test
    public void tapCallsTheClickListenerAndTapOrDismissalDropsTheMessage() throws Exception {
        List<String> windowScripts = new ArrayList<>();
        // A webview that is not an AdaUniWebView; the scripts it gets are recorded, and its frame
        // view chain leads back to the page.
        IWebview plain = new IWebview() {
            public Context getContext() { return page; }
            public void executeScript(String script) { windowScripts.add(script); }
            public IFrameView obtainFrameView() { return () -> () -> page; }
        };
        host.start("cb-start");
        // The click listener is registered on the plain webview, so click scripts for it go to
        // windowScripts.
        host.plugin.addEventListener(plain, new JSONArray().put("").put("cb-click").put("click"));
        host.arrive("m1", PushHost.message("T1", "C1", "p1"));
        host.arrive("m2", PushHost.message("T2", "C2", "p2"));

        JSONArray all = host.allMessages();
        host.notification(all.getJSONObject(0)).contentIntent.send();
        PushHost.idle();
        assertEquals(1, windowScripts.size());
        // For this webview the callback script starts with "window." rather than "plus.push.".
        assertTrue(windowScripts.get(0), windowScripts.get(0).startsWith(
                "window.__Mkey__Push__.execCallback_Push('cb-click', 'click', {\"__UUID__\":\"m1__uuid__"));
        // A tap both calls the click listener and drops the tapped message, so m2 is now first.
        assertEquals("m2", host.allMessages().getJSONObject(0).getString("__UUID__").split("__uuid__")[0]);

        // Dismissal uses the deleteIntent; it drops m2 without calling the click listener, so the
        // recorded count stays at 1.
        host.notification(all.getJSONObject(1)).deleteIntent.send();
        PushHost.idle();
        assertEquals(0, host.allMessages().length());
        assertEquals(1, windowScripts.size());

        host.plugin.addEventListener(host.webview, new JSONArray().put("").put("cb-click2").put("click"));
        host.arrive("m3", PushHost.message("T3", "C3", "p3"));
        host.notification(host.allMessages().getJSONObject(0)).contentIntent.send();
        PushHost.idle();
        assertTrue(host.webview.getScripts().stream()
                .anyMatch(script -> script.startsWith("plus.push.__Mkey__Push__.execCallback_Push('cb-click2', 'click', ")));
    }

    @Test
    public void removeFirstDropsTheFirstMessageAndItsNotification() throws Exception {
        host.start("cb-start");
        host.arrive("m1", PushHost.message("T1", "C1", "p1"));
        host.arrive("m2", PushHost.message("T2", "C2", "p2"));
        JSONObject first = host.allMessages().getJSONObject(0);

        // Static call with no webview; it acts on the messages held by the bound service.
        PushSdkManager.Companion.removeFirst();
        PushHost.idle();
        assertEquals(1, host.allMessages().length());
        assertEquals("T2", host.allMessages().getJSONObject(0).getString("title"));
        // The first message's notification is cancelled along with its entry in the list.
        assertNull(host.notification(first));
    }

    @Test
    public void binderProxyReachesTheServiceWithItsTransactionCodes() throws Exception {
        // With no service set, getAllMessage returns "[]" rather than failing.
        PushSdkManager.Companion.setMService(null);
        assertEquals("[]", PushSdkManager.Companion.getAllMessage());

        host.start("cb-start");
        IBinder service = host.messages.onBind(null);
        List<Integer> codes = new ArrayList<>();
        // Forwards each transaction to the real service binder and records its code, so every call
        // is marshalled through a Parcel.
        IBinder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                codes.add(code);
                return service.transact(code, data, reply, flags);
            }
        };
        // This Binder has no local interface attached, so asInterface wraps it in a proxy and does
        // not return a Stub.
        IPushManageAidlInterface proxy = IPushManageAidlInterface.Stub.asInterface(remote);
        assertFalse(proxy instanceof IPushManageAidlInterface.Stub);

        // notifyId 7 and msgId "m7" are the values removeMsg matches below.
        proxy.addMsg("{\"__UUID__\":\"\",\"appid\":\"\",\"notifyId\":7,\"msgId\":\"m7\",\"title\":\"T7\",\"content\":\"C7\",\"payload\":\"p7\"}");
        JSONObject added = new JSONArray(proxy.getAllMessage()).getJSONObject(0);
        assertEquals("m7", added.getString("msgId"));
        assertEquals(7, added.getInt("notifyId"));
        assertEquals("T7", added.getString("title"));
        proxy.removeMsg("m7", 7);
        assertEquals("[]", proxy.getAllMessage());
        // The calls were addMsg, getAllMessage, removeMsg and getAllMessage, which map to
        // transaction codes 1, 3, 2, 3.
        assertEquals(List.of(1, 3, 2, 3), codes);
    }

    @Test
    public void otherSdkCallbacksLogThroughLOnlyWhenLogsAreOn() {
        host.start("cb-start");
        // A notification message for this package and the client id that start produced.
        GTNotificationMessage shown = new GTNotificationMessage("appid", "t1", "n1", page.getPackageName(),
                host.clientId, "Title", "Body");
        Runnable callbacks = () -> {
            host.receiver.onReceiveServicePid(page, 42);
            host.receiver.onReceiveOnlineState(page, true);
            host.receiver.onReceiveCommandResult(page, new GTCmdMessage(10001));
            host.receiver.onNotificationMessageArrived(page, shown);
            host.receiver.onNotificationMessageClicked(page, shown);
        };
        ShadowLog.clear();
        callbacks.run();
        // Logging is off by default, so none of the five callbacks writes under this tag.
        assertTrue(ShadowLog.getLogsForTag("CustomGTIntentService").isEmpty());

        L.writeLogs(true);
        try {
            callbacks.run();
        } finally {
            // Logging is switched through a static call, so it is turned off again in finally to
            // keep later tests quiet even if a callback throws.
            L.writeLogs(false);
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("CustomGTIntentService");
        // One line per callback, in call order.
        assertEquals(5, logs.size());
        assertEquals("onReceiveServicePid -> 42", logs.get(0).msg);
        assertEquals("onReceiveOnlineState -> online", logs.get(1).msg);
        assertTrue(logs.get(2).msg.contains("10001"));
        assertTrue(logs.get(3).msg.startsWith("onNotificationMessageArrived -> appid = appid"));
        assertTrue(logs.get(4).msg.contains("title = Title"));
        // The lines are written at debug level.
        assertEquals(Log.DEBUG, logs.get(4).type);
    }
}
