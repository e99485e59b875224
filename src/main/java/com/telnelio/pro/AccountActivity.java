/*
 * Edits the stored profile and logs out. On create, the name, WhatsApp and company fields are
 * filled from TelnelioSession. Save posts them with the session's auth body to update-profile on a
 * background thread, because ApiClient.post blocks. The session copy is changed only after the
 * reply reports success, so the local profile follows the server. Logout clears the session and
 * reopens LoginActivity as a new task.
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
 * بيانات الحساب: تعديل الاسم وواتساب والشركة، وتسجيل الخروج
 */
public class AccountActivity extends AppCompatActivity {

    TextView btnBack;
    EditText inputName, inputWhatsapp, inputCompany;
    Button btnSaveAccount, btnLogout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);

        btnBack = findViewById(R.id.btnBack);
        inputName = findViewById(R.id.inputName);
        inputWhatsapp = findViewById(R.id.inputWhatsapp);
        inputCompany = findViewById(R.id.inputCompany);
        btnSaveAccount = findViewById(R.id.btnSaveAccount);
        btnLogout = findViewById(R.id.btnLogout);

        // Filled on every create, so a screen rebuilt after a save shows the saved values.
        inputName.setText(TelnelioSession.getName(this));
        inputWhatsapp.setText(TelnelioSession.getWhatsapp(this));
        inputCompany.setText(TelnelioSession.getCompany(this));

        btnBack.setOnClickListener(v -> finish());
        btnSaveAccount.setOnClickListener(v -> saveProfile());

        btnLogout.setOnClickListener(v -> {
            TelnelioSession.logout(this);
            Intent intent = new Intent(this, LoginActivity.class);
            // NEW_TASK with CLEAR_TASK removes home and this screen from the back stack, so Back
            // from login cannot reach a logged-out screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        });
    }

    private void saveProfile() {
        // The guest check runs before any field is read, so a guest with an empty name gets this
        // toast, not the name error.
        if (TelnelioSession.isGuest(this)) {
            Toast.makeText(this, "سجل الدخول بحساب حقيقي أولًا", Toast.LENGTH_LONG).show();
            return;
        }

        String name = inputName.getText().toString().trim();
        String whatsapp = inputWhatsapp.getText().toString().trim();
        String company = inputCompany.getText().toString().trim();

        // Only the name is required; an empty WhatsApp or company is sent as an empty string.
        if (name.isEmpty()) {
            inputName.setError("اكتب الاسم");
            return;
        }

        // Blocks repeat taps while the request runs; both the reply path and the catch path
        // re-enable it.
        btnSaveAccount.setEnabled(false);

        new Thread(() -> {
            try {
                JSONObject body = TelnelioSession.authBody(this);
                body.put("name", name);
                body.put("whatsapp", whatsapp);
                body.put("company", company);

                JSONObject response = ApiClient.post("update-profile", body);

                // A reply without success counts as failure, and one without message falls back to
                // the generic error text.
                boolean success = response.optBoolean("success", false);
                String message = response.optString("message", "حدث خطأ أثناء حفظ البيانات");

                if (success) {
                    // Runs on the worker thread before the toast; MainActivity reads the new name
                    // on its next resume.
                    TelnelioSession.updateLocalProfile(this, name, whatsapp, company);
                }

                runOnUiThread(() -> {
                    btnSaveAccount.setEnabled(true);
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                });

            } catch (Exception e) {
                // Any exception lands here with the same text: no connection, an HTTP error
                // status, or a body that is not JSON.
                runOnUiThread(() -> {
                    btnSaveAccount.setEnabled(true);
                    Toast.makeText(this, "تعذر الاتصال بالموقع، حاول مرة أخرى", Toast.LENGTH_LONG).show();
                });
            }
        }).start();
    }
}
