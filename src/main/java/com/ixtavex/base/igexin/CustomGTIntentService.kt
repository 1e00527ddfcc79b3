/*
 * Receives push SDK callbacks and turns each transmitted message into a system notification, plus
 * a broadcast for PushManageService. onReceiveMessageData parses the JSON payload, broadcasts the
 * receiver event, then calls notify. notify attaches a click broadcast and a delete broadcast,
 * both keyed by a random notification id. The inner receiver turns a click into the cancel event,
 * and a remove event into cancelling the notification with that id. notificationManager and the
 * receiver are set up in onCreate, so the callbacks rely on onCreate having run.
 */
package com.ixtavex.base.igexin

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.text.TextUtils
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.alibaba.fastjson.JSON
import com.igexin.sdk.GTIntentService
import com.igexin.sdk.PushManager
import com.igexin.sdk.message.GTCmdMessage
import com.igexin.sdk.message.GTNotificationMessage
import com.igexin.sdk.message.GTTransmitMessage
import com.ixtavex.base.igexin.util.L
import com.ixtavex.uni.R
import com.ixtavex.uni.plugin.PreferenceUtils
import java.util.Random

/**
 * 自定义的IntentService是Service组件的子类，继承GTIntentService，用来接收个推的消息及通知。
 */
class CustomGTIntentService : GTIntentService() {

    /**
     * Set in onCreate; notify dereferences it with !!, so it must not be used before onCreate.
     */
    var notificationManager: NotificationManager? = null

    override fun onCreate() {
        super.onCreate()
        notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // 绑定消息管理服务
        PushSdkManager.bindToService(this)

        // 注册 点击、移除 推送消息的事件
        val intentFilter = IntentFilter()
        // The click action is the one notify's content intent sends; the remove action comes from
        // PushManageService.removeMsg.
        intentFilter.addAction(packageName + ".notification.click.event")
        intentFilter.addAction(packageName + ".notification.remove.event")
        // Registered as not exported, so only this app's broadcasts reach it; onDestroy
        // unregisters this same instance.
        ContextCompat.registerReceiver(this, broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    override fun onDestroy() {
        unregisterReceiver(broadcastReceiver)
        super.onDestroy()
    }

    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when(intent.action) {
                "$packageName.notification.click.event" -> {
                    // These are the raw payload bytes that notify puts on the click intent;
                    // without them the click is ignored, even when a message id is present.
                    val byteArrayExtra = intent.getByteArrayExtra("push_msg_all")
                    if (byteArrayExtra != null) {
                        // 点击消息的回调
                        L.d(TAG, "click msg title -> " + JSON.parseObject(String(byteArrayExtra)).getString("title"))
                        // A non-empty id leads to the cancel event, which makes PushManageService
                        // drop the matching PushMsg from its list.
                        val payloadMsgId = intent.getStringExtra("push_msg_id")
                        // 不等于空，说明点击的是推送的通知消息
                        if (!TextUtils.isEmpty(payloadMsgId)) {
                            // 去除此消息
                            val msgIntent = Intent("$packageName.notification.cancel.event")
                            msgIntent.setPackage(packageName)
                            msgIntent.putExtra("push_msg_id", payloadMsgId)
                            sendBroadcast(msgIntent)
                        }
                    }
                }
                "$packageName.notification.remove.event" -> {
                    // Defaults to 0 when absent, and randomId never returns 0, so the id > 0 check
                    // skips broadcasts that carry no real notification id.
                    val id = intent.getIntExtra("push_msg_notify_id", 0)
                    if (id > 0 && notificationManager != null) {
                        // 代码移除消息的回调
                        try {
                            notificationManager!!.cancel(id)
                            L.d(TAG, "代码cancel msg:$id")
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }
    }

    /**
     * 参数解释：
     * context：Context
     * pid：Int
     */
    override fun onReceiveServicePid(context: Context, pid: Int) {
        L.d(TAG, "onReceiveServicePid -> $pid")
    }

    /**
     * 接收透传消息
     * 参数解释：
     * context：Context
     * msg：GTTransmitMessage
     *     msg.getAppid()      应用的appId String
     *     msg.getTaskId()     taskId String
     *     msg.getMessageId()  messageId String
     *     msg.getPayload()    消息内容 byte[]
     *     msg.getPkgName()    应用的包名 String
     *     msg.getClientId()   cId String
     */
    override fun onReceiveMessageData(context: Context, msg: GTTransmitMessage) {
        val appid = msg.appid
        val taskId = msg.taskId
        val messageId = msg.messageId
        val payload = msg.payload
        val pkgName = msg.pkgName
        val clientId = msg.clientId

        // 发送第三方消息回执
        PushManager.getInstance().sendFeedbackMessage(context, taskId, messageId, 90001)

        L.d(TAG, ("\n" +
                "             onReceiveMessageData -> appid = $appid\n" +
                "             taskid = $taskId\n" +
                "             messageid = $messageId\n" +
                "             pkg = $pkgName\n" +
                "             cid = $clientId\n" +
                "             ").trimIndent())

        // The feedback above is sent before this check, so a message with no payload is still
        // acknowledged.
        if (payload == null) {
            L.e(TAG, "receiver payload = null")
        } else {
            try {
                // One id per message serves as the notification id, the PushMsg notifyId and the
                // PendingIntent request code.
                val id = randomId()
                val data = String(payload)
                L.d(TAG, "receiver payload = $data")

                // The payload must be a JSON object with title, content and payload keys.
                // Malformed JSON throws. A missing key yields null, which the non-null PushMsg
                // parameters reject. In both cases the catch drops the message before the
                // broadcast and the notification.
                val jsonObject = JSON.parseObject(data)
                val title = jsonObject.getString("title")
                val content = jsonObject.getString("content")
                val payloadStr = jsonObject.getString("payload")

                // 通知广播的 action
                val pushMsgIntent = Intent("$packageName.notification.receiver.event")
                pushMsgIntent.setPackage(packageName)
                pushMsgIntent.putExtra("push_msg", PushMsg(id, messageId, title, content, payloadStr))
                // The broadcast goes out before notify, so the message is listed even if building
                // the notification throws afterwards.
                sendBroadcast(pushMsgIntent)
                notify(context, title, content, payloadStr, payload, messageId, id)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * data is the original payload bytes, carried on the click intent; msgId links both pending
     * intents back to the list entry.
     */
    private fun notify(context: Context, title: String, content: String, payload: String,
                       data: ByteArray, msgId: String, id: Int) {
        var title = title
        var content = content
        // An empty title falls back to the app name and empty content to a fixed prompt, so the
        // notification never shows blank text.
        if (title.isEmpty()) {
            title = resources.getString(R.string.app_name)
        }
        if (content.isEmpty()) {
            content = "您有一条通知消息，点击查看"
        }
        val channelId = "igexin_" + packageName
        // Channels exist only from Android O; creating a channel whose id already exists is
        // allowed, so doing it for each message needs no check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel(channelId, resources.getString(R.string.app_name) + "通知消息",
                    NotificationManager.IMPORTANCE_HIGH)
        }

        val intent = Intent("$packageName.notification.click.event")
        intent.setPackage(packageName)
        intent.putExtra("push_msg_all", data)
        intent.putExtra("push_msg_id", msgId)
        intent.putExtra("push_msg", PushMsg(id, msgId, title, content, payload))
        // Without an update flag, an existing PendingIntent with the same request code and action
        // is reused with its old extras, which is why each message gets its own id.
        val pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_IMMUTABLE)

        // Swiping the notification away sends the cancel event straight to PushManageService,
        // while a click goes through the click event first; both end with the list entry removed.
        val removeIntent = Intent("$packageName.notification.cancel.event")
        removeIntent.setPackage(packageName)
        L.d(TAG, "receiver a new msg:$msgId")
        removeIntent.putExtra("push_msg_id", msgId)
        // 注意：消息的 requestCode 必须不同，否则获取到的 msgId 会出现错乱
        val deleteIntent = PendingIntent.getBroadcast(context, id, removeIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        // PRIORITY_HIGH applies to devices before O, where there is no channel importance.
        val notification = NotificationCompat.Builder(this, channelId)
                .setAutoCancel(true) //点击后自动清除
                .setContentTitle(title)  //设置通知标题
                .setContentText(content)  //设置通知内容
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.mipmap.push_small)
                .setContentIntent(pendingIntent)
                .setDeleteIntent(deleteIntent)
                .setPriority(Notification.PRIORITY_HIGH) //设置该通知优先级
                .build() //构建通知实例
        // Posting with an id already in use replaces that notification; random ids make this
        // unlikely but do not exclude it.
        notificationManager!!.notify(id, notification)
    }

    private fun randomId(): Int {
        // nextInt(99999999) returns 0 to 99999998, so adding 1 gives 1 to 99999999; for example 0
        // becomes 1, and the result is always positive.
        return Random().nextInt(99999999) + 1
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private fun createNotificationChannel(channelId: String, channelName: String, importance: Int) {
        val channel = NotificationChannel(channelId, channelName, importance)
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(channel)
    }

    override fun onReceiveClientId(context: Context, clientid: String) {
        L.e(TAG, "onReceiveClientId -> clientid = $clientid")
        // Each new client id overwrites the earlier one under this preference key.
        PreferenceUtils.setPrefString(context, "com.ixtavex.push.igexin.clientId", clientid)
    }

    override fun onReceiveOnlineState(context: Context, online: Boolean) {
        L.d(TAG, "onReceiveOnlineState -> " + if (online) "online" else "offline")
    }

    override fun onReceiveCommandResult(context: Context, cmdMessage: GTCmdMessage) {
        L.d(TAG, "onReceiveCommandResult -> $cmdMessage")
    }

    override fun onNotificationMessageArrived(context: Context, message: GTNotificationMessage) {
        // trimIndent strips the common leading spaces, so the log shows one field per line.
        L.d(TAG, ("\n" +
                "             onNotificationMessageArrived -> appid = ${message.appid}\n" +
                "             taskid = ${message.taskId}\n" +
                "             messageid = ${message.messageId}\n" +
                "             pkg = ${message.pkgName}\n" +
                "             cid = ${message.clientId}\n" +
                "             title = ${message.title}\n" +
                "             content = ${message.content}\n" +
                "         ").trimIndent())
    }

    override fun onNotificationMessageClicked(context: Context, message: GTNotificationMessage) {
        L.d(TAG, ("\n" +
                "             onNotificationMessageClicked -> appid = ${message.appid}\n" +
                "             taskid = ${message.taskId}\n" +
                "             messageid = ${message.messageId}\n" +
                "             pkg = ${message.pkgName}\n" +
                "             cid = ${message.clientId}\n" +
                "             title = ${message.title}\n" +
                "             content = ${message.content}\n" +
                "        ").trimIndent())
    }

    companion object {
        private const val TAG = "CustomGTIntentService"
    }
}
