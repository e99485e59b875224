/*
 * Home screen. Each of five tappable views starts one section on top of home, without finishing
 * home. The greeting is built in onResume, not onCreate, so it picks up a name changed on the
 * account screen as soon as the user returns.
 */
package com.telnelio.pro;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * الشاشة الرئيسية: ترحيب بالمستخدم وروابط لكل أقسام التطبيق
 */
public class MainActivity extends AppCompatActivity {

    TextView txtWelcome, btnNotify, navNewOrder, navOrders, navMessages, navAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        txtWelcome = findViewById(R.id.txtWelcome);
        btnNotify = findViewById(R.id.btnNotify);
        navNewOrder = findViewById(R.id.navNewOrder);
        navOrders = findViewById(R.id.navOrders);
        navMessages = findViewById(R.id.navMessages);
        navAccount = findViewById(R.id.navAccount);

        // Home stays under each started screen, so Back from any section returns here and onResume
        // redraws the greeting.
        btnNotify.setOnClickListener(v -> startActivity(new Intent(this, NotificationsActivity.class)));
        navNewOrder.setOnClickListener(v -> startActivity(new Intent(this, PackagesActivity.class)));
        navOrders.setOnClickListener(v -> startActivity(new Intent(this, OrdersActivity.class)));
        navMessages.setOnClickListener(v -> startActivity(new Intent(this, SupportActivity.class)));
        navAccount.setOnClickListener(v -> startActivity(new Intent(this, AccountActivity.class)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The name may have changed on the account screen.
        txtWelcome.setText("مرحبًا، " + TelnelioSession.getName(this));
    }
}
