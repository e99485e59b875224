/*
 * Shows one package's details and lets the user pick a billing term whose multiplier prices the
 * order before handing it to OrderActivity. onCreate must call readIntentData first, because it
 * fills the string fields, parses the base price and builds the term lists that showPackageData
 * and setupTermsSpinner read. Picking a spinner item updates the selected label, multiplier and
 * calculatedTotal. openOrderScreen then forwards those values together with the package's raw
 * JSON.
 */
package com.telnelio.pro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PackageDetailsActivity extends AppCompatActivity {

    TextView btnBack, btnOrderNow;

    TextView txtPackageTitle, txtPackagePrice, txtPackageShort, txtPackageFull;
    TextView txtPackageIncludes, txtPackagePages, txtPackageDuration, txtPackageSuitable;
    TextView txtCalculatedTotal;

    Spinner spinnerPackageTerms;

    int packageId = 0;

    String title = "";
    String price = "0";
    String shortDesc = "";
    String fullDesc = "";
    String includes = "";
    String pages = "";
    String duration = "";
    String suitable = "";
    String packageJson = "";

    /**
     * Parallel lists: a spinner position indexes both, so entries must always be added in pairs.
     * readTermsFromPackageJson leaves at least one entry in each.
     */
    ArrayList<String> termLabels = new ArrayList<>();
    ArrayList<Double> termMultipliers = new ArrayList<>();

    /**
     * These hold the chosen term. They start at the single-term default and are reset to the first
     * list entry once terms are read.
     */
    String selectedTermLabel = "سنة";
    double selectedMultiplier = 1.0;
    double basePrice = 0;
    double calculatedTotal = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_package_details);

        btnBack = findViewById(R.id.btnBack);
        btnOrderNow = findViewById(R.id.btnOrderNow);

        txtPackageTitle = findViewById(R.id.txtPackageTitle);
        txtPackagePrice = findViewById(R.id.txtPackagePrice);
        txtPackageShort = findViewById(R.id.txtPackageShort);
        txtPackageFull = findViewById(R.id.txtPackageFull);
        txtPackageIncludes = findViewById(R.id.txtPackageIncludes);
        txtPackagePages = findViewById(R.id.txtPackagePages);
        txtPackageDuration = findViewById(R.id.txtPackageDuration);
        txtPackageSuitable = findViewById(R.id.txtPackageSuitable);
        txtCalculatedTotal = findViewById(R.id.txtCalculatedTotal);

        spinnerPackageTerms = findViewById(R.id.spinnerPackageTerms);

        btnBack.setOnClickListener(v -> finish());

        // readIntentData must come before the next two calls, since the spinner adapter is built
        // over termLabels and needs the terms already loaded.
        readIntentData();
        showPackageData();
        setupTermsSpinner();

        btnOrderNow.setOnClickListener(v -> openOrderScreen());
    }

    private void readIntentData() {
        Intent intent = getIntent();

        packageId = intent.getIntExtra("package_id", 0);
        title = intent.getStringExtra("title");
        price = intent.getStringExtra("price");
        shortDesc = intent.getStringExtra("short_desc");
        fullDesc = intent.getStringExtra("full_desc");
        includes = intent.getStringExtra("includes");
        pages = intent.getStringExtra("pages");
        duration = intent.getStringExtra("duration");
        suitable = intent.getStringExtra("suitable");
        packageJson = intent.getStringExtra("package_json");

        // Only a null title gets the default; an empty title is shown as it is. A missing or empty
        // price becomes "0", so the parse below gives 0.
        if (title == null) title = "باقة تيفاجو";
        if (price == null || price.isEmpty()) price = "0";

        if (shortDesc == null) shortDesc = "";
        if (fullDesc == null) fullDesc = "";
        if (includes == null) includes = "";
        if (pages == null) pages = "";
        if (duration == null) duration = "";
        if (suitable == null) suitable = "";
        if (packageJson == null) packageJson = "";

        // A non-numeric price such as "on request" fails to parse and leaves basePrice at 0, so
        // every total shown is 0.
        try {
            basePrice = Double.parseDouble(price);
        } catch (Exception e) {
            basePrice = 0;
        }

        readTermsFromPackageJson();
    }

    private void readTermsFromPackageJson() {
        termLabels.clear();
        termMultipliers.clear();

        try {
            // An empty or non-JSON packageJson throws here and the exception is swallowed, which
            // leads to the default term below.
            JSONObject obj = new JSONObject(packageJson);
            JSONArray terms = null;

            // "terms" wins when both keys exist. If the key holds something other than an array,
            // getJSONArray throws and no terms are read.
            if (obj.has("terms")) {
                terms = obj.getJSONArray("terms");
            } else if (obj.has("durations")) {
                terms = obj.getJSONArray("durations");
            }

            if (terms != null && terms.length() > 0) {
                for (int i = 0; i < terms.length(); i++) {
                    // A non-object entry throws and stops the loop, but the entries already read
                    // are kept. A missing label or multiplier takes the defaults.
                    JSONObject t = terms.getJSONObject(i);
                    String label = t.optString("label", "سنة");
                    double multiplier = t.optDouble("multiplier", 1);
                    termLabels.add(label);
                    termMultipliers.add(multiplier);
                }
            }

        } catch (Exception ignored) {}

        // The fallback keeps both lists non-empty, so get(0) below and the spinner always have a
        // term, here with multiplier 1.0.
        if (termLabels.isEmpty()) {
            termLabels.add("سنة");
            termMultipliers.add(1.0);
        }

        // Selecting the first term up front lets updateTotal produce a valid total before the
        // spinner reports any selection.
        selectedTermLabel = termLabels.get(0);
        selectedMultiplier = termMultipliers.get(0);
    }

    private void showPackageData() {
        txtPackageTitle.setText(title);
        // The headline shows only the base price; the term-adjusted total goes to
        // txtCalculatedTotal.
        txtPackagePrice.setText("السعر يبدأ من: " + formatPrice(basePrice) + " جنيه");

        txtPackageShort.setText(safeText(shortDesc, "لا يوجد وصف مختصر"));
        txtPackageFull.setText(safeText(fullDesc, "لا يوجد وصف كامل"));
        txtPackageIncludes.setText(safeText(includes, "لم يتم تحديد محتويات الباقة"));
        txtPackagePages.setText(safeText(pages, "لم يتم تحديد الصفحات"));
        txtPackageDuration.setText(safeText(duration, "يتم تحديد مدة التنفيذ بعد مراجعة الطلب"));
        txtPackageSuitable.setText(safeText(suitable, "مناسبة لأصحاب الشركات والأنشطة التجارية"));
    }

    private void setupTermsSpinner() {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_item, termLabels);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinnerPackageTerms.setAdapter(adapter);

        spinnerPackageTerms.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedTermLabel = termLabels.get(position);
                selectedMultiplier = termMultipliers.get(position);
                updateTotal();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        // Fills in the total straight away from the preselected first term instead of waiting for
        // the listener.
        updateTotal();
    }

    private void updateTotal() {
        calculatedTotal = calcTotal(basePrice, selectedMultiplier);
        txtCalculatedTotal.setText("الإجمالي: " + formatPrice(calculatedTotal) + " جنيه");
    }

    private void openOrderScreen() {
        Intent intent = new Intent(this, OrderActivity.class);

        intent.putExtra("package_id", packageId);
        intent.putExtra("package_title", title);
        // Prices are sent as strings from String.valueOf, e.g. 1500 becomes "1500.0", while the
        // multiplier is sent as a double extra.
        intent.putExtra("package_price", String.valueOf(basePrice));
        intent.putExtra("term_label", selectedTermLabel);
        intent.putExtra("term_multiplier", selectedMultiplier);
        intent.putExtra("total_price", String.valueOf(calculatedTotal));

        intent.putExtra("package_json", packageJson);

        startActivity(intent);
    }

    private String safeText(String value, String fallback) {
        // Whitespace-only values count as empty and get the fallback.
        if (value == null || value.trim().isEmpty()) return fallback;
        return value;
    }

    private String formatPrice(double value) {
        // Rounds to a whole number with the default locale's grouping, e.g. 1234.5 becomes "1,235"
        // in an English locale.
        return String.format("%,.0f", value);
    }

    // Every term beyond the first is charged at 95% of the base price.
    private double calcTotal(double base, double multiplier) {
        // Multipliers up to 1 scale the price directly, e.g. base 1000 with 0.5 gives 500. A zero
        // or negative multiplier gives 0 or a negative total.
        if (multiplier <= 1.0) return base * multiplier;
        // Example: base 1000 with multiplier 3 gives 1000 + 2 × 950 = 2900 rather than 3000. A
        // fractional multiplier such as 1.5 gives 1000 + 475 = 1475.
        return base + ((multiplier - 1.0) * (base * 0.95));
    }
}
