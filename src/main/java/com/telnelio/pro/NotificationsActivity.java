/*
 * Shows the signed-in user's notifications fetched from the server and lets the user clear all of
 * them. A load runs in onCreate and again in every onResume, so a first start sends two requests.
 * Each load replaces the container's children with a placeholder, posts to "notifications" on a
 * background thread, and rebuilds the list on the UI thread. Guest sessions never reach the
 * network. Clearing posts to "clear-notifications" and reloads only when the server reports
 * success.
 */
package com.telnelio.pro;

import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationsActivity extends AppCompatActivity {

    TextView btnBack;
    Button btnClearNotifications;
    LinearLayout notificationsContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);

        btnBack = findViewById(R.id.btnBack);
        btnClearNotifications = findViewById(R.id.btnClearNotifications);
        notificationsContainer = findViewById(R.id.notificationsContainer);

        btnBack.setOnClickListener(v -> finish());

        btnClearNotifications.setOnClickListener(v -> clearNotificationsFromApi());

        loadNotificationsFromApi();
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadNotificationsFromApi();
    }

    private void loadNotificationsFromApi() {
        // Old cards are removed first, so a reload never appends to a stale list.
        notificationsContainer.removeAllViews();

        TextView loading = new TextView(this);
        loading.setText("جاري تحميل الإشعارات...");
        loading.setTextColor(getResources().getColor(R.color.tf_muted));
        loading.setTextSize(16);
        loading.setPadding(20, 20, 20, 20);
        notificationsContainer.addView(loading);

        // The guest check comes after the placeholder is added, so that placeholder is removed
        // again before the message is shown.
        if (TelnelioSession.isGuest(this)) {
            notificationsContainer.removeAllViews();
            showMessage("سجل الدخول بحساب حقيقي لعرض إشعاراتك من الموقع.");
            return;
        }

        new Thread(() -> {
            try {
                // ApiClient.post is a blocking network call, which is why it runs on a plain
                // thread and not the main thread.
                JSONObject data = ApiClient.post("notifications", TelnelioSession.authBody(this));

                boolean success = data.optBoolean("success", false);
                String message = data.optString("message", "حدث خطأ أثناء تحميل الإشعارات");

                JSONArray notifications = new JSONArray();

                // The list is read from "notifications", or else from "data". With neither key the
                // list stays empty. A key that holds something other than an array throws, which
                // leads to the catch branch.
                if (data.has("notifications")) {
                    notifications = data.getJSONArray("notifications");
                } else if (data.has("data")) {
                    notifications = data.getJSONArray("data");
                }

                // Copied to a final local because the lambda below cannot capture the reassigned
                // variable.
                JSONArray finalNotifications = notifications;

                runOnUiThread(() -> {
                    // This clears the placeholder. It also clears any cards added by an
                    // overlapping load, such as the onCreate and onResume pair, so whichever
                    // response finishes last decides what is shown.
                    notificationsContainer.removeAllViews();

                    // The server's error text appears only when no items came back. For example,
                    // success false with three items still renders the three cards.
                    if (!success && finalNotifications.length() == 0) {
                        showMessage(message);
                        return;
                    }

                    if (finalNotifications.length() == 0) {
                        showMessage("لا توجد إشعارات حتى الآن");
                        return;
                    }

                    // An entry that is not an object is skipped, and the rest still render.
                    for (int i = 0; i < finalNotifications.length(); i++) {
                        try {
                            JSONObject item = finalNotifications.getJSONObject(i);
                            addNotificationCard(item);
                        } catch (Exception ignored) {
                        }
                    }
                });

            } catch (Exception e) {
                // Any failure, whether network, parsing or a missing array, ends up here.
                runOnUiThread(() -> {
                    notificationsContainer.removeAllViews();
                    Toast.makeText(this, "تعذر الاتصال بالموقع", Toast.LENGTH_LONG).show();
                    showMessage("تعذر تحميل الإشعارات، حاول مرة أخرى.");
                });
            }
        }).start();
    }

    private void addNotificationCard(JSONObject notification) {
        String title = notification.optString("title", "إشعار من تيفاجو");
        // optString returns an empty string for a key that is present but empty, so the fallback
        // key is only used when the key is missing entirely. safeText then covers the empty case;
        // for example, "message": "" becomes the "no details" text.
        String message = notification.optString("message", notification.optString("body", ""));
        String date = notification.optString("date", notification.optString("created_at", ""));

        TextView card = new TextView(this);
        card.setBackgroundResource(R.drawable.card_dark);
        card.setTextColor(getResources().getColor(R.color.tf_text));
        card.setTextSize(15);
        card.setPadding(28, 28, 28, 28);
        card.setLineSpacing(8, 1);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        params.setMargins(0, 0, 0, 18);
        card.setLayoutParams(params);

        // The date fallback is empty, so a card without a date still ends with a blank line.
        card.setText(
                safeText(title, "إشعار من تيفاجو") +
                        "\n\n" +
                        safeText(message, "لا توجد تفاصيل") +
                        "\n\n" +
                        safeText(date, "")
        );

        notificationsContainer.addView(card);
    }

    private void clearNotificationsFromApi() {
        if (TelnelioSession.isGuest(this)) {
            Toast.makeText(this, "سجل الدخول بحساب حقيقي أولًا", Toast.LENGTH_LONG).show();
            return;
        }

        // Disabling the button stops repeated taps from sending parallel clear requests. Both
        // callbacks re-enable it.
        btnClearNotifications.setEnabled(false);
        btnClearNotifications.setText("جاري المسح...");

        new Thread(() -> {
            try {
                JSONObject data = ApiClient.post("clear-notifications", TelnelioSession.authBody(this));

                boolean success = data.optBoolean("success", false);
                String message = data.optString("message", "تم تنفيذ الطلب");

                runOnUiThread(() -> {
                    btnClearNotifications.setEnabled(true);
                    btnClearNotifications.setText("مسح كل الإشعارات");

                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();

                    // The server message is shown either way, but the list reloads only on
                    // success.
                    if (success) {
                        loadNotificationsFromApi();
                    }
                });

            } catch (Exception e) {
                runOnUiThread(() -> {
                    btnClearNotifications.setEnabled(true);
                    btnClearNotifications.setText("مسح كل الإشعارات");
                    Toast.makeText(this, "تعذر الاتصال بالموقع", Toast.LENGTH_LONG).show();
                });
            }
        }).start();
    }

    private void showMessage(String message) {
        TextView text = new TextView(this);
        text.setText(message);
        text.setTextColor(getResources().getColor(R.color.tf_muted));
        text.setTextSize(16);
        text.setPadding(20, 20, 20, 20);
        text.setLineSpacing(8, 1);
        notificationsContainer.addView(text);
    }

    /**
     * Whitespace-only values count as empty. Otherwise the original, untrimmed value is returned.
     */
    private String safeText(String value, String fallback) {
        if (value == null || value.trim().isEmpty()) return fallback;
        return value;
    }
}
