/*
 * Shows one order handed over as a JSON string in the "order_json" intent extra, which
 * OrdersActivity sends when a card is tapped. readOrderJson parses it once, fills every text view
 * and stores the order number, package name and status label in fields. setupButtons then wires
 * copy, WhatsApp and dial actions that read those fields when clicked. A missing extra or
 * unparseable JSON shows a toast and closes the screen.
 */
package com.telnelio.pro;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONObject;

public class OrderDetailsActivity extends AppCompatActivity {

    /**
     * Action controls are held as TextViews, so each layout id here must point to a TextView or
     * subclass or the assignment throws ClassCastException.
     */
    TextView btnBack, btnWhatsappOrder, btnCallOrder, btnCopyOrderNumber, btnDeleteOrder;
    TextView txtOrderNumber, txtPackageName, txtStatus, txtOrderDate;
    TextView txtCompany, txtBusiness, txtWebsite, txtWhatsapp, txtNotes, txtTrack;

    /**
     * Filled by readOrderJson and read later by the click handlers; they start empty so a failed
     * parse never leaves them null.
     */
    String rawOrderNumber = "";
    String packageName = "";
    String statusLabel = "";
    String orderJson = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details);

        btnBack = findViewById(R.id.btnBack);
        btnWhatsappOrder = findViewById(R.id.btnWhatsappOrder);
        btnCallOrder = findViewById(R.id.btnCallOrder);
        btnCopyOrderNumber = findViewById(R.id.btnCopyOrderNumber);
        btnDeleteOrder = findViewById(R.id.btnDeleteOrder);

        txtOrderNumber = findViewById(R.id.txtOrderNumber);
        txtPackageName = findViewById(R.id.txtPackageName);
        txtStatus = findViewById(R.id.txtStatus);
        txtOrderDate = findViewById(R.id.txtOrderDate);
        txtCompany = findViewById(R.id.txtCompany);
        txtBusiness = findViewById(R.id.txtBusiness);
        txtWebsite = findViewById(R.id.txtWebsite);
        txtWhatsapp = findViewById(R.id.txtWhatsapp);
        txtNotes = findViewById(R.id.txtNotes);
        txtTrack = findViewById(R.id.txtTrack);

        btnBack.setOnClickListener(v -> finish());

        // finish() inside readOrderJson does not stop this method, so setupButtons still runs; the
        // activity closes after onCreate returns.
        readOrderJson();
        setupButtons();
    }

    private void readOrderJson() {
        // The key must match the one OrdersActivity.addOrderCard puts.
        orderJson = getIntent().getStringExtra("order_json");

        if (orderJson == null || orderJson.isEmpty()) {
            Toast.makeText(this, "لم يتم العثور على بيانات الطلب", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        try {
            JSONObject order = new JSONObject(orderJson);

            // Each lookup tries one key and falls back to an alternative name; for example
            // {"order_id":42} with no order_number gives id 42 and the number "#42", and with
            // neither id key present it becomes "#0".
            int id = order.optInt("id", order.optInt("order_id", 0));
            rawOrderNumber = order.optString("order_number", "");

            if (rawOrderNumber.isEmpty()) {
                rawOrderNumber = "#" + id;
            }

            String date = order.optString("date", order.optString("created_at", ""));
            packageName = order.optString("package", order.optString("package_name", "طلب ميرانو"));
            String duration = order.optString("duration", "");
            String totalPrice = order.optString("total_price", order.optString("total", ""));
            String basePrice = order.optString("base_price", "");
            String status = order.optString("status", "");
            // With no status_label the raw code is shown, so status "working" displays as
            // "working".
            statusLabel = order.optString("status_label", status);

            String company = order.optString("company_name", order.optString("company", ""));
            String business = order.optString("business_field", order.optString("business", ""));
            String website = order.optString("current_website", order.optString("website", ""));
            String whatsapp = order.optString("whatsapp", "");

            String notes = order.optString("notes", "");
            String hasWebsite = order.optString("has_website", "");
            String domainHosting = order.optString("has_domain_hosting", order.optString("domain_hosting", ""));
            String hasLogo = order.optString("has_logo", "");
            String contentReady = order.optString("content_ready", "");
            String adminNotes = order.optString("admin_notes", "");

            txtOrderNumber.setText("طلب رقم: " + safeText(rawOrderNumber));
            // Prices go through safePrice, so "1500" shows as "1,500" and a missing price as "0".
            txtPackageName.setText(
                    safeText(packageName) +
                    "\nالسعر الأساسي: " + safePrice(basePrice) + " جنيه" +
                    "\nالمدة: " + safeText(duration) +
                    "\nالإجمالي التقديري: " + safePrice(totalPrice) + " جنيه"
            );
            txtStatus.setText("الحالة الحالية: " + safeText(statusLabel));
            txtOrderDate.setText("تاريخ الطلب: " + safeText(date));

            txtCompany.setText("اسم الشركة: " + safeText(company));
            txtBusiness.setText("مجال النشاط: " + safeText(business));
            // Website, notes and admin notes use their own fallbacks instead of the generic
            // placeholder from safeText.
            txtWebsite.setText("الموقع الحالي: " + safeOrDefault(website, "لا يوجد"));
            txtWhatsapp.setText("رقم واتساب: " + safeText(whatsapp));

            txtNotes.setText(
                    "هل لديك موقع حالي؟ " + safeText(hasWebsite) +
                    "\nالدومين والاستضافة: " + safeText(domainHosting) +
                    "\nاللوجو: " + safeText(hasLogo) +
                    "\nالمحتوى: " + safeText(contentReady) +
                    "\nالملاحظات: " + safeOrDefault(notes, "لا توجد") +
                    "\n\nملاحظات الإدارة: " + safeOrDefault(adminNotes, "لا توجد")
            );

            // The raw status code is passed, not the label, because buildTrackText matches fixed
            // codes.
            txtTrack.setText(buildTrackText(status));

            // Orders can't be deleted from the app; the button only explains that
            btnDeleteOrder.setText("لا يمكن حذف طلب من التطبيق");
            btnDeleteOrder.setAlpha(0.6f);
            // The handler only shows a toast; nothing is sent or removed.
            btnDeleteOrder.setOnClickListener(v ->
                    Toast.makeText(this, "حذف الطلبات يتم من خلال إدارة ميرانو فقط", Toast.LENGTH_LONG).show()
            );

        } catch (Exception e) {
            Toast.makeText(this, "خطأ في قراءة بيانات الطلب", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    private void setupButtons() {
        btnCopyOrderNumber.setOnClickListener(v -> {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            // Copies the number exactly as resolved, including a synthesized "#42".
            ClipData clip = ClipData.newPlainText("Order Number", rawOrderNumber);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(this, "تم نسخ رقم الطلب", Toast.LENGTH_SHORT).show();
        });

        btnWhatsappOrder.setOnClickListener(v -> {
            // Built at click time, so it uses the values readOrderJson stored.
            String message = "مرحبًا ميرانو، أريد الاستفسار عن الطلب رقم: "
                    + rawOrderNumber
                    + "\nالخدمة: "
                    + packageName
                    + "\nالحالة: "
                    + statusLabel;

            // Uri.encode percent-encodes the message so newlines and Arabic text survive inside
            // the query string.
            String url = "https://wa.me/201000000000?text=" + Uri.encode(message);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        });

        btnCallOrder.setOnClickListener(v -> {
            // ACTION_DIAL only opens the dialer with the number filled in; it places no call, so
            // no call permission is needed.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:01000000000"));
            startActivity(intent);
        });
    }

    /**
     * Stages are cumulative: "in_progress" ticks the first three and leaves the last two open,
     * while any code not listed, such as "pending" or "", ticks only the always-true first stage.
     */
    private String buildTrackText(String status) {
        if (status == null) status = "";

        boolean received = true;
        boolean review = status.equals("under_review") || status.equals("in_progress") || status.equals("working") || status.equals("completed");
        boolean execution = status.equals("in_progress") || status.equals("working") || status.equals("completed");
        boolean working = status.equals("working") || status.equals("completed");
        boolean completed = status.equals("completed");

        return (received ? "✓" : "○") + " تم استلام الطلب\n"
                + (review ? "✓" : "○") + " قيد المراجعة\n"
                + (execution ? "✓" : "○") + " قيد التنفيذ\n"
                + (working ? "✓" : "○") + " جاري العمل\n"
                + (completed ? "✓" : "○") + " مكتمل";
    }

    /**
     * Whitespace-only counts as missing; otherwise the original, untrimmed value is returned.
     */
    private String safeText(String value) {
        if (value == null || value.trim().isEmpty()) {
            return "غير محدد";
        }
        return value;
    }

    private String safeOrDefault(String value, String fallback) {
        if (value == null || value.trim().isEmpty()) {
            return fallback;
        }
        return value;
    }

    /**
     * parseDouble ignores surrounding whitespace and throws on null or non-numeric text, and both
     * cases land in the catch. "%,.0f" groups thousands in the default locale and rounds to a
     * whole number, so "1500.6" gives "1,501". Other text, such as "on request", is returned
     * unchanged, while null or blank gives "0".
     */
    private String safePrice(String price) {
        try {
            double value = Double.parseDouble(price);
            return String.format("%,.0f", value);
        } catch (Exception e) {
            if (price == null || price.trim().isEmpty()) {
                return "0";
            }
            return price;
        }
    }
}
