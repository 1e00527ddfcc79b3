/*
 * Wraps the push SDK and a message-store service reached over AIDL. bindToService starts and binds
 * the service and stores its interface in mService. Message reads and removals go through
 * mService, so until the connection arrives, or after a disconnect, reads return "[]" and removals
 * do nothing. initIGexinSdk starts the SDK on its own, apart from the binding.
 */
package com.ixtavex.base.igexin

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.os.RemoteException
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.igexin.sdk.PushManager
import com.ixtavex.base.igexin.util.L

class PushSdkManager {
    companion object {
        /**
         * Binding is asynchronous, so this stays null until onServiceConnected runs, and it
         * returns to null on disconnect.
         */
        var mService: IPushManageAidlInterface? = null

        /**
         * 绑定消息处理服务
         */
        fun bindToService(context: Context) {
            val intent = Intent(context, PushManageService::class.java)
            // Starting the service as well as binding it keeps it running apart from this binding.
            context.startService(intent)
            val connection: ServiceConnection = object : ServiceConnection {
                override fun onServiceConnected(
                    name: ComponentName?,
                    service: IBinder?
                ) {
                    mService = IPushManageAidlInterface.Stub.asInterface(service)
                    L.d("PushMsgManager", "service onServiceConnected")
                }

                override fun onServiceDisconnected(name: ComponentName?) {
                    mService = null
                    L.d("PushMsgManager", "service onServiceDisconnected")
                }
            }
            context.bindService(intent, connection, Context.BIND_AUTO_CREATE)
        }


        fun initIGexinSdk(context: Context) {
            PushManager.getInstance().initialize(context)
        }

        private fun logInitialize(text: String) {
            Log.i("PUSH_LOG", text)
        }

        /**
         * 获取消息列表
         *
         * @return 消息列表 json
         */
        val allMessage: String
            @Throws(RemoteException::class)
            get() {
                val service = mService
                if (service != null) {
                    // A null list from the service also falls back to "[]".
                    service.allMessage?.apply {
                        return this
                    }
                }
                return "[]"
            }

        /**
         * 删除某条消息
         *
         * @param msg 个推消息体
         */
        @Throws(RemoteException::class)
        private fun removeMsg(msg: PushMsg) {
            removeMsg(msg.msgId, msg.notifyId)
        }

        /**
         * 删除某条消息
         */
        @Throws(RemoteException::class)
        fun removeMsg(messageId: String, notifyId: Int) {
            // Does nothing when the service is not connected.
            mService?.removeMsg(messageId, notifyId)
        }

        /**
         * 删除第一条消息
         */
        fun removeFirst() {
            try {
                val type = object : TypeToken<List<PushMsg?>?>() {}.type
                // The "first" message is element 0 of the service's JSON list; an empty list or an
                // unbound service removes nothing, and parse or remote errors are caught below.
                val pushMsgs: List<PushMsg>? = Gson().fromJson(allMessage, type)
                if (pushMsgs != null && pushMsgs.isNotEmpty()) {
                    removeMsg(pushMsgs[0])
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
