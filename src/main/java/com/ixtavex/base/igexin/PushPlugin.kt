/*
 * Exposes push-notification calls to a DCloud webview: it starts the push SDK, returns the stored
 * client id, lists and removes stored messages, and delivers click and receive events to
 * JavaScript callbacks. Listing and removal go through PushSdkManager's bound service. Each
 * message is given to JavaScript under one id that joins msgId and notifyId, and remove splits
 * that id back apart. No event reaches JavaScript until addEventListener has run: it stores a
 * webview and callback id for each event type and registers one broadcast receiver, which passes
 * each PushMsg to dispatchEvent to run a script in the stored webview.
 */
package com.ixtavex.base.igexin

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.RemoteException
import android.text.TextUtils
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixtavex.uni.plugin.PreferenceUtils
import io.dcloud.common.DHInterface.IWebview
import io.dcloud.common.DHInterface.StandardFeature
import io.dcloud.common.adapter.ui.AdaUniWebView
import io.dcloud.common.util.JSUtil
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class PushPlugin : StandardFeature() {

    /**
     * Joins msgId and notifyId into the "__UUID__" value; for example, msgId "abc" and notifyId 7
     * give "abc__uuid__7", and remove splits on the same text.
     */
    private val MESSAGE_UUID_SPLIT = "__uuid__"

    private var activity: Activity? = null
    private var eventClickIWebview: IWebview? = null
    private var eventClickCallbackId: String = ""
    private var eventReceiveIWebview: IWebview? = null
    private var eventReceiveCallbackId: String = ""
    private var broadcastReceiverRegistered = false
    /**
     * Reacts only to the two actions prefixed with the activity's package name, and does nothing
     * while activity is unset; a missing or mistyped push_msg extra makes the cast throw, and that
     * is caught here.
     */
    private val eventBroadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            activity?.apply {
                try {
                    val action = intent.action
                    if (action == "${packageName}.notification.click.event") {
                        dispatchEvent("click", intent.getSerializableExtra("push_msg") as PushMsg)
                    } else if (action == "${packageName}.notification.receiver.event") {
                        dispatchEvent("receive", intent.getSerializableExtra("push_msg") as PushMsg)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

        }
    }

    fun setAutoNotification(pWebview: IWebview, array: JSONArray) {
        // The app's activity is the SDK context; the callback named by argument 0 then gets an
        // empty array and OK, with no keep-alive.
        val activity = pWebview.obtainFrameView().obtainApp().activity
        PushSdkManager.initIGexinSdk(activity)
        JSUtil.execCallback(pWebview, array.optString(0), JSONArray(), JSUtil.OK, false)
    }

    fun getClientInfo(iWebview: IWebview, array: JSONArray?): String {
        val activity = iWebview.obtainFrameView().obtainApp().activity

        val jresult = JSONObject()
        // Gives an empty clientid when no id has been stored in preferences.
        val clientid = PreferenceUtils.getPrefString(activity, "com.ixtavex.push.igexin.clientId", "")

        Log.d("PushPlugin", "webview get clientid is $clientid")

        try {
            jresult.put("clientid", clientid)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return JSUtil.wrapJsVar(jresult)
    }

    @Throws(RemoteException::class, JSONException::class)
    fun getAllMessage(pWebview: IWebview, array: JSONArray): String {
        val jsonArray = JSONArray()
        val type = object : TypeToken<List<PushMsg?>?>() {}.type
        // allMessage yields "[]" while the service is unbound, so the result is then an empty
        // array; a null Gson result is skipped too.
        val pushMsgs: List<PushMsg>? = Gson().fromJson(PushSdkManager.allMessage, type)
        pushMsgs?.forEach {
            it.apply {
                val pushMsgJson = JSONObject()
                pushMsgJson.put("__UUID__", msgId + MESSAGE_UUID_SPLIT + notifyId)
                pushMsgJson.put("appid", "appid")
                pushMsgJson.put("title", title)
                pushMsgJson.put("content", content)
                pushMsgJson.put("payload", payload)
                jsonArray.put(pushMsgJson)
            }
        }
        return JSUtil.wrapJsVar(jsonArray)
    }


    @Throws(JSONException::class)
    fun remove(pWebview: IWebview, array: JSONArray) {
        // Argument 0 must be a "__UUID__" value; text without the separator, or text that splits
        // into other than two parts, is silently ignored.
        val uuid = array.getString(0)
        if (uuid.contains(MESSAGE_UUID_SPLIT)) {
            val uuidArr = uuid.split(MESSAGE_UUID_SPLIT).toTypedArray()
            if (uuidArr.size == 2) {
                try {
                    // A notifyId part that is not an integer throws NumberFormatException, which
                    // is caught below along with remote errors.
                    PushSdkManager.removeMsg(uuidArr[0], uuidArr[1].toInt())
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    @Throws(JSONException::class)
    fun addEventListener(iWebview: IWebview, pJsArgs: JSONArray?) {
        activity = iWebview.obtainFrameView().obtainApp().activity
        // Index 1 holds the callback id and index 2 the event name; a later call for the same
        // event replaces the earlier webview and callback, and other names only set activity and
        // register the receiver.
        val event = pJsArgs!!.getString(2)
        val intentFilter = IntentFilter()
        if (event == "click") {
            eventClickCallbackId = pJsArgs.getString(1)
            eventClickIWebview = iWebview
        } else if (event == "receive") {
            eventReceiveCallbackId = pJsArgs.getString(1)
            eventReceiveIWebview = iWebview
        }
        // The flag keeps the single receiver from being registered twice across calls.
        if (!broadcastReceiverRegistered) {
            activity?.apply {
                intentFilter.addAction(packageName + ".notification.click.event")
                intentFilter.addAction(packageName + ".notification.receiver.event")
                // Android 13 and later need an export flag; RECEIVER_NOT_EXPORTED keeps broadcasts
                // from other apps out.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    registerReceiver(eventBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED)
                } else {
                    registerReceiver(eventBroadcastReceiver, intentFilter)
                }
                broadcastReceiverRegistered = true
            }
        }

    }

    private fun dispatchEvent(evtType: String, pushMsg: PushMsg) {
        try {
            // The three placeholders take the callback id, the event type and the message JSON, in
            // that order.
            var js: String = "window." + "__Mkey__Push__.execCallback_Push('%s', '%s', %s);"
            var iWebview: IWebview? = null
            var callBackId: String? = ""
            if (evtType == "click") {
                iWebview = eventClickIWebview
                callBackId = eventClickCallbackId
            } else if (evtType == "receive") {
                iWebview = eventReceiveIWebview
                callBackId = eventReceiveCallbackId
            }
            iWebview?.apply {
                // AdaUniWebView pages reach the callback through plus.push rather than window.
                if (this is AdaUniWebView) {
                    js = "plus.push." + "__Mkey__Push__.execCallback_Push('%s', '%s', %s);"
                }
                // When no listener is stored for this event type, iWebview is null and no script
                // runs.
                executeScript(String.format(js, callBackId, evtType, toJSON(pushMsg)))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun toJSON(pushMsg: PushMsg): String {
        val jsonObj = JSONObject()
        try {
            pushMsg.apply {
                jsonObj.put("__UUID__", msgId + MESSAGE_UUID_SPLIT + notifyId)
                jsonObj.put("title", title)
                jsonObj.put("appid", "appid")
                jsonObj.put("content", content)
                // A payload that parses as a JSON object is embedded as an object; any other
                // payload stays a string. For example, {"a":1} becomes payload: {"a":1}, and hello
                // stays "hello".
                if (TextUtils.isEmpty(payload)) {
                    jsonObj.put("payload", payload)
                } else {
                    var jsonObject: JSONObject? = null
                    try {
                        jsonObject = JSONObject(payload)
                    } catch (e: Exception) {
                        // ignore
                    }
                    if (jsonObject != null) {
                        jsonObj.put("payload", jsonObject)
                    } else {
                        jsonObj.put("payload", payload)
                    }
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return jsonObj.toString()
    }
}
