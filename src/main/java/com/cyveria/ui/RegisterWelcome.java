/*
 * First step of registration: Next opens RegisterEnterName and Cancel opens Login, and the system
 * back key also goes to Login through goBack(). In each case the activity finishes itself so it
 * does not stay on the back stack under the screen it opened.
 */
package com.cyveria.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.cyveria.R;

public class RegisterWelcome extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_welcome);

        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RegisterWelcome.this, RegisterEnterName.class));
                finish();
            }
        });
    }

    /**
     * Starts Login and finishes this screen, so leaving registration never returns here.
     */
    public void goBack() {
        startActivity(new Intent(RegisterWelcome.this, Login.class));
        finish();
    }

    /**
     * Does not call super, so the default back handling is replaced entirely by goBack().
     */
    @Override
    public void onBackPressed() {
        goBack();
    }
}
