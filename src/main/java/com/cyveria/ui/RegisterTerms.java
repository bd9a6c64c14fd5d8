/*
 * Last registration step: it shows the terms layout and holds the name, shipping address, mobile
 * number and passcode received from the previous screens. Sign Up starts Initializing with all
 * four values and finishes. Cancel and the back key both open the same stop-or-continue dialog as
 * the name step, where Stop opens Login and the collected values are dropped.
 */
package com.cyveria.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.cyveria.R;
import com.cyveria.dialogs.ConfirmationDialog;

public class RegisterTerms extends AppCompatActivity {
    /**
     * Each value is held only to be passed on; null stands for any extra that was not sent.
     */
    String DISPLAY_NAME, SHIPPING_ADDRESS, MOBILE_NUMBER, PASSCODE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_terms);

        try {
            DISPLAY_NAME = getIntent().getStringExtra("DISPLAY_NAME");
            SHIPPING_ADDRESS = getIntent().getStringExtra("SHIPPING_ADDRESS");
            MOBILE_NUMBER = getIntent().getStringExtra("MOBILE_NUMBER");
            PASSCODE = getIntent().getStringExtra("PASSCODE");
        } catch (Exception e) {
            Log.d("RETURN EMPTY :", e.getMessage());
        }

        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        findViewById(R.id.btnSignUp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes all four values on and finishes, so back from the next screen does not
                // return here.
                Intent intent = new Intent(RegisterTerms.this, Initializing.class);
                intent.putExtra("DISPLAY_NAME", DISPLAY_NAME);
                intent.putExtra("SHIPPING_ADDRESS", SHIPPING_ADDRESS);
                intent.putExtra("MOBILE_NUMBER", MOBILE_NUMBER);
                intent.putExtra("PASSCODE", PASSCODE);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Stop dismisses the dialog, opens Login and finishes, discarding the collected values;
     * Continue only dismisses it and the user stays on the terms screen.
     */
    public void goBack() {
        final ConfirmationDialog confirmationDialog = new ConfirmationDialog(this);
        confirmationDialog.setTitle(R.string.DoYouWantToStopCreatingYourAccount);
        confirmationDialog.setMessage(R.string.IfYouStopNowYouWillLoseAnyProgress);
        final AlertDialog dialog = confirmationDialog.create();
        dialog.show();
        confirmationDialog.setPositiveButton(getString(R.string.Stop), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(RegisterTerms.this, Login.class);
                startActivity(intent);
                finish();
            }
        });
        confirmationDialog.setNegativeButton(getString(R.string.Continue), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onBackPressed() {
        goBack();
    }
}
