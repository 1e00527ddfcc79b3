/*
 * Holds Intent extra keys for push message fields and suffixes for notification received, clicked,
 * removed and cancelled events; each suffix begins with a dot and is not a complete action name by
 * itself.
 */
package com.ixtavex.base.igexin.util;

/**
 获取Action Intent
 */
public class IntentAction {
    /**推送信息相关*/
    public static final String MESSAGE_ID = "push_msg_id";
    /**
     * Sender and receiver of an extra must use the same constant, since it is looked up by this
     * exact key.
     */
    public static final String MESSAGE_ALL = "push_msg_all";
    public static final String MESSAGE_TITLE = "push_msg_title";
    public static final String MESSAGE_CONTENT = "push_msg_content";
    public static final String MESSAGE_PAYLOAD = "push_msg_payload";
    public static final String MESSAGE_NOTIFY_ID = "push_msg_notify_id";
    public static final String MESSAGE_OBJECT = "push_msg";
    /** 通知消息接收Receiver*/
    public static final String NOTIFICATION_RECEIVER_ACTION = ".notification.receiver.event";
    /** 通知消息被点击事件 */
    public static final String NOTIFICATION_CLICK_ACTION = ".notification.click.event";
    /** 通知消息被移除事件 */
    public static final String NOTIFICATION_REMOVE_ACTION = ".notification.remove.event";
    /** 通知消息被取消事件 */
    public static final String NOTIFICATION_CANCEL_ACTION = ".notification.cancel.event";
}
