package com.lorrelin.jinsha.jinsha;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lorrelin.jinsha.R;
import com.lorrelin.jinsha.utility.Constant;

import java.util.Map;

/**
 * The app's Firebase Cloud Messaging service. A pushed message carries the data keys of the
 * server's message list (id, title, content): it is shown as a notification that opens
 * PushNotificationContent with the message's id, and the local broadcast
 * ACTION_PUSH_NOTIFICATION_UPDATE turns the new-message badges on.
 */
public class PushMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        int id = Integer.parseInt(data.get("id"));
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String channelId = "ch_push_message";
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(channelId, getString(R.string.sidebar_notification), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = new Intent(this, PushNotificationContent.class).putExtra("id", id);
        // The message opens as a task of its own, so its back goes to the list (PushNotificationContent).
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The message id is the request code, so each message's notification opens its own message.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
                .setContentTitle(data.get("title"))
                .setContentText(data.get("content"))
                .setSmallIcon(R.drawable.app_icon_white)
                .setColor(ContextCompat.getColor(this, R.color.app_icon_notification))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        manager.notify(id, builder.build());
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(Constant.ACTION_PUSH_NOTIFICATION_UPDATE));
    }
}
