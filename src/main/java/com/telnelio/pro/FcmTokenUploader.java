package com.telnelio.pro;

import android.content.Context;

import org.json.JSONObject;

/**
 * Sends this device's FCM push token to the portal API for the signed-in account.
 */
public class FcmTokenUploader {

    /**
     * Posts save-fcm-token off the main thread. A failure is ignored: the token stays saved in
     * TelnelioSession, so it can be sent again later.
     */
    public static void uploadToken(Context context, String token) {
        Context appContext = context.getApplicationContext();

        new Thread(() -> {
            try {
                JSONObject body = TelnelioSession.authBody(appContext);
                body.put("fcm_token", token);
                ApiClient.post("save-fcm-token", body);
            } catch (Exception ignored) {
            }
        }).start();
    }
}
