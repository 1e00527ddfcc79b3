package com.ixtavex.base.igexin

import java.io.Serializable

/**
 * 自定义的消息模型
 */
data class PushMsg(
    // 此对象的唯一标识
    val __UUID__: String,
    // 应用的 appId
    val appid: String = "",
    // 通知消息 ID
    val notifyId: Int,
    // 消息 ID
    val msgId: String,
    // 标题
    val title: String,
    // 消息内容
    val content: String,
    // 附加数据
    val payload: String
) : Serializable {

    /**
     * Used for received messages. __UUID__ and appid are left empty here.
     */
    constructor(notifyId: Int, msgId: String, title: String, content: String, payload: String) :
            this("", "", notifyId, msgId, title, content, payload)
}
