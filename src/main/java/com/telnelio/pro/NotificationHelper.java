/*
 * Posts a system notification that opens the notifications screen when tapped. showNotification
 * first makes sure the channel exists, then builds a PendingIntent to NotificationsActivity and a
 * Notification, and posts it through NotificationManager. Both methods are static and share only
 * the two channel constants.
 */
package com.telnelio.pro;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class NotificationHelper {

    /**
     * The same ID is used when creating the channel and when building on Android O and later, so
     * the two must stay equal or posts go to an unregistered channel.
     */
    private static final String CHANNEL_ID = "telnelio_orders_channel";
    private static final String CHANNEL_NAME = "Telnelio Orders";

    public static void showNotification(
            Context context,
            String title,
            String message
    ) {

        // On Android O and later a notification posted to a channel that does not exist is not
        // shown. Re-creating an existing channel only updates its name and description, so calling
        // this on every post is harmless.
        createChannel(context);

        Intent intent = new Intent(
                context,
                NotificationsActivity.class
        );

        intent.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP
        );

        // Request code 100 is fixed and FLAG_UPDATE_CURRENT is set, so every notification shares
        // one PendingIntent that is updated in place. FLAG_IMMUTABLE is required for apps
        // targeting Android 12 and later.
        PendingIntent pendingIntent =
                PendingIntent.getActivity(
                        context,
                        100,
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT |
                                PendingIntent.FLAG_IMMUTABLE
                );

        Notification.Builder builder;

        // Builders created without a channel ID are only valid before Android O.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            builder = new Notification.Builder(
                    context,
                    CHANNEL_ID
            );

        } else {

            builder = new Notification.Builder(context);

        }

        builder.setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        NotificationManager manager =
                (NotificationManager) context.getSystemService(
                        Context.NOTIFICATION_SERVICE
                );

        if (manager != null) {

            // The ID is the current time in milliseconds cut to an int, so separate calls get
            // distinct IDs and stack rather than replace each other. Two posts in the same
            // millisecond share an ID, and the second replaces the first.
            manager.notify(
                    (int) System.currentTimeMillis(),
                    builder.build()
            );

        }

    }

    /**
     * This does nothing below Android O, where channels do not exist.
     */
    private static void createChannel(Context context) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel channel =
                    new NotificationChannel(
                            CHANNEL_ID,
                            CHANNEL_NAME,
                            NotificationManager.IMPORTANCE_DEFAULT
                    );

            channel.setDescription(
                    "إشعارات طلبات وخدمات تيفاجو"
            );

            NotificationManager manager =
                    context.getSystemService(
                            NotificationManager.class
                    );

            if (manager != null) {

                manager.createNotificationChannel(channel);

            }

        }

    }

}
