/*
 * Fills its one TextView from the "notice" extra; in the tests that extra carries the notice field
 * of the settings server's answer.
 */
package com.miviren.ghostshop;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The screen for the current version: shows the notice that SplashActivity hands on.
 */
public class MainActivity extends AppCompatActivity {
    public TextView txtNotice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        txtNotice = findViewById(R.id.txtNotice);
        txtNotice.setText(getIntent().getStringExtra("notice"));
    }
}
