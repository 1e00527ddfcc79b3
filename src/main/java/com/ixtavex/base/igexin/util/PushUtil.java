/*
 * Saves a fixed set of push parameters from an Intent's extras as one JSON string in preferences,
 * and reads it back or clears it. saveExtra copies the recognised keys into a PushExtra, turns it
 * into JSON with Gson and stores it under PUSH_PARAMS; getExtra returns that string, and
 * clearExtra overwrites it with an empty one.
 */
package com.ixtavex.base.igexin.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ixtavex.uni.plugin.PreferenceUtils;

import java.util.Arrays;
import java.util.List;

public class PushUtil {
    public static final String TAG = PushUtil.class.getSimpleName();

    /**
     * The preference key under which saveExtra, getExtra and clearExtra keep the JSON string.
     */
    public static final String PUSH_PARAMS = "com.ixtavex.xadj.push.extra";

    public static final String PARAMS_columnType = "columnType";
    public static final String PARAMS_linkUrl = "linkUrl";
    public static final String PARAMS_id = "id";
    public static final String PARAMS_type = "type";
    public static final String PARAMS_subColumnType = "subColumnType";
    public static final String PARAMS_columnName= "columnName";

    public static void saveExtra(Context context, Intent intent){
        // Only these six keys are copied; the switch below needs one case per entry here.
        final List<String> params = Arrays.asList(
                PARAMS_columnType,
                PARAMS_linkUrl,
                PARAMS_id,
                PARAMS_type,
                PARAMS_subColumnType,
                PARAMS_columnName
        );

        // An intent without extras gives a null bundle, which leaves matchCount at zero so nothing
        // is saved.
        Bundle bundle = intent.getExtras();

        PushExtra extra = new PushExtra();
        int matchCount = 0;
        if (bundle != null) {
            // Unknown keys are ignored; each recognised key increments matchCount even if reading
            // it throws.
            for (String k : bundle.keySet()) {
                if (params.contains(k)) {
                    try {
                        switch (k) {
                            case PARAMS_columnType:
                                // With the two-argument getString, a key mapped to null yields an
                                // empty string instead of null.
                                extra.setColumnType(bundle.getString(k, ""));
                                break;
                            case PARAMS_linkUrl:
                                extra.setLinkUrl(bundle.getString(k, ""));
                                break;
                            case PARAMS_id:
                                extra.setId(bundle.getString(k, ""));
                                break;
                            case PARAMS_type:
                                extra.setType(bundle.getString(k, ""));
                                break;
                            case PARAMS_subColumnType:
                                extra.setSubColumnType(bundle.getString(k, ""));
                                break;
                            case PARAMS_columnName:
                                extra.setColumnName(bundle.getString(k, ""));
                                break;
                            default:
                                break;
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    matchCount ++;
                }
            }
        }

        String json = "";
        // Example: extras holding only id "42" give matchCount 1 and JSON with that id set; extras
        // with none of the keys keep json empty, so an earlier saved value is left in place.
        if(matchCount > 0) {
            json = new Gson().toJson(extra);
        }
        // Preferences are written only when JSON was produced, so an intent with no recognised
        // keys never replaces stored data.
        if(!TextUtils.isEmpty(json)){
            L.d(TAG, "save extra json string is:" + json);
            PreferenceUtils.setPrefString(context, PUSH_PARAMS, json);
        }
    }


    /**
     * 获取存储的extra参数
     * @param context 上下文
     * @return json string
     */
    public static String getExtra(Context context){
        // Returns an empty string both when nothing was ever saved and after clearExtra, so
        // callers cannot tell the two cases apart.
        String json = PreferenceUtils.getPrefString(context, PUSH_PARAMS, "");
        L.d(TAG, "get extra json string is:" + json);
        return json;
    }

    /**
     * 清除缓存
     * @param context
     */
    public static void clearExtra(Context context){
        L.d(TAG, "clear extra json string");
        // Writes an empty string rather than removing the key, which getExtra then returns just as
        // when nothing was ever saved.
        PreferenceUtils.setPrefString(context, PUSH_PARAMS, "");
    }
}
