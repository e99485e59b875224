/*
 * Loads the package catalogue from the "packages" API endpoint on a background thread and lists
 * each package as a tappable text card. Parsing happens off the UI thread, while every view change
 * goes through runOnUiThread. txtPackagesStatus reports loading, failure, an empty list or a ready
 * list. Each card captures its package's fields and raw JSON, and tapping it opens
 * PackageDetailsActivity with them as extras.
 */
package com.telnelio.pro;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class PackagesActivity extends AppCompatActivity {

    TextView btnBack, txtPackagesStatus;
    LinearLayout packagesContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_packages);

        btnBack = findViewById(R.id.btnBack);
        txtPackagesStatus = findViewById(R.id.txtPackagesStatus);
        packagesContainer = findViewById(R.id.packagesContainer);

        btnBack.setOnClickListener(v -> finish());

        loadPackagesFromApi();
    }

    private void loadPackagesFromApi() {
        txtPackagesStatus.setText("جاري تحميل الباقات...");
        // Clears old cards so a reload starts empty. The UI callback clears again before adding
        // the new cards.
        packagesContainer.removeAllViews();

        new Thread(() -> {
            try {
                JSONObject response = ApiClient.get("packages");

                boolean success = response.optBoolean("success", false);
                // Accepts the list under "packages" or "data". A non-array value there throws and
                // ends in the connection-error branch.
                JSONArray packages = response.has("packages")
                        ? response.getJSONArray("packages")
                        : response.has("data")
                        ? response.getJSONArray("data")
                        : new JSONArray();

                runOnUiThread(() -> {
                    packagesContainer.removeAllViews();

                    // The error shows only when success is false and no packages came back. A
                    // false flag with a non-empty list still shows the cards.
                    if (!success && packages.length() == 0) {
                        txtPackagesStatus.setText("تعذر تحميل الباقات");
                        Toast.makeText(this,
                                response.optString("message", "حدث خطأ أثناء تحميل الباقات"),
                                Toast.LENGTH_LONG).show();
                        return;
                    }

                    if (packages.length() == 0) {
                        txtPackagesStatus.setText("لا توجد باقات متاحة حاليًا");
                        return;
                    }

                    txtPackagesStatus.setText("اختر الباقة المناسبة");

                    for (int i = 0; i < packages.length(); i++) {
                        // A malformed entry is skipped, so one bad package does not hide the rest.
                        try {
                            JSONObject p = packages.getJSONObject(i);
                            addPackageCard(p);
                        } catch (Exception ignored) {}
                    }
                });

            } catch (Exception e) {
                runOnUiThread(() -> {
                    txtPackagesStatus.setText("تعذر الاتصال بالموقع");
                    Toast.makeText(this,
                            "تأكد من الاتصال بالإنترنت أو رابط API",
                            Toast.LENGTH_LONG).show();
                });
            }
        }).start();
    }

    private void addPackageCard(JSONObject p) {
        // Each field tries its main key, then an alternative key, then a default. An "id" that is
        // present but not numeric also falls back.
        int id = p.optInt("id", p.optInt("package_id", 0));

        String title = p.optString("title", p.optString("name", "باقة تيفاجو"));
        // The price stays a raw string; PackageDetailsActivity parses it itself and treats
        // unparseable text as 0.
        String price = p.optString("price", p.optString("base_price", "0"));
        String shortDesc = p.optString("short_desc", p.optString("short_description", ""));
        String fullDesc = p.optString("full_desc", p.optString("full_description", ""));
        String includes = p.optString("includes", "");
        String pages = p.optString("pages", "");
        String duration = p.optString("duration", "");
        String suitable = p.optString("suitable", "");
        String image = p.optString("image", p.optString("image_url", ""));
        String button = p.optString("button", "اطلب الباقة الآن");

        TextView card = new TextView(this);
        card.setBackgroundResource(R.drawable.card_dark);
        card.setTextColor(getResources().getColor(R.color.tf_text));
        card.setTextSize(15);
        // Padding and margins are in raw pixels, while the text size above is in scaled pixels.
        card.setPadding(28, 28, 28, 28);
        card.setLineSpacing(8, 1);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        params.setMargins(0, 0, 0, 22);
        card.setLayoutParams(params);

        card.setText(
                title + "\n\n" +
                "السعر يبدأ من: " + formatPrice(price) + " جنيه\n\n" +
                safeText(shortDesc, "اضغط لعرض تفاصيل الباقة") +
                "\n\nاضغط لعرض التفاصيل"
        );

        card.setOnClickListener(v -> {
            Intent intent = new Intent(PackagesActivity.this, PackageDetailsActivity.class);

            intent.putExtra("package_id", id);
            intent.putExtra("title", title);
            intent.putExtra("price", price);
            intent.putExtra("short_desc", shortDesc);
            intent.putExtra("full_desc", fullDesc);
            intent.putExtra("includes", includes);
            intent.putExtra("pages", pages);
            intent.putExtra("duration", duration);
            intent.putExtra("suitable", suitable);
            intent.putExtra("image_url", image);
            intent.putExtra("button", button);
            // The whole package object is passed so the details screen can read its "terms" or
            // "durations" array.
            intent.putExtra("package_json", p.toString());

            startActivity(intent);
        });

        packagesContainer.addView(card);
    }

    private String formatPrice(String price) {
        try {
            double value = Double.parseDouble(price);
            return String.format("%,.0f", value);
        } catch (Exception e) {
            // Non-numeric prices are shown unchanged, e.g. "on request", while null or empty ones
            // become "0".
            return price == null || price.isEmpty() ? "0" : price;
        }
    }

    private String safeText(String value, String fallback) {
        if (value == null || value.trim().isEmpty()) return fallback;
        return value;
    }
}
