/*
 * Lets the user change a pin passcode by entering the old pin and then the new one, and sends the
 * change to a server. Each pin field's entered-listener stores its pin in DEFAULT_PASSCODE or
 * NEW_PASSCODE, and the Save handler checks those two fields rather than the widgets. Save rejects
 * a missing old pin, a missing new pin, or two equal pins; otherwise, if a connection is present,
 * it calls updatePasscode. updatePasscode posts both pins with the stored user id and mobile
 * number through Volley. The reply OK, INCORRECT or anything else leads to a confirmation dialog
 * that closes the activity, a reset of the old pin, or an error toast.
 */
package com.cyveria.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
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
import com.cyveria.dialogs.InfoDialog;
import com.cyveria.globals.GlobalFunctions;
import com.cyveria.interfaces.PinEntryView;

import java.util.Hashtable;
import java.util.Map;

public class EditPasscode extends AppCompatActivity {

    PinEntryView pinOldPasscode;
    PinEntryView pinNewPasscode;

    /**
     * Last pin reported by the old-passcode field. It starts empty so Save reports it missing
     * until the listener fires, and it is emptied again when the server answers INCORRECT.
     */
    String DEFAULT_PASSCODE;
    /**
     * Last pin reported by the new-passcode field. Save compares it with DEFAULT_PASSCODE and
     * refuses equal values.
     */
    String NEW_PASSCODE;
    /**
     * Read once in onCreate from shared preferences and sent as user_id with each request.
     */
    String USER_ID;

    TextView tvErrorMsg1;
    TextView tvErrorMsg2;

    RelativeLayout lytSave;

    ProgressBar pbProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_passcode);

        pinOldPasscode = findViewById(R.id.etOldPasscode);
        pinNewPasscode = findViewById(R.id.etNewPasscode);
        
        // Save treats an empty string as "not entered yet", so both values must start empty.
        DEFAULT_PASSCODE = "";
        NEW_PASSCODE = "";

        tvErrorMsg1 = findViewById(R.id.tvErrorMsg1);
        tvErrorMsg2 = findViewById(R.id.tvErrorMsg2);

        lytSave = findViewById(R.id.lytSave);

        pbProgressBar = findViewById(R.id.pbProgressBar);

        USER_ID = SharedPreference.getData(getBaseContext(),
                SharedPreferenceKeys.getUserIDKey());

        // Set focus to the first text box Input field
        pinOldPasscode.requestFocus();

        // Cancel button
        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // PinEntryView listener
        pinOldPasscode.setOnPinEnteredListener(new PinEntryView.OnPinEnteredListener() {
            @Override
            public void onPinEntered(String pin) {
                // The pin is stored and focus moves on to the new-passcode field, so entry goes
                // old first, then new.
                DEFAULT_PASSCODE = pin;

                // Focus on next pin layout
                pinNewPasscode.requestFocus();
            }
        });

        pinNewPasscode.setOnPinEnteredListener(new PinEntryView.OnPinEnteredListener() {
            @Override
            public void onPinEntered(String pin) {
                // Only stored here, without moving focus, because Save is the next step.
                NEW_PASSCODE = pin;
            }
        });

        // Hide error messages while typing
        pinOldPasscode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any edit in the old field hides its error. For example, after an INCORRECT
                // reply, the message disappears as soon as the user starts retyping.
                tvErrorMsg1.setVisibility(View.INVISIBLE);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        pinNewPasscode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any edit in the new field hides its error, such as the same-passcode message.
                tvErrorMsg2.setVisibility(View.INVISIBLE);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Save Button
        lytSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // Check if no Passcode
                if (DEFAULT_PASSCODE.equals("")) {
                    tvErrorMsg1.setText(getResources().getString(
                            R.string.PleaseEnterOldPasscode));
                    tvErrorMsg1.setVisibility(View.VISIBLE);
                    pinOldPasscode.requestFocus();
                } else if (NEW_PASSCODE.equals("")) {
                    tvErrorMsg2.setText(getResources().getString(
                            R.string.PleaseEnterNewPasscode));
                    tvErrorMsg2.setVisibility(View.VISIBLE);
                    pinNewPasscode.requestFocus();
                } else if (NEW_PASSCODE.equals(DEFAULT_PASSCODE)) { // Check if Default Passcode and Edited Passcode are the same

                    // Only the new field is cleared, so the old pin and DEFAULT_PASSCODE stay as
                    // entered.
                    pinNewPasscode.clearText();
                    tvErrorMsg2.setText(getResources().getString(
                            R.string.OldAndNewPasscodeAreSame));
                    tvErrorMsg2.setVisibility(View.VISIBLE);
                    pinNewPasscode.requestFocus();
                } else {

                    // Check if phone is connected to the internet
                    if (GlobalFunctions.checkInternetConnection(EditPasscode.this)) {

                        // disable Button
                        lytSave.setEnabled(false);

                        // show the Progress Bar
                        pbProgressBar.setVisibility(View.VISIBLE);

                        // Hide keyboard
                        GlobalFunctions.hideSoftKeyboard(getBaseContext(), v);

                        // The stored strings are sent, not whatever the widgets currently show.
                        updatePasscode(DEFAULT_PASSCODE, NEW_PASSCODE);
                    } else {

                        GlobalFunctions.showCenterToastMsg(getBaseContext(),
                                getString(R.string.UnableToConnect));
                    }
                }
            }
        });
    }

    /**
     * Posts both pins and handles the result. Save stays disabled and the progress bar stays
     * visible until a response branch or the error listener restores them.
     */
    private void updatePasscode(final String pOldPasscode, final String pNewPasscode) {

        // disable Button
        lytSave.setEnabled(false);

        // show the Progress Bar
        pbProgressBar.setVisibility(View.VISIBLE);

        StringRequest volleyPostRequest = new StringRequest(Request.Method.POST,
                "https://api.shop.example/pm/android_app_api/cyveria_client/updatePasscode.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Get string response then clean it from break lines
                        String cleanedResponse =
                                GlobalFunctions.clearResponseFromBreakLines(response);

                        // Line breaks are stripped first, so only a reply that reads exactly OK
                        // after that counts as success.
                        if (cleanedResponse.equals("OK")) {

                            // hide Progress Bar
                            pbProgressBar.setVisibility(View.GONE);

                            lytSave.setEnabled(true);

                            final InfoDialog infoDialog = new InfoDialog(EditPasscode.this);

                            // create a Dialog component
                            infoDialog.setMessage(GlobalFunctions.getSpannedText(getString
                                    (R.string.PasscodeConfirmation, NEW_PASSCODE)));

                            final AlertDialog dialog = infoDialog.create();

                            // non cancelable dialog
                            dialog.setCancelable(false);
                            dialog.show();

                            // OK Button
                            infoDialog.setOkButton(getResources().getString(R.string.Ok),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            // Dismissing, showing the success toast and finishing
                                            // all happen only after the user taps OK.
                                            dialog.dismiss();

                                            Toast.makeText(getBaseContext(), getString(R.string.PasscodeUpdatedSuccessfully),
                                                    Toast.LENGTH_SHORT).show();

                                            // close the Activity
                                            finish();
                                        }
                                    });

                        } else if (cleanedResponse.equals("INCORRECT")) {

                            // clear old passcode pin entries, and the value that Save checks
                            pinOldPasscode.clearText();
                            // DEFAULT_PASSCODE is cleared along with the widget, so pressing Save
                            // again without retyping fails the empty check instead of resending
                            // the rejected pin.
                            DEFAULT_PASSCODE = "";
                            pinOldPasscode.requestFocus();
                            
                            // Display Error message to the user
                            tvErrorMsg1.setText(getResources().getString(
                                    R.string.YourOldPasscodeIsIncorrect));
                            tvErrorMsg1.setVisibility(View.VISIBLE);

                            // hide Progress Bar
                            pbProgressBar.setVisibility(View.GONE);

                            lytSave.setEnabled(true);

                            // Display Keyboard
                            GlobalFunctions.showSoftKeyboard(getBaseContext());
                        } else {

                            // Any reply other than OK or INCORRECT ends up here. The screen keeps
                            // both entries so the user can press Save again.
                            GlobalFunctions.showCenterToastMsg(getBaseContext(),
                                    getString(R.string.ErrorUpdatingPasscode));

                            // hide Progress Bar
                            pbProgressBar.setVisibility(View.GONE);

                            lytSave.setEnabled(true);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Called on network failure or timeout. The button is re-enabled so the
                        // user can retry with the same pins.
                        GlobalFunctions.showCenterToastMsg(getBaseContext(),
                                getString(R.string.ErrorUpdatingPasscode));

                        // hide Progress Bar
                        pbProgressBar.setVisibility(View.GONE);

                        lytSave.setEnabled(true);
                    }
                }

        ) {

            @Override
            protected Map<String, String> getParams() {

                // Sent as form fields. The mobile number is read from shared preferences at the
                // moment the request builds its body.
                Map<String, String> params = new Hashtable<>();
                params.put("user_id", USER_ID);
                params.put("mobile_number", SharedPreference.getData(getBaseContext(),
                        SharedPreferenceKeys.getMobileNumberKey()));
                params.put("old_passcode", pOldPasscode);
                params.put("new_passcode", pNewPasscode);

                return params;
            }
        };

        // Each attempt may wait up to 10000 ms. Because retry rethrows the error, the first
        // failure ends the request and goes to the error listener.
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

        // The queue comes from GlobalFunctions. Adding the request to it starts the send, and the
        // callbacks then run on the main thread.
        RequestQueue requestQueue = GlobalFunctions.getRequestQueue(getBaseContext());

        requestQueue.add(volleyPostRequest);
    }
}
