/*
 * Handles push messaging callbacks. A new device token is stored in the session and then passed to
 * FcmTokenUploader, and each incoming message is reduced to a title and body and handed to
 * NotificationHelper. Text comes from fixed defaults, then the notification payload, then the data
 * payload, each later source overriding the earlier one.
 */
package com.telnelio.pro;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * خدمة استقبال إشعارات FCM
 */
public class TelnelioFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * عند إنشاء توكن جديد لهذا الجهاز.
     * نحفظه ثم نرسله إلى الخادم.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        // Stored first, so the local copy exists regardless of how the upload turns out.
        TelnelioSession.saveFcmToken(this, token);
        FcmTokenUploader.uploadToken(this, token);
    }

    /**
     * عند وصول إشعار أو Data Message.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        String title = "Nova Pro";
        String body = "لديك إشعار جديد من نوفا";

        if (remoteMessage.getNotification() != null) {
            if (remoteMessage.getNotification().getTitle() != null) {
                title = remoteMessage.getNotification().getTitle();
            }
            if (remoteMessage.getNotification().getBody() != null) {
                body = remoteMessage.getNotification().getBody();
            }
        }

        if (!remoteMessage.getData().isEmpty()) {
            if (remoteMessage.getData().containsKey("title")) {
                title = remoteMessage.getData().get("title");
            }
            if (remoteMessage.getData().containsKey("body")) {
                body = remoteMessage.getData().get("body");
            }
            // Checked after "body", so when both keys are present "message" wins.
            if (remoteMessage.getData().containsKey("message")) {
                body = remoteMessage.getData().get("message");
            }
        }

        NotificationHelper.showNotification(this, title, body);
    }
}
