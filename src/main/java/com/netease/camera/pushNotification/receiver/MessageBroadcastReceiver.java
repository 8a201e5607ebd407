/*
 * Receives push broadcasts carrying a JSON array of messages, acknowledges them with the push
 * service, and turns each entry into a system notification. onReceive initialises the push
 * ServiceManager, parses the "message" extra, and passes each entry's content string to
 * showNotification. showNotification parses that string again as content data, picks sound and
 * ticker by message type, and posts the notification. Tapping the notification sends a broadcast
 * to NotificationReceiver, with the same content in the "pushContent" extra.
 */
package com.netease.camera.pushNotification.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.alibaba.fastjson.JSON;
import com.netease.camera.R;
import com.netease.camera.global.application.CamApplication;
import com.netease.camera.global.manager.BackgroundManager;
import com.netease.camera.global.preference.SettingPrefehelper;
import com.netease.camera.pushNotification.datainfo.PushNotificationData;
import com.netease.camera.redPoint.manager.RedPointManager;
import com.netease.pushservice.core.ServiceManager;

import java.util.List;

/**
 * this BroadcastReceiver will be triggered when a message is received
 */
public class MessageBroadcastReceiver extends BroadcastReceiver {
    /**
     * Notification id for GIF messages. It is static, so every receiver instance posts under the
     * same id, and a new GIF notification replaces the earlier one.
     */
    public static int gifNotificationId = 0;
    /**
     * Notification id for SYSTEM messages. It is shared the same way as the GIF id.
     */
    public static int systemNotificationId = 0;
    /**
     * Fetched again from the singleton on each onReceive, and used only during that call.
     */
    private ServiceManager serviceManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        String category = intent.getStringExtra("topic");
        String messageStr = intent.getStringExtra("message");

        // init runs with the receiving context before any ackMessage call, which passes the same
        // context.
        serviceManager = ServiceManager.getInstance();
        serviceManager.init(context);

        // Topics ending in "specify" are acknowledged once, for the whole raw payload, before it
        // is parsed.
        if (category.endsWith("specify")) {
            serviceManager.ackMessage(context, serviceManager.getDomain(), messageStr);
        }

        // fastjson turns the payload into one PushNotificationData per array element.
        List<PushNotificationData> messageList = JSON.parseArray(messageStr, PushNotificationData.class);


        for (int i = 0; i < messageList.size(); i++) {
            PushNotificationData notificationData = messageList.get(i);
            // The raw payload is acknowledged again once per type-2 entry. A payload with three
            // type-2 entries is acked three times here.
            if (notificationData.getType() == 2) {
                serviceManager.ackMessage(context, serviceManager.getDomain(), messageStr);
            }
            // The content is itself a JSON string, which showNotification parses a second time.
            String messageInfo = notificationData.getMessage().getContent();

            showNotification(context, messageInfo);
        }
    }

    /**
     * Refreshes the red point info and posts a notification for the push content.
     */
    private void showNotification(Context context, String result) {
        // Red point info is refreshed only while the app is in the foreground.
        if (!BackgroundManager.getsInstance().isInBackground()) {
            RedPointManager.getInstance().requestRedPointInfo();
        }
        Intent localIntent = new Intent(context, NotificationReceiver.class);
        localIntent.putExtra("pushContent", result);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
        // extras. The tap target therefore always carries the most recent content.
        PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, localIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        PushNotificationData.ContentData message = JSON.parseObject(result, PushNotificationData.ContentData.class);


        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);

        // Lollipop and later use a separate small-icon drawable from older releases.
        int notificationIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ?
                R.drawable.icon_notification : R.mipmap.ic_stat_notification;

        // The body text is the "content" key of the message-content object inside the parsed data.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setContentTitle(CamApplication.Instance().getString(R.string.app_name))
                .setContentText(message.getMessageContent().getString("content"))
                .setSmallIcon(notificationIcon)
                .setLargeIcon(largeIcon)
                .setColor(0xFF07CA7A)
                .setFullScreenIntent(null, true)
                .setContentIntent(pIntent)
                .setWhen(System.currentTimeMillis())
                .setOngoing(false)
                .setAutoCancel(true);

        // Lights, vibration and sound
        builder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE);
        // This match ignores case, as does the notify step below. Types other
        // than "SYSTEM" or "GIF" are built but never posted.
        if (message.getMessageType().compareToIgnoreCase("GIF") == 0) {
            // The sound is addressed as a raw resource by its URI. GIF messages get their own
            // sound, and every other type gets olive_sound.
            builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.olive_gif));
        } else {
            builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.olive_sound));
        }

        // A ticker is set only when the user's ticker setting is on, and its text depends on the
        // type.
        if (SettingPrefehelper.getPushNotificationTickerSettingOn(context)) {
            if (message.getMessageType().compareToIgnoreCase("GIF") == 0) {
                builder.setTicker(CamApplication.Instance().getString(R.string.message_alarm_push_alarm_ticker));
            } else {
                builder.setTicker(CamApplication.Instance().getString(R.string.message_alarm_push_olive_ticker));
            }
        }

        Notification notification = builder.build();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Every notification this app posted earlier is removed first, so at most the latest
        // message stays visible.
        notificationManager.cancelAll();
        if (message.getMessageType().equalsIgnoreCase("SYSTEM")) {
            notificationManager.notify(systemNotificationId, notification);
        } else if (message.getMessageType().equalsIgnoreCase("GIF")) {
            notificationManager.notify(gifNotificationId, notification);
        }
    }
}
