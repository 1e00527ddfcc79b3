/*
 * Sets the app icon's badge number when uni-app JavaScript asks. setBadgeCount picks a path by
 * Build.MANUFACTURER. One maker gets a direct content-provider call built from the package name
 * and the launcher activity found by getLauncherClassName. Every other maker goes through
 * ShortcutBadger. Exceptions on either path are printed and swallowed, and the log line runs only
 * when no exception occurs.
 */
package com.ixtavex.uni.plugin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import me.leolin.shortcutbadger.ShortcutBadger;

public class BadgeModule extends UniModule {
    public static final String TAG = BadgeModule.class.getSimpleName();
    UniJSCallback mCallback;

    @UniJSMethod(uiThread = true)
    public void setBadgeCount(int num, UniJSCallback callback) {
        Activity activity = (Activity) mUniSDKInstance.getContext();
        mCallback = callback;
        try {
            String manufacturer = Build.MANUFACTURER;
            // The match ignores case; any other value, including an empty one, falls through to
            // ShortcutBadger.
            if (manufacturer.equalsIgnoreCase("HUAWEI")) {
                setHuaweiBadgeNum(activity, num);
            } else {
                ShortcutBadger.applyCount(activity, num);
            }
            Log.d(TAG, "设置角标为" + num);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setHuaweiBadgeNum(Activity activity, int badgeNum) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("package", activity.getPackageName());
            bundle.putString("class", getLauncherClassName(activity));
            bundle.putInt("badgenumber", badgeNum);
            // The provider method "change_badge" receives the package, the launcher class and the
            // count under the keys set above. The null argument is the method's optional string
            // argument.
            activity.getContentResolver().call(
                    Uri.parse("content://com.huawei.android.launcher.settings/badge/"),
                    "change_badge", null, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves this package's MAIN/LAUNCHER activity, first restricted to MATCH_DEFAULT_ONLY. If
     * nothing resolves, it retries with flags 0, which drops the default-category requirement.
     */
    private String getLauncherClassName(Activity activity) {
        PackageManager pm = activity.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setPackage(activity.getPackageName());
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        ResolveInfo resolveInfo = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfo == null) {
            resolveInfo = pm.resolveActivity(intent, 0);
        }
        return resolveInfo.activityInfo.name;
    }
}
