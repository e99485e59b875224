/*
 * Signs in or enters as a guest. Login checks both fields and then posts email and password to the
 * login endpoint on a background thread. On success the token and user object go into
 * TelnelioSession and home opens. On failure the button is restored and the server's message is
 * shown. Skip saves a guest session and opens home without any request. Register opens on top of
 * this screen, so Back returns here.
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
 * تسجيل الدخول بحساب موجود، أو الدخول كزائر
 */
public class LoginActivity extends AppCompatActivity {

    EditText inputEmail, inputPassword;
    Button btnLogin;
    TextView btnRegister, btnSkip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        inputEmail = findViewById(R.id.inputEmail);
        inputPassword = findViewById(R.id.inputPassword);
        btnLogin = findViewById(R.id.btnLogin);
        btnRegister = findViewById(R.id.btnRegister);
        btnSkip = findViewById(R.id.btnSkip);

        btnLogin.setOnClickListener(v -> loginWithPortalApi());

        // Login is not finished here, so leaving registration lands back on this form.
        btnRegister.setOnClickListener(v -> startActivity(new Intent(this, RegisterActivity.class)));

        // الدخول كزائر بدون حساب
        btnSkip.setOnClickListener(v -> {
            // The guest session is saved before home starts, so home already reads it.
            TelnelioSession.saveGuest(this);
            openMain();
        });
    }

    private void loginWithPortalApi() {
        String email = inputEmail.getText().toString().trim();
        String password = inputPassword.getText().toString().trim();

        // Checks stop at the first empty field, so an empty email and an empty password show only
        // the email error.
        if (email.isEmpty()) {
            inputEmail.setError("اكتب البريد الإلكتروني");
            return;
        }

        if (password.isEmpty()) {
            inputPassword.setError("اكتب كلمة المرور");
            return;
        }

        // On success the button is not restored, because openMain finishes this screen.
        btnLogin.setEnabled(false);
        btnLogin.setText("جاري تسجيل الدخول...");

        new Thread(() -> {
            try {
                JSONObject body = new JSONObject();
                body.put("email", email);
                body.put("password", password);

                JSONObject response = ApiClient.post("login", body);

                boolean success = response.optBoolean("success", false);
                String message = response.optString("message", "حدث خطأ غير معروف");

                if (success) {
                    // A missing token is stored as an empty string. A missing user object throws
                    // into the catch, which shows the connection error even though the server
                    // answered.
                    TelnelioSession.saveUser(this, response.optString("token", ""), response.getJSONObject("user"));
                    runOnUiThread(this::openMain);
                } else {
                    runOnUiThread(() -> {
                        btnLogin.setEnabled(true);
                        btnLogin.setText("تسجيل الدخول");
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    });
                }

            } catch (Exception e) {
                runOnUiThread(() -> {
                    btnLogin.setEnabled(true);
                    btnLogin.setText("تسجيل الدخول");
                    Toast.makeText(this, "تعذر الاتصال بالموقع، حاول مرة أخرى", Toast.LENGTH_LONG).show();
                });
            }
        }).start();
    }

    /**
     * Finishing removes login from the stack, so Back from home leaves the app.
     */
    private void openMain() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
