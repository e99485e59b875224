package com.telnelio.pro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Firebase hands the service a new token or a message. */
@RunWith(RobolectricTestRunner.class)
public class PushMessagingTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private TelnelioFirebaseMessagingService service;

    @Before
    public void setUp() throws Exception {
        PortalStandIn.start();
        service = Robolectric.setupService(TelnelioFirebaseMessagingService.class);
    }

    @Test
    public void newTokenIsSavedAndUploadedForTheAccount() throws Exception {
        JSONObject account = PortalStandIn.signInNewAccount(context);

        service.onNewToken("device-token-1");

        // The local copy is asserted at once; the portal side is polled below, logging in again
        // every 20 ms for up to 10 s until the returned user carries the token.
        assertEquals("device-token-1", TelnelioSession.getFcmToken(context));
        JSONObject login = new JSONObject().put("email", account.getString("email")).put("password", "secret1");
        PortalStandIn.await(() -> {
            try {
                return "device-token-1".equals(
                        ApiClient.post("login", login).getJSONObject("user").getString("fcm_token"));
            } catch (Exception e) {
                // A failed or unparsable login counts as not done yet, so polling goes on instead
                // of ending the test early.
                return false;
            }
        });
    }

    @Test
    public void messagePostsNotificationThatOpensNotifications() throws Exception {
        Bundle notificationPayload = new Bundle();
        notificationPayload.putString("gcm.n.e", "1");
        notificationPayload.putString("gcm.n.title", "Order update");
        notificationPayload.putString("gcm.n.body", "Your site is live");
        service.onMessageReceived(new RemoteMessage(notificationPayload));
        // NotificationHelper takes each id from the current millisecond; let one pass so the
        // second message gets its own notification instead of replacing the first.
        Thread.sleep(5);

        // Data values win over the notification's, and "message" over "body".
        Bundle dataPayload = new Bundle(notificationPayload);
        // The copy keeps the notification keys, so these data values are the ones that must
        // override them.
        dataPayload.putString("title", "Invoice");
        dataPayload.putString("body", "ignored too");
        dataPayload.putString("message", "Invoice 12 is ready");
        service.onMessageReceived(new RemoteMessage(dataPayload));

        List<Notification> posted = shadowOf((NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Two entries confirm that the second message got its own id rather than replacing the
        // first.
        assertEquals(2, posted.size());
        assertPosted(posted, "Order update", "Your site is live");
        assertPosted(posted, "Invoice", "Invoice 12 is ready");
        // Only the first posted notification's tap target is checked; its pending intent must open
        // NotificationsActivity.
        assertEquals(NotificationsActivity.class.getName(), shadowOf(posted.get(0).contentIntent)
                .getSavedIntent().getComponent().getClassName());
    }

    /**
     * Uses the first notification with the given title, so a missing notification fails naming its
     * title rather than as a text mismatch.
     */
    private static void assertPosted(List<Notification> posted, String title, String text) {
        for (Notification n : posted) {
            if (title.equals(n.extras.getString(Notification.EXTRA_TITLE))) {
                assertEquals(text, n.extras.getString(Notification.EXTRA_TEXT));
                return;
            }
        }
        throw new AssertionError("no notification titled " + title);
    }
}
