/*
 * Replacement for the Getui SDK's push service (no registry serves the SDK): the app declares a
 * subclass in its manifest; the connection to the push cloud is not rebuilt, so it binds nothing.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
