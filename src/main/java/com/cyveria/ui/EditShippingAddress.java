/*
 * Lets the user edit the stored shipping address and save it to a server. onCreate fills the text
 * box from shared preferences, shows a live character count, and wires Save to check the trimmed
 * text: it must not be empty, must be at least 3 characters, and must not be digits only. A valid
 * address goes to updateShippingAddress, which posts it with the user id. Any reply other than the
 * word error counts as success: the new value is written back to shared preferences and the
 * activity closes.
 */
package com.cyveria.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cyveria.R;
import com.cyveria.data.SharedPreference;
import com.cyveria.data.SharedPreferenceKeys;
import com.cyveria.globals.GlobalFunctions;

import java.util.Hashtable;
import java.util.Map;

public class EditShippingAddress extends AppCompatActivity {

    EditText etShippingAddress;

    /**
     * Loaded from shared preferences when the screen opens and used only to fill the box.
     */
    String DEFAULT_SHIPPING_ADDRESS;
    String USER_ID;

    TextView tvAddressSize;
    TextView tvErrorMsg;

    RelativeLayout lytSave;

    ProgressBar pbProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_shipping_address);

        etShippingAddress = findViewById(R.id.etShippingAddress);
        tvAddressSize = findViewById(R.id.tvAddressSize);
        tvErrorMsg = findViewById(R.id.tvErrorMsg);

        lytSave = findViewById(R.id.lytSave);

        pbProgressBar = findViewById(R.id.pbProgressBar);

        // Sent as user_id with the update request.
        USER_ID = SharedPreference.getData(getBaseContext(),
                SharedPreferenceKeys.getUserIDKey());

        DEFAULT_SHIPPING_ADDRESS = SharedPreference.getData(getBaseContext(),
                SharedPreferenceKeys.getAddressKey());

        // Set shipping address's value
        etShippingAddress.setText(DEFAULT_SHIPPING_ADDRESS);
        // Puts the cursor after the last character so typing continues at the end of the address.
        etShippingAddress.setSelection(etShippingAddress.getText().length());

        // The counter uses the untrimmed length. For example, "12 Main St" shows 10.
        tvAddressSize.setText(getString(R.string.ShippingAddressSize,
                etShippingAddress.getText().toString().length()));

        // Cancel button
        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Save Button
        lytSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Check if string is composed of numbers only
                boolean isNumericChars =
                        TextUtils.isDigitsOnly(etShippingAddress.getText().toString().trim().
                                replace(" ", ""));

                // Check if there is no Shipping address in the text box
                if (etShippingAddress.getText().toString().trim().equals("")) {

                    // Clears the leftover spaces so the box is truly empty when the error appears.
                    etShippingAddress.getText().clear();

                    etShippingAddress.requestFocus();

                    tvErrorMsg.setText(getResources().getString(
                            R.string.PleaseEnterShippingAddress));

                    tvErrorMsg.setVisibility(View.VISIBLE);
                } else if (etShippingAddress.getText().toString().trim().length() < 3) {

                    etShippingAddress.requestFocus();

                    tvErrorMsg.setText(getResources().getString(
                            R.string.ThisAddressIsTooShort));

                    tvErrorMsg.setVisibility(View.VISIBLE);
                } else if (isNumericChars) { // user is typing numbers only

                    etShippingAddress.requestFocus();

                    tvErrorMsg.setText(getResources().getString(
                            R.string.PleaseEnteraValidAddress));

                    tvErrorMsg.setVisibility(View.VISIBLE);
                } else {

                    // Check if phone is connected to the internet
                    if (GlobalFunctions.checkInternetConnection(getBaseContext())) {

                        // save shipping address
                        updateShippingAddress(etShippingAddress.getText().toString().trim());
                    } else {

                        // unable to connect
                        GlobalFunctions.showCenterToastMsg(getBaseContext(),
                                getString(R.string.UnableToConnect));
                    }
                }
            }
        });

        etShippingAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // Any edit hides the current error message.
                tvErrorMsg.setVisibility(View.INVISIBLE);
            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Refreshed after every change, so the count follows typing and deleting.
                tvAddressSize.setText(getString(R.string.ShippingAddressSize,
                        etShippingAddress.getText().toString().length()));
            }
        });

    }

    /**
     * Posts the address. Save is disabled and the progress bar shown until the error branch or the
     * error listener restores them, or until a success reply closes the screen.
     */
    private void updateShippingAddress(final String pShippingAddress) {

        // disable Button
        lytSave.setEnabled(false);

        // show the Progress Bar
        pbProgressBar.setVisibility(View.VISIBLE);

        // send new shipping address to server
        StringRequest volleyPostRequest = new StringRequest(Request.Method.POST,
                "https://api.shop.example/pm/android_app_api/cyveria_client/updateShippingAddress.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Get string response then clean it from break lines
                        String cleanedResponse =
                                GlobalFunctions.clearResponseFromBreakLines(response);

                        // Only the exact reply "error", after line breaks are stripped, counts as
                        // failure. Any other text, even an empty one, takes the success branch.
                        if (cleanedResponse.equals("error")) {

                            GlobalFunctions.showCenterToastMsg(getBaseContext(),
                                    getString(R.string.ErrorUpdatingShippingAddress));

                            // hide Progress Bar
                            pbProgressBar.setVisibility(View.GONE);

                            lytSave.setEnabled(true);
                        } else {

                            // Save shipping address to shared preference
                            SharedPreference.setData(getBaseContext(),
                                    SharedPreferenceKeys.getAddressKey(), pShippingAddress);

                            // The screen closes before the success toast is built. The toast uses
                            // the base context, not the closing activity.
                            finish();

                            Toast.makeText(getBaseContext(), getString(R.string.ShippingAddressUpdatedSuccessfully),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Called on network failure or timeout. Save becomes usable again and the
                        // typed address is kept.
                        GlobalFunctions.showCenterToastMsg(getBaseContext(),
                                getString(R.string.ErrorUpdatingShippingAddress));

                        // hide Progress Bar
                        pbProgressBar.setVisibility(View.GONE);

                        lytSave.setEnabled(true);
                    }
                }

        ) {

            @Override
            protected Map<String, String> getParams() {

                // Only the user id and the trimmed address are sent as form fields.
                Map<String, String> params = new Hashtable<>();
                params.put("user_id", USER_ID);
                params.put("shipping_address", pShippingAddress);

                return params;
            }
        };

        // Each attempt may wait up to 10000 ms. Because retry rethrows the error, the first
        // failure goes straight to the error listener.
        volleyPostRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 10000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 10000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                // give up on the first failure; the error listener reports it
                throw error;
            }
        });

        // Uses the queue from GlobalFunctions. Adding the request to it sends it.
        RequestQueue requestQueue = GlobalFunctions.getRequestQueue(getBaseContext());

        requestQueue.add(volleyPostRequest);
    }
}
