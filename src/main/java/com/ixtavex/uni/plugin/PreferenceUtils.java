/*
 * Static helpers over SharedPreferences, plus instance helpers that check external storage. Most
 * of the get/set helpers open the app's default preferences file on each call and write with
 * commit(), which blocks until the write finishes; its success result is discarded. The three push
 * helpers use a private file named by SharedPreferencesNAME instead. The storage helpers chain
 * together: getSdPath calls sdIsExist and then getsdPathFile, which checks again.
 */
package com.ixtavex.uni.plugin;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;

/**
 * 本地缓存类
 */
public class PreferenceUtils {
    /**
     * Names a file separate from the default preferences, so clearPushPreference never touches
     * keys stored by the other helpers.
     */
    public static final String SharedPreferencesNAME = "getuiPush";
    /**
     * 判断是否有内存卡
     */
    @SuppressWarnings("deprecation")
    public boolean sdIsExist() {
        String sdStatus = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts, so storage mounted read-only is reported as absent.
        if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
            return false;
        } else {
            return true;
        }
    }
    /*** 获取手机SD卡路径**/
    public String getSdPath() {
        if (!sdIsExist()) {
            // Returns an empty string, not null, when no card is mounted.
            return "";
        } else {
            return getsdPathFile().getAbsolutePath();
        }
    }
    public File getsdPathFile() {
        // Stays null when sdIsExist is false.
        File f = null;
        if(this.sdIsExist()){
            f= Environment.getExternalStorageDirectory();
        }
        return f;
    }

    /**
     * All the get/set helpers use the app's default preferences file, so keys share one namespace
     * with SharePrefrencePlugin, including the push extras that PushUtil saves.
     */
    public static String getPrefString(Context context, String toKey, String defVal) {
        SharedPreferences mSP = PreferenceManager
                .getDefaultSharedPreferences(context);
        String str = mSP.getString(toKey, defVal);
        return str;
    }

    public static void setPrefString(Context context, String toKey,
                                     String toValue) {

        SharedPreferences mSP = PreferenceManager
                .getDefaultSharedPreferences(context);
        mSP.edit().putString(toKey, toValue).commit();
    }

    /**
     * Returns defVal when the key is missing. A key holding a non-boolean value makes
     * SharedPreferences throw ClassCastException.
     */
    public static boolean getPrefBoolean(Context context, String toKey,
                                         boolean defVal) {
        SharedPreferences mSP = PreferenceManager
                .getDefaultSharedPreferences(context);
        boolean retValue = mSP.getBoolean(toKey, defVal);
        return retValue;
    }

    /**
     * Tells a key that is absent apart from one stored with a value equal to the default.
     */
    public static boolean hasKey(Context context, String key){
        SharedPreferences mSP = PreferenceManager
                .getDefaultSharedPreferences(context);
        return mSP.contains(key);
    }

    public static void setPrefBoolean(Context context, String toKey,
                                      boolean toValue) {

        SharedPreferences mSP = PreferenceManager
                .getDefaultSharedPreferences(context);

        mSP.edit().putBoolean(toKey, toValue).commit();
    }

    public static void setPrefInt(Context context, String toKey, int toValue) {

        SharedPreferences mSP = PreferenceManager
                .getDefaultSharedPreferences(context);

        mSP.edit().putInt(toKey, toValue).commit();
    }

    public static int getPrefInt(Context context, String toKey, int defValue) {

        SharedPreferences mSP = PreferenceManager
                .getDefaultSharedPreferences(context);

        int retvalue = mSP.getInt(toKey, defValue);
        return retvalue;
    }

    public static void setPrefFloat(Context context, String toKey, float toValue) {

        SharedPreferences mSP = PreferenceManager
                .getDefaultSharedPreferences(context);

        mSP.edit().putFloat(toKey, toValue).commit();
    }

    public static float getPrefFloat(Context context, String toKey, float defValue) {

        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);

        float retvalue = settings.getFloat(toKey, defValue);
        return retvalue;
    }

    /**
     * Writes to the same key space that getPrefLong reads.
     */
    public static void setSettingLong(Context context, String toKey, long toValue) {
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(context);
        settings.edit().putLong(toKey, toValue).commit();
    }

    public static long getPrefLong(Context context, String toKey, long defValue) {

        SharedPreferences mSP = PreferenceManager
                .getDefaultSharedPreferences(context);

        long retvalue = mSP.getLong(toKey, defValue);
        return retvalue;
    }

    /**
     * 清除所有的SharedPrefrecne
     */
    public static void clearPreference(Context p_Context,
                                       SharedPreferences p_Preferences) {

        // Clears whichever preferences object is passed in; p_Context is not read.
        SharedPreferences.Editor editor = p_Preferences.edit();
        editor.clear();
        editor.commit();
    }

    public static  String getPushPrefString(Context context, String toKey, String defVal) {

        // Reads the separate push file, not the default preferences.
        SharedPreferences mSP = context.getSharedPreferences(SharedPreferencesNAME , Context.MODE_PRIVATE);

        String str = mSP.getString(toKey, defVal);
        return str;
    }

    public static void setPushPrefString(Context context, String toKey,
                                     String toValue) {

        SharedPreferences mSP =  context.getSharedPreferences(SharedPreferencesNAME , Context.MODE_PRIVATE);
        mSP.edit().putString(toKey, toValue).commit();
    }

    public static void clearPushPreference(Context p_Context) {
        // Clears only the push file, so default-preference keys survive.
        SharedPreferences p_Preferences =  p_Context.getSharedPreferences(SharedPreferencesNAME , Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = p_Preferences.edit();
        editor.clear();
        editor.commit();
    }
}
