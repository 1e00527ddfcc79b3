/*
 * Wraps android.util.Log behind one static switch that starts off, so every call is dropped until
 * writeLogs(true). Single-argument methods log under the fixed tag "errors", and two-argument
 * methods log under the tag the caller passes.
 */
package com.ixtavex.base.igexin.util;

import android.util.Log;

public class L {
    /**
     * Throwing here stops instances from being created even through reflection; every method is
     * static.
     */
    private L() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    private static final String TAG = "errors";
    /**
     * Checked by every logging method; it starts false, so no output appears until writeLogs(true)
     * is called.
     */
    private static boolean isDebug = false;  //总开关


    /**
     * Affects all later calls from anywhere in the process; passing false silences them again.
     */
    public static void writeLogs(boolean isDebug) {
        L.isDebug = isDebug;
    }

    public static void v(String message) {
        if (isDebug)
            Log.v(TAG, message);
    }

    public static void d(String message) {
        if (isDebug)
            Log.d(TAG, message);
    }

    public static void i(String message) {
        if (isDebug)
            Log.i(TAG, message);

    }

    public static void w(String message) {
        if (isDebug)
            Log.w(TAG, message);

    }

    public static void e(String message) {
        if (isDebug)
            Log.e(TAG, message);

    }

    /**
     * This parameter hides the class's TAG field, so the caller's tag is the one used.
     */
    public static void v(String TAG, String message) {
        if (isDebug)
            Log.v(TAG, message);
    }

    public static void d(String TAG, String message) {
        if (isDebug)
            Log.d(TAG, message);
    }

    public static void i(String TAG, String message) {
        if (isDebug)
            Log.i(TAG, message);

    }

    public static void w(String TAG, String message) {
        if (isDebug)
            Log.w(TAG, message);
    }

    public static void e(String TAG, String message) {
        if (isDebug)
            Log.e(TAG, message);
    }
}
