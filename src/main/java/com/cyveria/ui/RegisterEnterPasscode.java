/*
 * Takes a passcode through a PinEntryView and asks the user to confirm it before moving on to
 * RegisterTerms, adding it to the three carried extras. onCreate reads the extras and registers a
 * listener. When a PIN is entered, a ConfirmationDialog shows it inside a formatted message.
 * Confirming dismisses the dialog, starts RegisterTerms and finishes; Edit dismisses it and clears
 * the entry. Cancel and back return to RegisterEnterMobile with no prompt.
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
import com.cyveria.globals.GlobalFunctions;
import com.cyveria.interfaces.PinEntryView;

public class RegisterEnterPasscode extends AppCompatActivity {
    PinEntryView pinEntryView;
    /**
     * No field holds the passcode; it exists only inside the listener and the intent built there.
     */
    String DISPLAY_NAME, SHIPPING_ADDRESS, MOBILE_NUMBER;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_enter_passcode);

        pinEntryView = findViewById(R.id.etPasscode);
        try {
            DISPLAY_NAME = getIntent().getStringExtra("DISPLAY_NAME");
            SHIPPING_ADDRESS = getIntent().getStringExtra("SHIPPING_ADDRESS");
            MOBILE_NUMBER = getIntent().getStringExtra("MOBILE_NUMBER");
        } catch (Exception e) {
            Log.d("RETURN EMPTY :", e.getMessage());
        }

        pinEntryView.requestFocus();

        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        pinEntryView.setOnPinEnteredListener(new PinEntryView.OnPinEnteredListener() {
            @Override
            public void onPinEntered(final String pin) {
                ConfirmationDialog confirmationDialog = new ConfirmationDialog(RegisterEnterPasscode.this);
                confirmationDialog.setTitle(R.string.PasscodeConfirmationTitle);
                // The PIN is put into the string resource, and the result goes through
                // GlobalFunctions.getSpannedText before it is shown, so the user sees the exact
                // digits they are confirming.
                confirmationDialog.setMessage(GlobalFunctions.getSpannedText(getString(R.string.PasscodeConfirmation, pin)));
                final AlertDialog dialog = confirmationDialog.create();
                dialog.show();
                confirmationDialog.setPositiveButton(getString(R.string.YesIRemember), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        Intent intent = new Intent(RegisterEnterPasscode.this, RegisterTerms.class);
                        intent.putExtra("DISPLAY_NAME", DISPLAY_NAME);
                        intent.putExtra("SHIPPING_ADDRESS", SHIPPING_ADDRESS);
                        intent.putExtra("MOBILE_NUMBER", MOBILE_NUMBER);
                        // pin is declared final so this inner listener can capture it.
                        intent.putExtra("PASSCODE", pin);
                        startActivity(intent);
                        finish();
                    }
                });
                confirmationDialog.setNegativeButton(getString(R.string.Edit), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Stays on this screen, clearing the entry view so the user can type a
                        // different PIN.
                        pinEntryView.clearText();
                    }
                });
            }
        });
    }

    /**
     * Unlike the name and terms screens, this returns without confirmation. It sends back only the
     * three received extras, so any PIN entered here is discarded.
     */
    public void goBack() {
        Intent intent = new Intent(this, RegisterEnterMobile.class);
        intent.putExtra("DISPLAY_NAME", DISPLAY_NAME);
        intent.putExtra("SHIPPING_ADDRESS", SHIPPING_ADDRESS);
        intent.putExtra("MOBILE_NUMBER", MOBILE_NUMBER);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        goBack();
    }
}
