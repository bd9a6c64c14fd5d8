/*
 * Collects and checks a display name as one step of account registration, carrying the shipping
 * address and mobile number extras forward unchanged. onCreate reads the three extras, prefills
 * the field with any earlier name, and wires up Next, Cancel and a text watcher. Next checks the
 * trimmed text in a fixed order: empty, shorter than three characters, then digits only. The first
 * check that fails shows its message; if all pass, RegisterShippingAddress starts with the trimmed
 * name and this activity finishes. Cancel and the back key both go through goBack, which asks for
 * confirmation before leaving for Login.
 */
package com.cyveria.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.cyveria.R;
import com.cyveria.dialogs.ConfirmationDialog;

public class RegisterEnterName extends AppCompatActivity {
    EditText etDisplayName;
    TextView tvNameSize, tvErrorMsg;
    /**
     * Values received from the calling step. DISPLAY_NAME prefills the field, and the other two
     * are only passed on, so values entered in later steps survive a trip back to this screen.
     */
    String DISPLAY_NAME, SHIPPING_ADDRESS, MOBILE_NUMBER;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_enter_name);

        etDisplayName = findViewById(R.id.etDisplayName);
        tvNameSize = findViewById(R.id.tvNameSize);
        tvErrorMsg = findViewById(R.id.tvErrorMsg);

        // Sets the counter once before any prefill, so it reflects the field as the layout creates
        // it; the watcher below updates it after each edit.
        tvNameSize.setText(getString(R.string.DisplayNameSize, etDisplayName.getText().toString().length()));
        try {
            // getStringExtra returns null for an absent extra, so on a first visit all three
            // fields are null and are later put back as null extras.
            DISPLAY_NAME = getIntent().getStringExtra("DISPLAY_NAME");
            SHIPPING_ADDRESS = getIntent().getStringExtra("SHIPPING_ADDRESS");
            MOBILE_NUMBER = getIntent().getStringExtra("MOBILE_NUMBER");
        } catch (Exception e) {
            Log.d("RETURN EMPTY :", e.getMessage());
        }

        // TextUtils.isEmpty treats both null and "" as empty, so the field stays blank unless a
        // real name came back from a later step.
        if (!TextUtils.isEmpty(DISPLAY_NAME)) {
            etDisplayName.setText(DISPLAY_NAME);
            // Moves the cursor to the end of the restored name so typing continues it.
            etDisplayName.setSelection(etDisplayName.getText().length());
        }
        etDisplayName.requestFocus();

        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Spaces are removed before the digit test, so "12 34" counts as digits only while
                // "A1 2" does not. For empty text this is true, but the empty check runs first and
                // catches that case.
                boolean digitsOnly = TextUtils.isDigitsOnly(etDisplayName.getText().toString().trim().replace(" ", ""));
                // Whitespace-only input such as "   " trims to "" and lands here rather than in
                // the length check.
                if (etDisplayName.getText().toString().trim().equals("")){
                    // Clearing drops the leftover spaces so the field is truly empty when the
                    // error shows.
                    etDisplayName.getText().clear();
                    etDisplayName.requestFocus();
                    tvErrorMsg.setText(getResources().getString(R.string.PleaseProvideYourName));
                    tvErrorMsg.setVisibility(View.VISIBLE);
                } else if(etDisplayName.getText().toString().trim().length() < 3) {
                    //notify user that their name must be at least 3 characters long
                    etDisplayName.requestFocus();
                    // For example, "ab " trims to "ab", whose length of 2 is below the minimum of
                    // 3.
                    tvErrorMsg.setText(getResources().getString(R.string.ThisNameIsTooShort));
                    tvErrorMsg.setVisibility(View.VISIBLE);
                } else if(digitsOnly) {
                    //notify user that their name cannot contain only numeric characters
                    etDisplayName.requestFocus();
                    tvErrorMsg.setText(getResources().getString(R.string.PleaseEnteraValidName));
                    tvErrorMsg.setVisibility(View.VISIBLE);
                } else {
                    Intent intent = new Intent(RegisterEnterName.this, RegisterShippingAddress.class);
                    // The trimmed name is sent, so leading and trailing spaces never reach later
                    // steps.
                    intent.putExtra("DISPLAY_NAME", etDisplayName.getText().toString().trim());
                    intent.putExtra("SHIPPING_ADDRESS", SHIPPING_ADDRESS);
                    intent.putExtra("MOBILE_NUMBER", MOBILE_NUMBER);
                    startActivity(intent);
                    // Finishing removes this screen; later screens return here by starting it
                    // again with the extras, not through the back stack.
                    finish();
                }
            }
        });

        etDisplayName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any edit hides the error. INVISIBLE rather than GONE keeps its space, so the
                // layout does not move.
                tvErrorMsg.setVisibility(View.INVISIBLE);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Counts the raw length, spaces included, not the trimmed length the checks use.
                tvNameSize.setText(getString(R.string.DisplayNameSize, etDisplayName.getText().toString().length()));
            }
        });
    }

    /**
     * Shows a stop-or-continue dialog. Stop dismisses it, opens Login and finishes, so the entered
     * values are lost; Continue only dismisses it, leaving the screen and its text as they were.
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
                Intent intent = new Intent(RegisterEnterName.this, Login.class);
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
        // Routes the system back key through the same confirmation as Cancel.
        goBack();
    }
}
