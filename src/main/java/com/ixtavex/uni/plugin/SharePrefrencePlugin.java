/*
 * Connects JavaScript calls from a DCloud webview to the default-preferences store in
 * PreferenceUtils. Each method reads its arguments by position from the JSONArray, with index 0
 * always holding the callback id. Each one replies through JSUtil.execCallback with status OK and
 * keep-alive false. getPushExtra works as a read-once hand-off: it returns the stored push extra
 * and then blanks it.
 */
package com.ixtavex.uni.plugin;

import android.text.TextUtils;

import com.ixtavex.base.igexin.util.PushUtil;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.common.util.JSUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SharePrefrencePlugin extends StandardFeature {

    /**
     * Reuses the key from PushUtil, so reads here see exactly what PushUtil.saveExtra stored.
     */
    public static final String OFFLINE_PUSH_EXTRA = PushUtil.PUSH_PARAMS;

    //保存数据  @param toValue
    public void saveItem(IWebview pWebview, JSONArray array) {

        String callbackId = array.optString(0);
        String key = array.optString(1);
        // optString returns "" for a missing index, so calling with only a key saves an empty
        // string.
        String toValue = array.optString(2);

        JSONArray injectArray = new JSONArray();

        // The reply is an empty array, which only confirms that the write is done.
        PreferenceUtils.setPrefString(pWebview.getContext(), key, toValue);
        JSUtil.execCallback(pWebview, callbackId, injectArray, JSUtil.OK, false);
    }

    //获取数据   @param defVal
    public void getItem(IWebview pWebview, JSONArray array) {
        String callbackId = array.optString(0);
        String key = array.optString(1);
        // Here too a missing default becomes "", so an absent key reads back as "" unless JS
        // supplies a default.
        String defVal = array.optString(2);

        //读取缓存的值，放到回调数据中
        String value = PreferenceUtils.getPrefString(pWebview.getContext(), key, defVal);
        JSONObject data = new JSONObject();
        try {
            data.put("value",value);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSUtil.execCallback(pWebview, callbackId, data, JSUtil.OK, false);
    }

    //获取push notify extra
    public void getPushExtra(IWebview pWebview, JSONArray array) {
        String callbackId = array.optString(0);
        // Reads the default preferences file under the key that PushUtil.saveExtra writes.
        String pushExtra = PreferenceUtils.getPrefString(pWebview.getContext(), OFFLINE_PUSH_EXTRA, "");
        JSONObject data = new JSONObject();
        try {
            // An empty extra gives an empty object with no "value" key, so JS has to test whether
            // the key exists.
            if (!TextUtils.isEmpty(pushExtra)) {
                data.put("value",pushExtra);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSUtil.execCallback(pWebview, callbackId, data, JSUtil.OK, false);
        // Blanked after the callback, so a second call returns {} until PushUtil saves new extras.
        PreferenceUtils.setPrefString(pWebview.getContext(), OFFLINE_PUSH_EXTRA, "");
    }
}
