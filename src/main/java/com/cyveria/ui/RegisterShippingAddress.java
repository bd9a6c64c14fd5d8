/*
 * Collects and checks a shipping address using the same rules as the name step. onCreate reads the
 * three extras, prefills the field with a previously sent address, then wires up Next, Cancel and
 * a text watcher. Next rejects trimmed text that is empty, shorter than three characters, or
 * digits only once spaces are removed. Otherwise it starts RegisterEnterMobile with the trimmed
 * address plus the received name and mobile number, then finishes. Cancel and back return to
 * RegisterEnterName with no prompt.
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

import androidx.appcompat.app.AppCompatActivity;

import com.cyveria.R;

public class RegisterShippingAddress extends AppCompatActivity {
    EditText etShippingAddress;
    TextView tvAddressSize, tvErrorMsg;
    /**
     * Values from the previous step. SHIPPING_ADDRESS is only updated by what arrives in the
     * intent, not by typing here.
     */
    String DISPLAY_NAME, SHIPPING_ADDRESS, MOBILE_NUMBER;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_shipping_address);

        etShippingAddress = findViewById(R.id.etShippingAddress);
        tvAddressSize = findViewById(R.id.tvAddressSize);
        tvErrorMsg = findViewById(R.id.tvErrorMsg);

        try {
            DISPLAY_NAME = getIntent().getStringExtra("DISPLAY_NAME");
            SHIPPING_ADDRESS = getIntent().getStringExtra("SHIPPING_ADDRESS");
            MOBILE_NUMBER = getIntent().getStringExtra("MOBILE_NUMBER");
        } catch (Exception e) {
            Log.d("RETURN EMPTY :", e.getMessage());
        }

        // The field is filled only when a non-empty address came back from a later step; null or
        // "" leaves it blank.
        if (!TextUtils.isEmpty(SHIPPING_ADDRESS)) {
            etShippingAddress.setText(SHIPPING_ADDRESS);
            etShippingAddress.setSelection(etShippingAddress.getText().length());
        }
        etShippingAddress.requestFocus();

        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With spaces removed, "123 456" tests as digits only and is rejected, while "12
                // Main St" passes.
                boolean digitsOnly = TextUtils.isDigitsOnly(etShippingAddress.getText().toString().trim().replace(" ", ""));
                // Empty or whitespace-only text. Clearing removes leftover spaces before the error
                // is shown.
                if (etShippingAddress.getText().toString().trim().equals("")){
                    etShippingAddress.getText().clear();
                    etShippingAddress.requestFocus();
                    tvErrorMsg.setText(getResources().getString(R.string.PleaseEnterShippingAddress));
                    tvErrorMsg.setVisibility(View.VISIBLE);
                } else if(etShippingAddress.getText().toString().trim().length() < 3) {
                    //notify user that their address must be at least 3 characters long
                    etShippingAddress.requestFocus();
                    tvErrorMsg.setText(getResources().getString(R.string.ThisAddressIsTooShort));
                    tvErrorMsg.setVisibility(View.VISIBLE);
                } else if(digitsOnly) {
                    //notify user that their address cannot contain only numeric characters
                    etShippingAddress.requestFocus();
                    tvErrorMsg.setText(getResources().getString(R.string.PleaseEnteraValidAddress));
                    tvErrorMsg.setVisibility(View.VISIBLE);
                } else {
                    Intent intent = new Intent(RegisterShippingAddress.this, RegisterEnterMobile.class);
                    intent.putExtra("DISPLAY_NAME", DISPLAY_NAME);
                    // The trimmed address is sent, so surrounding spaces are dropped; the other
                    // two values pass through as received.
                    intent.putExtra("SHIPPING_ADDRESS", etShippingAddress.getText().toString().trim());
                    intent.putExtra("MOBILE_NUMBER", MOBILE_NUMBER);
                    startActivity(intent);
                    finish();
                }
            }
        });

        // Runs after the prefill, so the count includes a restored address. The watcher is
        // attached only afterwards, so the prefill's setText does not trigger it.
        tvAddressSize.setText(getString(R.string.ShippingAddressSize, etShippingAddress.getText().toString().length()));
        etShippingAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any edit hides the last error; INVISIBLE keeps its space in the layout.
                tvErrorMsg.setVisibility(View.INVISIBLE);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Counts raw characters, spaces included, unlike the trimmed text the checks use.
                tvAddressSize.setText(getString(R.string.ShippingAddressSize, etShippingAddress.getText().toString().length()));
            }
        });
    }

    /**
     * Sends back SHIPPING_ADDRESS as it was received, not the field's current text, so an address
     * typed but not submitted with Next is not restored on the name screen.
     */
    public void goBack() {
        Intent intent = new Intent(this, RegisterEnterName.class);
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
