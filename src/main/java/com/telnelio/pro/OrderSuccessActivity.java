/*
 * Confirmation screen with two exits: Home returns to MainActivity and clears the screens above
 * it, while Orders opens the order list on top of this screen.
 */
package com.telnelio.pro;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

public class OrderSuccessActivity extends AppCompatActivity {

    Button btnHome, btnOrders;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_success);

        btnHome = findViewById(R.id.btnHome);
        btnOrders = findViewById(R.id.btnOrders);

        btnHome.setOnClickListener(v -> {
            Intent i = new Intent(this, MainActivity.class);
            // CLEAR_TOP closes every activity above an existing MainActivity in the task, this one
            // included.
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        });

        btnOrders.setOnClickListener(v -> startActivity(new Intent(this, OrdersActivity.class)));
    }
}
