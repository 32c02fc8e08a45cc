/*
 * Sets up one screen from the extras of the intent that started it: the text and the update button
 * depend on "type". The type is compared constant-first, so a missing extra matches neither branch
 * and leaves the layout as inflated. The tests find the button GONE in that case and in the
 * maintenance case.
 */
package com.miviren.ghostshop;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows what the "type" extra names: "maintenance", or "update" with a button that opens
 * "update_url" in the browser.
 */
public class ExtrasActivity extends AppCompatActivity {
    public TextView txtExtras;
    public Button btnUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extras);

        txtExtras = findViewById(R.id.txtExtras);
        btnUpdate = findViewById(R.id.btnUpdate);

        if ("maintenance".equals(getIntent().getStringExtra("type"))) {
            txtExtras.setText(R.string.maintenance);
        }
        else if ("update".equals(getIntent().getStringExtra("type"))) {
            txtExtras.setText(R.string.update_needed);
            // Only this branch makes the button visible, so it can only be tapped on the update
            // screen.
            btnUpdate.setVisibility(View.VISIBLE);
            btnUpdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getIntent() is read at click time and is the same intent that carried
                    // "type", so the URL and the type always come together.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getIntent().getStringExtra("update_url"))));
                }
            });
        }
    }
}
