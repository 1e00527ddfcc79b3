/*
 * Robolectric tests for the plug-ins that the script side calls. Results come back as callback
 * scripts queued on an AdaUniWebView, and lastMessage cuts the message object out of the newest
 * one. Saved launch extras, key/value items and preferences all live in the application's storage;
 * a launch writes to it and the plug-ins read from it. The badge test registers one recording
 * provider under two launcher authorities and switches the reported manufacturer, so it can see
 * which path setBadgeCount takes.
 */
package com.ixtavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import com.ixtavex.uni.SDK_Runtime;
import com.ixtavex.uni.plugin.BadgeModule;
import com.ixtavex.uni.plugin.PreferenceUtils;
import com.ixtavex.uni.plugin.SharePrefrencePlugin;

import io.dcloud.common.adapter.ui.AdaUniWebView;
import io.dcloud.feature.uniapp.common.UniSDKInstance;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The launch extras, key/value storage, preferences and the launcher badge. */
@RunWith(RobolectricTestRunner.class)
public class PluginsTest {
    /**
     * JUnit creates a new test instance for each method, so no plug-in state carries over through
     * this field.
     */
    private final SharePrefrencePlugin plugin = new SharePrefrencePlugin();

    private static SDK_Runtime launch(Intent intent) {
        // setup() runs the launcher through create, start and resume, so any push extras in the
        // intent are saved before the plug-ins read them.
        return Robolectric.buildActivity(SDK_Runtime.class, intent).setup().get();
    }

    /** The message that the last callback script handed to the script side. */
    private static JSONObject lastMessage(AdaUniWebView webview) throws Exception {
        // Only the newest script is read, so a test has to call this right after the callback it
        // wants to check.
        String script = webview.getScripts().get(webview.getScripts().size() - 1);
        // Example: for "callbackFromNative('cb', {status: 1, message: {"value":"x"}, keepCallback:
        // false});" the start skips the 9 characters of "message: ", and the cut stops at ",
        // keepCallback", which leaves {"value":"x"}. A message of [] would not parse as an object.
        return new JSONObject(script.substring(script.indexOf("message: ") + 9, script.indexOf(", keepCallback")));
    }

    @Test
    public void getPushExtraHandsTheLaunchExtrasOverOnce() throws Exception {
        // The intent has no component; only its extras matter to the saved push data.
        SDK_Runtime page = launch(new Intent().putExtra("columnType", "news").putExtra("columnName", "Top"));
        AdaUniWebView webview = new AdaUniWebView(page);
        // The first array element is the callback id that the result script is addressed to.
        plugin.getPushExtra(webview, new JSONArray().put("cb"));
        assertTrue(webview.getScripts().get(0).startsWith("callbackFromNative('cb', {status: 1, "));
        // The extras arrive as a JSON string inside the "value" field, so they are parsed a second
        // time.
        JSONObject extras = new JSONObject(lastMessage(webview).getString("value"));
        assertEquals("news", extras.getString("columnType"));
        assertEquals("Top", extras.getString("columnName"));

        plugin.getPushExtra(webview, new JSONArray().put("cb"));
        // The first call used up the saved extras, so the second call gets an empty message
        // object.
        assertEquals(0, lastMessage(webview).length());
    }

    @Test
    public void saveItemThenGetItemAndDefaultForAnAbsentKey() throws Exception {
        AdaUniWebView webview = new AdaUniWebView(launch(new Intent()));
        // Arguments are the callback id, then the key, then the value; a save answers with an
        // empty array as its message.
        plugin.saveItem(webview, new JSONArray().put("cb-save").put("token").put("abc"));
        assertEquals("callbackFromNative('cb-save', {status: 1, message: [], keepCallback: false});", webview.getScripts().get(0));
        // The third argument is the default; it is ignored here because "token" exists.
        plugin.getItem(webview, new JSONArray().put("cb-get").put("token").put("none"));
        assertTrue(webview.getScripts().get(1).startsWith("callbackFromNative('cb-get', "));
        assertEquals("abc", lastMessage(webview).getString("value"));
        // For a key that was never saved, the default "none" comes back as the value.
        plugin.getItem(webview, new JSONArray().put("cb-get").put("absent").put("none"));
        assertEquals("none", lastMessage(webview).getString("value"));
    }

    @Test
    public void pushPreferencesAreApartAndSdCardFollowsTheStorageState() {
        SDK_Runtime page = launch(new Intent());
        PreferenceUtils.setPrefString(page, "k", "default-file");
        PreferenceUtils.setPushPrefString(page, "k", "push-file");
        // The default file and the push file keep their own values for the same key.
        assertEquals("default-file", PreferenceUtils.getPrefString(page, "k", ""));
        assertEquals("push-file", PreferenceUtils.getPushPrefString(page, "k", ""));
        PreferenceUtils.clearPushPreference(page);
        assertEquals("", PreferenceUtils.getPushPrefString(page, "k", ""));
        // Clearing the push file does not touch the default file, where "k" is still present.
        assertTrue(PreferenceUtils.hasKey(page, "k"));

        PreferenceUtils preferences = new PreferenceUtils();
        // A read-only mount counts as no card: the path is empty and the file is null.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        assertEquals("", preferences.getSdPath());
        assertNull(preferences.getsdPathFile());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Only the MEDIA_MOUNTED state gives the external storage directory.
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), preferences.getSdPath());
    }

    /** Stands in for the launchers' badge providers and records what they are sent. */
    public static class LauncherProvider extends ContentProvider {
        /**
         * Static and shared by both registered authorities, so it holds entries from each launcher
         * path; it can also hold entries from an earlier test unless it is cleared.
         */
        static final List<Object> received = new ArrayList<>();

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Records a call as "method package class badgenumber", for example "change_badge
            // com.ixtavex.uni <launcher activity> 5".
            received.add(method + " " + extras.getString("package") + " " + extras.getString("class") + " " + extras.getInt("badgenumber"));
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Records an insert as "uri tag count", so the unread-count path can be checked as one
            // string.
            received.add(uri + " " + values.getAsString("tag") + " " + values.getAsInteger("count"));
            return uri;
        }

        /**
         * Returning true lets the provider register; the other members are not used by the badge
         * paths tested here.
         */
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri uri) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void badgeGoesToHuaweisProviderOnHuaweiAndToShortcutBadgerElsewhere() {
        SDK_Runtime page = launch(new Intent());
        Robolectric.buildContentProvider(LauncherProvider.class).create("com.huawei.android.launcher.settings");
        Robolectric.buildContentProvider(LauncherProvider.class).create("com.teslacoilsw.notifier");
        // Cleared after both providers are created so that the index checks below start from an
        // empty list.
        LauncherProvider.received.clear();
        BadgeModule module = new BadgeModule();
        module.mUniSDKInstance = new UniSDKInstance(page);

        ShadowBuild.setManufacturer("HUAWEI");
        module.setBadgeCount(5, null);
        // Exactly one entry means the Huawei path sent only the provider call and nothing through
        // the other launcher.
        assertEquals(List.of("change_badge com.ixtavex.uni " + SDK_Runtime.class.getName() + " 5"), LauncherProvider.received);

        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = "com.teslacoilsw.launcher";
        home.activityInfo.name = "com.teslacoilsw.launcher.Launcher";
        // Away from Huawei, the badge target is chosen from the home app that resolves this
        // intent, so one is given for it to find.
        shadowOf(page.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
        ShadowBuild.setManufacturer("Google");
        module.setBadgeCount(3, null);
        // Entry 1 is used because entry 0 is still the earlier Huawei call. The tag joins the
        // package and the launcher activity with "/", and the count is 3.
        assertEquals("content://com.teslacoilsw.notifier/unread_count com.ixtavex.uni/" + SDK_Runtime.class.getName() + " 3",
                LauncherProvider.received.get(1));
    }
}
