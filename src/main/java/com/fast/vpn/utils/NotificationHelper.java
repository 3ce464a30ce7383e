/*
 * Posts the ongoing VPN status notification, showing either the connected server or a disconnected
 * message. On Android O and later a high-importance channel is created before each post. Every
 * post uses id 102, so each call replaces the previous notification, and tapping it opens
 * HomeActivity.
 */
package com.fast.vpn.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.fast.vpn.activity.HomeActivity;
import com.free.superfast.vpn.proxy.R;

public class NotificationHelper {

    public static void showNotification(Context context, boolean connected) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String channelId;
        // Channels exist only from API 26. Creating a channel again with the same id does not
        // duplicate it. On older versions NotificationCompat ignores the null channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = "VPN connection state";
            createChannel(context, channelId, "Fast VPN");
        } else {
            channelId = null;
        }

        String title;
        String message;

        if (connected) {
            title = context.getResources().getString(R.string.connect_success);
            // Falls back to the plain success text when no server is known or its name is empty.
            if (VpnController.getInstance().getServer() != null &&
                    !TextUtils.isEmpty(VpnController.getInstance().getServer().name))
                message = context.getResources().getString(R.string.connected_with) + " " + VpnController.getInstance().getServer().name;
            else
                message = context.getResources().getString(R.string.connect_success);
        } else {
            title = context.getResources().getString(R.string.notify_off);
            message = context.getResources().getString(R.string.notify_off_4);
        }

        Intent intent = new Intent(context, HomeActivity.class);

        // The chronometer runs only while connected, counting from build time because no explicit
        // when is set. Request code 101 with FLAG_UPDATE_CURRENT keeps one PendingIntent across
        // calls and updates its intent.
        Notification notification = new NotificationCompat.Builder(context, channelId).setOngoing(true)
                .setSmallIcon(R.mipmap.app_icon)
                .setPriority(Notification.PRIORITY_MAX)
                .setContentTitle(title)
                .setContentText(message)
                .setUsesChronometer(connected)
                .setCategory(Notification.CATEGORY_SERVICE)
                .setContentIntent(PendingIntent.getActivity(
                        context,
                        101,
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                )).build();

        mNotificationManager.notify(102, notification);
    }

    @RequiresApi(26)
    private static String createChannel(Context ctx, String channelId, String channelName) {

        NotificationChannel channel = new NotificationChannel(channelId, channelName,
                NotificationManager.IMPORTANCE_HIGH);
        // VISIBILITY_PRIVATE shows the notification on the lock screen with its contents hidden.
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

        NotificationManager service = (NotificationManager)
                ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        service.createNotificationChannel(channel);
        return channelId;
    }
}
