/*
 * Robolectric tests that build SDK_Runtime, PermissionActivity, WXEntryActivity and
 * CustomGTService from the app's manifest and resources, then check the results through shadows.
 * Each test builds its own activities. The only state carried between steps of the first test is
 * the push extra that PushUtil stores against the shared application, and that test clears it
 * before it ends. The permission test depends on order: a row asks for the permission on its first
 * tap, and a later tap opens the settings page only after a result has been fed back.
 */
package com.ixtavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.ixtavex.base.igexin.CustomGTService;
import com.ixtavex.base.igexin.util.PushUtil;
import com.ixtavex.snxf.PermissionActivity;
import com.ixtavex.snxf.PermissionManageModule;
import com.ixtavex.snxf.wxapi.WXEntryActivity;
import com.ixtavex.uni.R;
import com.ixtavex.uni.SDK_Runtime;

import io.dcloud.feature.uniapp.common.UniSDKInstance;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The launcher saves a notification tap's push extras; the permission screen; the WeChat callback
 * activity and the push service.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchAndPermissionTest {
    /**
     * PushUtil writes and reads the saved extras against this application, so what the first
     * launch saves is what the second launch must leave alone.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void launchSavesKnownExtrasAndKeepsThemWhenTheIntentHasNone() throws Exception {
        // The key "other" matches no PushExtra field, so only linkUrl and id should be saved,
        // which is why the length check expects 2.
        Intent tap = new Intent(app, SDK_Runtime.class)
                .putExtra("linkUrl", "https://example.org/a").putExtra("id", "42").putExtra("other", "x");
        // create() alone is enough for the launcher to save the extras; resume is not needed.
        Robolectric.buildActivity(SDK_Runtime.class, tap).create();
        JSONObject saved = new JSONObject(PushUtil.getExtra(app));
        assertEquals("https://example.org/a", saved.getString("linkUrl"));
        assertEquals("42", saved.getString("id"));
        assertEquals(2, saved.length());

        // This intent carries none of the known keys, so the earlier JSON must survive unchanged
        // rather than be replaced by an empty object.
        Robolectric.buildActivity(SDK_Runtime.class, new Intent(app, SDK_Runtime.class).putExtra("other", "y")).create();
        assertEquals(saved.toString(), new JSONObject(PushUtil.getExtra(app)).toString());

        // After clearing, getExtra returns the empty string, not "{}", so callers must handle a
        // value that is not JSON.
        PushUtil.clearExtra(app);
        assertEquals("", PushUtil.getExtra(app));
    }

    @Test
    public void moduleStartOpensThePermissionScreen() {
        SDK_Runtime page = Robolectric.buildActivity(SDK_Runtime.class).setup().get();
        PermissionManageModule module = new PermissionManageModule();
        // The module starts its activity from the page given here; without an instance it would
        // have no context to launch from.
        module.mUniSDKInstance = new UniSDKInstance(page);
        module.start(null, null);
        assertEquals(PermissionActivity.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void firstTapAsksAndLaterTapsOpenAppSettings() {
        PermissionActivity screen = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(screen);
        // On the first tap the row asks for both location permissions together, under request code
        // 100.
        screen.findViewById(R.id.request_location).performClick();
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(100, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION}, request.requestedPermissions);
        // Under Robolectric, the permission request also shows up as a started activity with the
        // system request action, so this check consumes it from the queue.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadow.getNextStartedActivity().getAction());

        // Feeding back a denial for both permissions marks the row as already asked, so from now
        // on it no longer requests.
        screen.onRequestPermissionsResult(100, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        screen.findViewById(R.id.request_location).performClick();
        assertOpensAppSettings(shadow.getNextStartedActivity());

        // Another row keeps its own first-time flag.
        screen.findViewById(R.id.request_audio).performClick();
        // The audio row has not been tapped yet, so it still asks, and under its own code 103.
        assertEquals(103, shadow.getLastRequestedPermission().requestCode);
    }

    @Test
    public void grantedRowReadsAllowedOnResumeAndOpensSettingsAndBackCloses() {
        ActivityController<PermissionActivity> controller = Robolectric.buildActivity(PermissionActivity.class).setup();
        PermissionActivity screen = controller.get();
        TextView camera = screen.findViewById(R.id.camera_permission_status);
        // Until the permission is granted, the status view shows the row's own label.
        assertEquals("相机", camera.getText().toString());

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Granting alone does not change the text; the status is refreshed only when the screen
        // resumes.
        controller.pause().resume();
        assertEquals("已允许", camera.getText().toString());
        // The location row was not granted, so it still shows its label after the same resume.
        assertEquals("定位", ((TextView) screen.findViewById(R.id.location_permission_status)).getText().toString());

        screen.findViewById(R.id.request_camera).performClick();
        assertOpensAppSettings(shadowOf(screen).getNextStartedActivity());
        // A granted row goes straight to settings and never issues a permission request.
        assertEquals(null, shadowOf(screen).getLastRequestedPermission());

        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.back).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void weChatCallbackAndPushServiceAreDeclaredAndStart() throws Exception {
        PackageManager packages = app.getPackageManager();
        // The WeChat callback activity must be exported in the manifest so that it can be started
        // from outside the app.
        assertTrue(packages.getActivityInfo(new ComponentName(app, WXEntryActivity.class), 0).exported);
        assertEquals(CustomGTService.class.getName(),
                packages.getServiceInfo(new ComponentName(app, CustomGTService.class), 0).name);
        assertFalse(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
        // The service is only started here; the test passes as long as create and startCommand do
        // not throw.
        Robolectric.buildService(CustomGTService.class).create().startCommand(0, 1);
    }

    /**
     * Checks that an intent opens this package's details page in system settings, as in "package:"
     * followed by the application id.
     */
    private void assertOpensAppSettings(Intent intent) {
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals(Uri.parse("package:" + app.getPackageName()), intent.getData());
    }
}
