/*
 * Lists the signed-in user's orders as tappable cards. loadOrdersFromApi shows a loading line,
 * sends the request on a background thread, then on the UI thread replaces the container with one
 * card per order or a single message. It runs on create, on every resume and from the refresh
 * button, clearing the container each time. Tapping a card passes that order's JSON to
 * OrderDetailsActivity.
 */
package com.telnelio.pro;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrdersActivity extends AppCompatActivity {

    TextView btnBack;
    Button btnClearOrders;
    LinearLayout ordersContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders);

        btnBack = findViewById(R.id.btnBack);
        btnClearOrders = findViewById(R.id.btnClearOrders);
        ordersContainer = findViewById(R.id.ordersContainer);

        btnBack.setOnClickListener(v -> finish());

        // The clear button is used to refresh the list
        btnClearOrders.setText("تحديث الطلبات");
        btnClearOrders.setOnClickListener(v -> loadOrdersFromApi());

        loadOrdersFromApi();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here picks up changes after returning from the details screen.
        loadOrdersFromApi();
    }

    private void loadOrdersFromApi() {
        // Clearing first stops repeated loads from stacking duplicate cards.
        ordersContainer.removeAllViews();

        TextView loading = new TextView(this);
        loading.setText("جاري تحميل الطلبات...");
        loading.setTextColor(getResources().getColor(R.color.tf_muted));
        loading.setTextSize(16);
        loading.setPadding(20, 20, 20, 20);
        ordersContainer.addView(loading);

        // Guests get a sign-in message instead of the loading line, and no request is sent.
        if (TelnelioSession.isGuest(this)) {
            ordersContainer.removeAllViews();
            showMessage("سجل الدخول بحساب حقيقي لعرض طلباتك من الموقع.");
            return;
        }

        new Thread(() -> {
            try {
                // This runs on a plain background thread; any exception from the request or from
                // parsing goes to the catch below.
                JSONObject response = ApiClient.post("orders", TelnelioSession.authBody(this));

                boolean success = response.optBoolean("success", false);
                String message = response.optString("message", "حدث خطأ أثناء تحميل الطلبات");

                JSONArray orders = null;
                // Accepts the list under "orders" or "data"; getJSONArray throws if the value is
                // not an array, which shows the error message. With neither key the list is empty.
                if (response.has("orders")) {
                    orders = response.getJSONArray("orders");
                } else if (response.has("data")) {
                    orders = response.getJSONArray("data");
                } else {
                    orders = new JSONArray();
                }

                // The lambda needs an effectively final variable, and orders is assigned in
                // several branches.
                JSONArray finalOrders = orders;

                // Views may only be changed on the UI thread.
                runOnUiThread(() -> {
                    ordersContainer.removeAllViews();

                    // The server's message is shown only when the call failed and returned no
                    // orders; a failure that still carries orders renders them.
                    if (!success && finalOrders.length() == 0) {
                        showMessage(message);
                        return;
                    }

                    if (finalOrders.length() == 0) {
                        showMessage("لا توجد طلبات حتى الآن\nابدأ بطلب باقة من صفحة الباقات.");
                        return;
                    }

                    for (int i = 0; i < finalOrders.length(); i++) {
                        // Each item has its own try, so one malformed entry is skipped without
                        // losing the rest.
                        try {
                            JSONObject order = finalOrders.getJSONObject(i);
                            addOrderCard(order);
                        } catch (Exception ignored) {}
                    }
                });

            } catch (Exception e) {
                runOnUiThread(() -> {
                    ordersContainer.removeAllViews();
                    Toast.makeText(this, "تعذر الاتصال بالموقع", Toast.LENGTH_LONG).show();
                    showMessage("تعذر تحميل الطلبات، حاول مرة أخرى.");
                });
            }
        }).start();
    }

    private void addOrderCard(JSONObject order) {
        // Same key fallbacks as the details screen, but here status_label is preferred and the raw
        // status is used only when the label is missing.
        String orderNumber = order.optString("order_number", "#" + order.optInt("id", order.optInt("order_id", 0)));
        String date = order.optString("date", order.optString("created_at", ""));
        String title = order.optString("package", order.optString("package_name", "طلب ميرانو"));
        String duration = order.optString("duration", "");
        String total = order.optString("total_price", order.optString("total", ""));
        String status = order.optString("status_label", order.optString("status", ""));

        TextView tv = new TextView(this);
        tv.setBackgroundResource(R.drawable.card_dark);
        tv.setTextColor(getResources().getColor(R.color.tf_text));
        tv.setTextSize(15);
        // setPadding takes pixels, while setTextSize takes scaled sp.
        tv.setPadding(28, 28, 28, 28);
        tv.setLineSpacing(8, 1);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        lp.setMargins(0, 0, 0, 24);
        tv.setLayoutParams(lp);

        tv.setText(
                "طلب رقم: " + orderNumber +
                "\nالخدمة: " + title +
                "\nالمدة: " + safeText(duration, "غير محددة") +
                "\nالإجمالي: " + formatPrice(total) + " جنيه" +
                "\nالحالة: " + safeText(status, "غير محددة") +
                "\n\nاضغط لعرض تفاصيل الطلب"
        );

        tv.setOnClickListener(v -> {
            Intent i = new Intent(this, OrderDetailsActivity.class);
            // The whole object is serialized, so the details screen reads every field without
            // another request.
            i.putExtra("order_json", order.toString());
            startActivity(i);
        });

        ordersContainer.addView(tv);
    }

    private void showMessage(String text) {
        TextView tv = new TextView(this);
        tv.setText(text);
        tv.setTextColor(getResources().getColor(R.color.tf_muted));
        tv.setTextSize(16);
        tv.setLineSpacing(8, 1);
        tv.setPadding(20, 20, 20, 20);
        ordersContainer.addView(tv);
    }

    private String safeText(String value, String fallback) {
        if (value == null || value.trim().isEmpty()) return fallback;
        return value;
    }

    /**
     * "2500" becomes "2,500", and null or "" becomes "0". Because this checks isEmpty without
     * trimming, whitespace-only text such as "   " is returned as it is.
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
