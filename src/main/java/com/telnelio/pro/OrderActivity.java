/*
 * Collects order details for a package chosen on an earlier screen and submits them as an order.
 * onCreate binds the views, reads package and pricing extras from the launching Intent, fills the
 * four choice spinners, and prefills company and WhatsApp from the saved session. submitOrder
 * checks the session, the package and the required fields. It then hands off to
 * sendOrderToPortalApi, which posts to "create-order" on a background thread. On success it posts
 * a local notification, opens OrderSuccessActivity and finishes this screen.
 */
package com.telnelio.pro;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONObject;

public class OrderActivity extends AppCompatActivity {

    TextView btnBack;
    TextView txtSelectedPackage;
    TextView txtSelectedDuration;
    TextView txtSelectedTotal;

    EditText inputCompany;
    EditText inputBusiness;
    EditText inputWebsite;
    EditText inputWhatsapp;
    EditText inputNotes;

    Spinner spinnerHasWebsite;
    Spinner spinnerDomainHosting;
    Spinner spinnerHasLogo;
    Spinner spinnerContentReady;

    Button btnSendOrder;

    /**
     * These values are set once in readPackageData and sent unchanged. The initial values here are
     * overwritten there.
     */
    int packageId = 0;
    String packageTitle = "";
    String packagePrice = "0";
    String termLabel = "";
    double termMultiplier = 1.0;
    String totalPrice = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);

        btnBack = findViewById(R.id.btnBack);
        txtSelectedPackage = findViewById(R.id.txtSelectedPackage);
        txtSelectedDuration = findViewById(R.id.txtSelectedDuration);
        txtSelectedTotal = findViewById(R.id.txtSelectedTotal);

        inputCompany = findViewById(R.id.inputCompany);
        inputBusiness = findViewById(R.id.inputBusiness);
        inputWebsite = findViewById(R.id.inputWebsite);
        inputWhatsapp = findViewById(R.id.inputWhatsapp);
        inputNotes = findViewById(R.id.inputNotes);

        spinnerHasWebsite = findViewById(R.id.spinnerHasWebsite);
        spinnerDomainHosting = findViewById(R.id.spinnerDomainHosting);
        spinnerHasLogo = findViewById(R.id.spinnerHasLogo);
        spinnerContentReady = findViewById(R.id.spinnerContentReady);

        btnSendOrder = findViewById(R.id.btnSendOrder);

        // The views must be bound before these calls, since readPackageData and
        // fillSavedAccountData write into them.
        readPackageData();
        setupSpinners();
        fillSavedAccountData();

        btnBack.setOnClickListener(v -> finish());
        btnSendOrder.setOnClickListener(v -> submitOrder());
    }

    private void readPackageData() {
        Intent intent = getIntent();

        // A missing package_id stays 0, which submitOrder rejects as "no package selected".
        packageId = intent.getIntExtra("package_id", 0);
        packageTitle = intent.getStringExtra("package_title");
        packagePrice = intent.getStringExtra("package_price");
        termLabel = intent.getStringExtra("term_label");
        // The multiplier is only forwarded to the server. The total is taken from the total_price
        // extra, not computed from it.
        termMultiplier = intent.getDoubleExtra("term_multiplier", 1.0);
        totalPrice = intent.getStringExtra("total_price");

        // The fallbacks run in order, so totalPrice can fall back to an already defaulted
        // packagePrice. With no price extras at all, both become "0".
        if (packageTitle == null || packageTitle.isEmpty()) packageTitle = "باقة تيفاجو";
        if (packagePrice == null || packagePrice.isEmpty()) packagePrice = "0";
        if (termLabel == null || termLabel.isEmpty()) termLabel = "سنة";
        if (totalPrice == null || totalPrice.isEmpty()) totalPrice = packagePrice;

        txtSelectedPackage.setText("الباقة المختارة: " + packageTitle);
        txtSelectedDuration.setText("مدة الباقة: " + termLabel);
        // The total is shown formatted, for example "12500" as "12,500", but the raw string is
        // what gets sent.
        txtSelectedTotal.setText("الإجمالي التقديري: " + formatPrice(totalPrice) + " جنيه");
    }

    private void setupSpinners() {
        // The selected label text itself is sent to the server, so editing these strings changes
        // the submitted values.
        String[] yesNoOptions = {"نعم", "لا"};

        String[] domainOptions = {
                "نعم",
                "لا",
                "أحتاج مساعدة في الحجز"
        };

        String[] logoOptions = {
                "نعم",
                "لا",
                "أحتاج تصميم لوجو"
        };

        String[] contentOptions = {
                "نعم",
                "لا",
                "أحتاج كتابة محتوى"
        };

        setSpinnerAdapter(spinnerHasWebsite, yesNoOptions);
        setSpinnerAdapter(spinnerDomainHosting, domainOptions);
        setSpinnerAdapter(spinnerHasLogo, logoOptions);
        setSpinnerAdapter(spinnerContentReady, contentOptions);
    }

    private void setSpinnerAdapter(Spinner spinner, String[] options) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                this,
                R.layout.spinner_item,
                options
        );

        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    /**
     * isEmpty is called directly on the returned values, so the session getters must not return
     * null.
     */
    private void fillSavedAccountData() {
        String savedCompany = TelnelioSession.getCompany(this);
        String savedWhatsapp = TelnelioSession.getWhatsapp(this);

        // Fields are only overwritten when a saved value exists, so any text set in the layout is
        // kept otherwise.
        if (!savedCompany.isEmpty()) {
            inputCompany.setText(savedCompany);
        }

        if (!savedWhatsapp.isEmpty()) {
            inputWhatsapp.setText(savedWhatsapp);
        }
    }

    private void submitOrder() {
        // The checks stop at the first failure, in this order: guest session, package, company,
        // business, WhatsApp. Website and notes may be empty.
        if (TelnelioSession.isGuest(this)) {
            Toast.makeText(this, "يجب تسجيل الدخول بحساب حقيقي قبل إرسال الطلب", Toast.LENGTH_LONG).show();
            return;
        }

        if (packageId == 0) {
            Toast.makeText(this, "لم يتم تحديد الباقة بشكل صحيح", Toast.LENGTH_LONG).show();
            return;
        }

        String company = inputCompany.getText().toString().trim();
        String business = inputBusiness.getText().toString().trim();
        String website = inputWebsite.getText().toString().trim();
        String whatsapp = inputWhatsapp.getText().toString().trim();
        String notes = inputNotes.getText().toString().trim();

        if (company.isEmpty()) {
            inputCompany.setError("اكتب اسم الشركة أو النشاط");
            return;
        }

        if (business.isEmpty()) {
            inputBusiness.setError("اكتب مجال النشاط");
            return;
        }

        if (whatsapp.isEmpty()) {
            inputWhatsapp.setError("اكتب رقم واتساب");
            return;
        }

        // Each spinner has a non-empty adapter and starts on its first option, so getSelectedItem
        // is not null here.
        String hasWebsite = spinnerHasWebsite.getSelectedItem().toString();
        String domainHosting = spinnerDomainHosting.getSelectedItem().toString();
        String hasLogo = spinnerHasLogo.getSelectedItem().toString();
        String contentReady = spinnerContentReady.getSelectedItem().toString();

        // Disabling the button prevents duplicate orders while the request runs. Both failure
        // paths re-enable it.
        btnSendOrder.setEnabled(false);
        btnSendOrder.setText("جاري إرسال الطلب...");

        sendOrderToPortalApi(
                company,
                business,
                website,
                whatsapp,
                notes,
                hasWebsite,
                domainHosting,
                hasLogo,
                contentReady
        );
    }

    private void sendOrderToPortalApi(
            String company,
            String business,
            String website,
            String whatsapp,
            String notes,
            String hasWebsite,
            String domainHosting,
            String hasLogo,
            String contentReady
    ) {
        new Thread(() -> {
            try {
                // The order fields are added to the session's auth body, so one object carries
                // both credentials and order data.
                JSONObject body = TelnelioSession.authBody(this);

                body.put("package_id", packageId);
                body.put("package", packageTitle);
                body.put("duration", termLabel);
                // The multiplier goes out as a number, while the prices go out as the strings
                // received in the Intent.
                body.put("multiplier", termMultiplier);
                body.put("base_price", packagePrice);
                body.put("total_price", totalPrice);

                body.put("company_name", company);
                body.put("business_field", business);
                body.put("current_website", website);
                body.put("whatsapp", whatsapp);
                body.put("notes", notes);

                body.put("has_website", hasWebsite);
                body.put("has_domain_hosting", domainHosting);
                body.put("has_logo", hasLogo);
                body.put("content_ready", contentReady);

                // These fields are not asked for on this screen and are always sent with these
                // fixed values.
                body.put("pages_count", "5 صفحات");
                body.put("services", "");
                body.put("payment_method", "سأدفع لاحقًا بعد التواصل");
                body.put("transfer_notes", "");

                JSONObject data = ApiClient.post("create-order", body);

                boolean success = data.optBoolean("success", false);
                String message = data.optString("message", "حدث خطأ أثناء إرسال الطلب");

                runOnUiThread(() -> {
                    btnSendOrder.setEnabled(true);
                    btnSendOrder.setText("إرسال الطلب");

                    // The button is reset before the branch, so it is usable again if this screen
                    // stays open after a failure.
                    if (success) {
                        NotificationHelper.showNotification(
                                OrderActivity.this,
                                "تم إرسال طلبك بنجاح",
                                "تم استلام طلبك في تيفاجو وهو الآن قيد المراجعة"
                        );

                        Toast.makeText(this, "تم إرسال الطلب بنجاح", Toast.LENGTH_LONG).show();

                        Intent successIntent = new Intent(this, OrderSuccessActivity.class);
                        startActivity(successIntent);
                        // Finishing removes the filled form from the back stack, so Back from the
                        // success screen does not return to it.
                        finish();
                    } else {
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    }
                });

            } catch (Exception e) {
                // Any exception, from network or JSON, lands here. The entered values stay in the
                // form for a retry.
                runOnUiThread(() -> {
                    btnSendOrder.setEnabled(true);
                    btnSendOrder.setText("إرسال الطلب");
                    Toast.makeText(this, "تعذر الاتصال بالموقع، حاول مرة أخرى", Toast.LENGTH_LONG).show();
                });
            }
        }).start();
    }

    /**
     * "%,.0f" rounds to a whole number and groups digits using the default locale, so "1500.6"
     * becomes "1,501". A value that is not numeric, or is null, is returned as is, or as "0" when
     * null or empty.
     */
    private String formatPrice(String price) {
        try {
            double value = Double.parseDouble(price);
            return String.format("%,.0f", value);
        } catch (Exception e) {
            return price == null || price.isEmpty() ? "0" : price;
        }
    }
}
