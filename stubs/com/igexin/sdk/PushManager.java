/*
 * Replacement for the Getui SDK's entry point: it makes this install's client id and hands it to
 * the app's GTIntentService, and logs the receipts that the app sends for its messages.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.util.Log;

import java.util.UUID;

public class PushManager {
    private static final String TAG = "PushManager";
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("igexin_replacement", Context.MODE_PRIVATE);
        String clientId = preferences.getString("clientid", null);
        if (clientId == null) {
            // The client id is a random dashless UUID made and kept on the device, unlike the
            // Getui SDK, whose client id is assigned by its push cloud.
            clientId = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString("clientid", clientId).apply();
        }
        Class<?> service = findIntentService(context);
        if (service == null) {
            Log.w(TAG, "no GTIntentService is declared in the manifest");
            return;
        }
        context.startService(new Intent(context, service).putExtra(GTIntentService.EXTRA_CLIENT_ID, clientId));
    }

    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        Log.i(TAG, "feedback taskid = " + taskId + ", messageid = " + messageId + ", actionid = " + actionId);
        // The stub only logs the receipt and always returns true; unlike the Getui SDK, it sends
        // nothing to the push cloud.
        return true;
    }

    private static Class<?> findIntentService(Context context) {
        try {
            ServiceInfo[] services = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES).services;
            for (ServiceInfo info : services == null ? new ServiceInfo[0] : services) {
                Class<?> type = Class.forName(info.name);
                if (GTIntentService.class.isAssignableFrom(type)) {
                    return type;
                }
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            Log.e(TAG, "cannot read the declared services", e);
        }
        return null;
    }
}
