/*
 * Collects the sign-up form, checks it on the main thread, then posts it as JSON to the register
 * endpoint on a background thread. On success the returned token and user object go into
 * TelnelioSession so the user is signed in, and the screen opens MainActivity and closes. On a
 * failure reply or any exception the create button is restored and a toast explains. The button
 * stays disabled between the tap and the reply, so one press sends one request.
 */
package com.telnelio.pro;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONObject;

/**
 * يسجل مستخدم جديد في التطبيق
 */
public class RegisterActivity extends AppCompatActivity {

    TextView btnBack;
    EditText inputName, inputEmail, inputPassword, inputWhatsapp, inputCompany;
    Button btnCreateAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        // ربط عناصر الشاشة
        btnBack = findViewById(R.id.btnBack);

        inputName = findViewById(R.id.inputName);
        inputEmail = findViewById(R.id.inputEmail);
        inputPassword = findViewById(R.id.inputPassword);
        inputWhatsapp = findViewById(R.id.inputWhatsapp);
        inputCompany = findViewById(R.id.inputCompany);

        btnCreateAccount = findViewById(R.id.btnCreateAccount);

        // زر الرجوع
        btnBack.setOnClickListener(v -> finish());

        // زر إنشاء الحساب
        btnCreateAccount.setOnClickListener(v -> registerWithPortalApi());
    }

    /**
     * Checks run in the order name, email, password, password length, WhatsApp and stop at the
     * first failure, so only one field shows an error at a time; company is optional and may be
     * sent empty.
     */
    private void registerWithPortalApi() {

        // Every value is trimmed before checking, so a field holding only spaces counts as empty.
        String name = inputName.getText().toString().trim();
        String email = inputEmail.getText().toString().trim();
        String password = inputPassword.getText().toString().trim();
        String whatsapp = inputWhatsapp.getText().toString().trim();
        String company = inputCompany.getText().toString().trim();

        // تحقق من الاسم
        if (name.isEmpty()) {
            inputName.setError("اكتب الاسم");
            return;
        }

        // تحقق من البريد
        if (email.isEmpty()) {
            inputEmail.setError("اكتب البريد الإلكتروني");
            return;
        }

        // تحقق من كلمة المرور
        if (password.isEmpty()) {
            inputPassword.setError("اكتب كلمة المرور");
            return;
        }

        // تأكيد أن كلمة المرور لا تقل عن 6 أحرف
        if (password.length() < 6) {
            // Length is counted after trimming: "abc12" (5 characters) is rejected and "abc123"
            // passes.
            inputPassword.setError("كلمة المرور لا تقل عن 6 أحرف");
            return;
        }

        // تحقق من واتساب
        if (whatsapp.isEmpty()) {
            inputWhatsapp.setError("اكتب رقم واتساب");
            return;
        }

        // منع الضغط أكثر من مرة أثناء الإنشاء
        btnCreateAccount.setEnabled(false);
        btnCreateAccount.setText("جاري إنشاء الحساب...");

        // تنفيذ الطلب في Thread منفصل لأن الشبكة لا تعمل في واجهة المستخدم
        new Thread(() -> {
            try {
                // تجهيز البيانات التي ستُرسل إلى API
                JSONObject body = new JSONObject();
                body.put("name", name);
                body.put("email", email);
                body.put("password", password);
                body.put("whatsapp", whatsapp);
                body.put("company", company);

                // This call runs on the worker thread, and any exception from it or from building
                // the body lands in the catch below.
                JSONObject response = ApiClient.post("register", body);

                boolean success = response.optBoolean("success", false);
                // The server's message is shown only on the failure branch, and the fallback text
                // is used when the reply carries no message.
                String message = response.optString("message", "حدث خطأ غير معروف");

                if (success) {
                    // حفظ بيانات الجلسة مباشرة حتى يدخل المستخدم تلقائيًا
                    JSONObject user = response.getJSONObject("user");
                    String token = response.optString("token", "");
                    // Saved before switching screens so MainActivity starts with the session
                    // already present; a missing token is stored as an empty string.
                    TelnelioSession.saveUser(this, token, user);

                    runOnUiThread(() -> {
                        Toast.makeText(this, "تم إنشاء الحساب بنجاح", Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(RegisterActivity.this, MainActivity.class));
                        finish();
                    });

                } else {
                    // Re-enabling the button and restoring its label lets the user correct the
                    // data and try again.
                    runOnUiThread(() -> {
                        btnCreateAccount.setEnabled(true);
                        btnCreateAccount.setText("إنشاء الحساب");
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    });
                }

            } catch (Exception e) {
                runOnUiThread(() -> {
                    btnCreateAccount.setEnabled(true);
                    btnCreateAccount.setText("إنشاء الحساب");
                    Toast.makeText(
                            this,
                            "تعذر الاتصال بالموقع، حاول مرة أخرى",
                            Toast.LENGTH_LONG
                    ).show();
                });
            }
        }).start();
    }
}
