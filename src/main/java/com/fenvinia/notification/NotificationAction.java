package com.fenvinia.notification;

import android.content.Context;
import android.content.Intent;

/**
 * Callback held by NotificationConfig; receives the context and intent it is invoked with.
 */
public interface NotificationAction {
    /**
     * 通知事件具体实现接口
     *
     * @param context 上下文
     * @param intent  接收消息
     */
    void onAction(Context context, Intent intent);
}
