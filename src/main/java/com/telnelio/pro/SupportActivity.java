/*
 * Shows support contact actions: one button opens the phone dialer and one opens a WhatsApp chat
 * link with a prepared greeting. Built-in defaults fill the phone, WhatsApp number and name first.
 * A background request to the settings endpoint may then replace them, after which the button
 * labels are refreshed on the UI thread. The click handlers read the fields at tap time, so a tap
 * before the request finishes uses the defaults.
 */
package com.telnelio.pro;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONObject;

/**
 * Support screen.
 * يعرض بيانات التواصل مع الدعم:
 * - رقم الاتصال
 * - رقم واتساب
 *
 * البيانات الأساسية ثابتة داخل التطبيق،
 * وأيضًا نحاول تحديثها من API settings.
 */
public class SupportActivity extends AppCompatActivity {

    TextView btnBack, btnCall, btnWhatsapp;

    /**
     * These defaults are overwritten by loadSupportSettings when the settings reply succeeds, and
     * they stay as the fallback for any key the reply lacks.
     */
    String supportPhone = "01000000000";
    String whatsappPhone = "01000000000";
    String brandName = "نوفا";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);

        btnBack = findViewById(R.id.btnBack);
        btnCall = findViewById(R.id.btnCall);
        btnWhatsapp = findViewById(R.id.btnWhatsapp);

        btnBack.setOnClickListener(v -> finish());
        btnCall.setOnClickListener(v -> makeCall());
        btnWhatsapp.setOnClickListener(v -> openWhatsapp());

        // Labels are set from the defaults first so the buttons are not blank while the settings
        // request runs.
        updateButtonsText();
        loadSupportSettings();
    }

    private void loadSupportSettings() {
        new Thread(() -> {
            try {
                JSONObject response = ApiClient.get("settings");

                if (response.optBoolean("success", false)) {
                    // Values are read from the reply itself unless it wraps them under "settings"
                    // or "data"; "settings" is preferred when both exist.
                    JSONObject settings = response;

                    if (response.has("settings")) {
                        settings = response.getJSONObject("settings");
                    } else if (response.has("data")) {
                        settings = response.getJSONObject("data");
                    }

                    // optString keeps the current value when a key is absent, so a partial reply
                    // changes only the keys it carries.
                    supportPhone = settings.optString("support_phone", supportPhone);
                    whatsappPhone = settings.optString("whatsapp", whatsappPhone);
                    brandName = settings.optString("brand_name", brandName);

                    runOnUiThread(this::updateButtonsText);
                }

            } catch (Exception ignored) {
                // إذا فشل الاتصال تبقى الأرقام الثابتة داخل الكود تعمل
            }
        }).start();
    }

    private void updateButtonsText() {
        btnCall.setText("اتصال مباشر: " + supportPhone);
        btnWhatsapp.setText("تواصل واتساب مع " + brandName);
    }

    /**
     * يفتح شاشة الاتصال.
     */
    private void makeCall() {
        // A null or blank number falls back to the default before dialing.
        String phone = supportPhone == null || supportPhone.trim().isEmpty()
                ? "01000000000"
                : supportPhone.trim();

        // ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to
        // the user.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phone));
        startActivity(intent);
    }

    /**
     * يفتح واتساب مباشرة مع رسالة جاهزة.
     */
    private void openWhatsapp() {
        String number = cleanWhatsappNumber(whatsappPhone);
        String text = "مرحبًا " + brandName + "، أريد الاستفسار عن خدمات التطبيق";
        // The greeting is URL-encoded so spaces and non-ASCII letters survive in the query string.
        String url = "https://wa.me/" + number + "?text=" + Uri.encode(text);

        // startActivity throws when no installed app can handle the link, and the catch turns that
        // into a toast instead of a crash.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this, "تعذر فتح واتساب", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Keeps digits only, then adds Egypt's 20 country code for local forms. "010-1234-5678" becomes
     * "201012345678", "1012345678" becomes "201012345678", and "+20 101..." stays "20101...". Input
     * with no digits returns "".
     */
    private String cleanWhatsappNumber(String raw) {
        // A null or blank input is replaced by the default number before the digits are stripped.
        String n = raw == null || raw.trim().isEmpty() ? "01000000000" : raw;
        n = n.replaceAll("[^0-9]", "");

        if (n.startsWith("0")) {
            return "2" + n;
        }

        // Only 10-digit numbers get the prefix: "2012345678" starts with 2 and is returned as is,
        // and a 9-digit "101234567" is also left unchanged.
        if (!n.startsWith("2") && n.length() == 10) {
            return "20" + n;
        }

        return n;
    }
}
