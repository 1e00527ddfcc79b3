/*
 * Keeps an in-memory list of received push messages and exposes it through a bound AIDL binder.
 * Entries arrive through the receiver event that CustomGTIntentService broadcasts, or through
 * addMsg. They leave through the cancel event or removeMsg. removeMsg also broadcasts the remove
 * event, so CustomGTIntentService cancels the matching notification.
 */
package com.ixtavex.base.igexin

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.IBinder
import android.text.TextUtils
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixtavex.base.igexin.util.L
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 消息管理服务
 * 用来管理接收到的推送消息列表
 */
class PushManageService : Service() {
    /**
     * Same tag string as CustomGTIntentService, so both services log under one name.
     */
    private val TAG = "CustomGTIntentService"

    /**
     * The list lives only in this service instance. It is emptied in onCreate() and is not
     * persisted. Broadcasts change it on the main thread while binder calls use it on theirs.
     */
    var notificationList: MutableList<PushMsg> = CopyOnWriteArrayList()
    // 新的通知消息接收。接受的 action
    private var actionReceiver = ""
    // 取消通知消息。接受的 action
    private var actionCancel = ""

    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when(intent?.action) {
                // 收到新的透传消息
                actionReceiver -> {
                    try {
                        // A missing or non-PushMsg extra makes the cast throw, and the catch
                        // leaves the list unchanged.
                        val pushMsg = intent.getSerializableExtra("push_msg") as PushMsg
                        notificationList.add(pushMsg)
                        L.d(TAG, "add new msg to list: $pushMsg")
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                // 已读的消息
                actionCancel -> {
                    intent.getStringExtra("push_msg_id")?.run {
                        if (!TextUtils.isEmpty(this)) {
                            // Removes every entry with this msgId; the log line runs once for each
                            // entry checked, not only for matches.
                            notificationList.removeIf {
                                // 从消息列表中把此消息移除
                                L.d(TAG, "remove msg to list: $this")
                                it.msgId == this
                            }
                        }
                    }
                }
            }
        }
    }

    private val stub = object : IPushManageAidlInterface.Stub() {
        override fun addMsg(msg: String?) {
            // Gson fills fields by reflection, so keys missing from msg stay null and the appid
            // default is not applied.
            notificationList.add(Gson().fromJson(msg, PushMsg::class.java))
        }

        override fun removeMsg(msgId: String, notifyId: Int) {
            notificationList.removeIf {
                // 从消息列表中把此消息移除
                L.d(TAG, "remove msg to list: $msgId")
                it.msgId == msgId
            }

            // 移除消息
            val intent = Intent("$packageName.notification.remove.event")
            intent.setPackage(packageName)
            intent.putExtra("push_msg_notify_id", notifyId)
            sendBroadcast(intent)
        }

        override fun getAllMessage(): String {
            val type = object : TypeToken<List<PushMsg>>() {}.type
            return try {
                Gson().toJson(notificationList, type)
            } catch (e: Exception) {
                "[]"
            }
        }
    }

    override fun onCreate() {
        super.onCreate()

        notificationList.clear()

        // packageName needs the attached context, so the action strings are built here and not in
        // the field initializers.
        actionReceiver = "$packageName.notification.receiver.event"
        actionCancel = "$packageName.notification.cancel.event"

        // 注册 接收、取消 推送消息的事件
        val intentFilter = IntentFilter()
        intentFilter.addAction(actionReceiver)
        intentFilter.addAction(actionCancel)
        ContextCompat.registerReceiver(this, broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    override fun onDestroy() {
        unregisterReceiver(broadcastReceiver)
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder {
        // Every bind returns the same stub, so all clients share one list.
        return stub
    }
}
