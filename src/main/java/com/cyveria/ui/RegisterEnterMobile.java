/*
 * A registration step that collects and checks a mobile number before passcode entry. The display
 * name and shipping address from the previous step arrive as intent extras. They are passed on to
 * RegisterEnterPasscode, or back to RegisterShippingAddress on cancel or back press. The Next
 * button checks the typed number by its length and leading digits, asks the user to confirm it,
 * then posts it to the server. A FOUND answer offers sign-in or editing, and any other answer
 * opens passcode entry. Typing hides any error message that is showing.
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

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cyveria.R;
import com.cyveria.dialogs.ConfirmationDialog;
import com.cyveria.globals.GlobalFunctions;

import java.util.Hashtable;
import java.util.Map;

public class RegisterEnterMobile extends AppCompatActivity {
    EditText etMobileNumber;
    TextView tvErrorMsg;
    /**
     * Values received from the previous step and passed unchanged to whichever screen opens next;
     * MOBILE_NUMBER keeps the number as received, not what the user types later.
     */
    String DISPLAY_NAME;
    String SHIPPING_ADDRESS;
    String MOBILE_NUMBER;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_enter_mobile);

        etMobileNumber = (EditText) findViewById(R.id.etMobileNumber);
        tvErrorMsg = (TextView) findViewById(R.id.tvErrorMsg);

        //GET ALL VALUES FROM INTENT
        try {
            DISPLAY_NAME = getIntent().getStringExtra("DISPLAY_NAME");
            SHIPPING_ADDRESS = getIntent().getStringExtra("SHIPPING_ADDRESS");
            MOBILE_NUMBER = getIntent().getStringExtra("MOBILE_NUMBER");
        } catch (Exception e) {
            Log.d("RETURN EMPTY :", e.getMessage());
        }

        // When the user returns to this step with a number already entered, the field is prefilled
        // and the cursor is put at its end.
        if (!TextUtils.isEmpty(MOBILE_NUMBER)) {
            etMobileNumber.setText(MOBILE_NUMBER);
            etMobileNumber.setSelection(etMobileNumber.getText().length());
        }

        etMobileNumber.requestFocus();

        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run on the trimmed text, so leading and trailing spaces do not count
                // toward the length, but inner spaces do.
                final String mobile_nb_with_space = etMobileNumber.getText().toString().trim();
                // Input made only of spaces also counts as empty, and clear() removes those spaces
                // from the field.
                if (mobile_nb_with_space.equals("")) {
                    etMobileNumber.getText().clear();
                    etMobileNumber.requestFocus();
                    tvErrorMsg.setText(getResources().getString(R.string.PleaseEnterYourMobileNumber));
                    tvErrorMsg.setVisibility(View.VISIBLE);
                } else if (mobile_nb_with_space.length() != 8) {
                    etMobileNumber.requestFocus();
                    tvErrorMsg.setText(getResources().getString(R.string.YourMobileNumberIsIncomplete));
                    tvErrorMsg.setVisibility(View.VISIBLE);
                } else if (mobile_nb_with_space.startsWith("07") || mobile_nb_with_space.startsWith("04")) {
                    String replace_sim = mobile_nb_with_space.substring(1, 2);
                    tvErrorMsg.setText(getResources().getString(R.string.PleaseReplaceAirtelSim, replace_sim));
                    tvErrorMsg.setVisibility(View.VISIBLE);
                    etMobileNumber.requestFocus();
                    etMobileNumber.setSelection(0, 2);
                } else if (mobile_nb_with_space.startsWith("02") || mobile_nb_with_space.startsWith("05") || mobile_nb_with_space.startsWith("06")) {
                    String replace_sim = mobile_nb_with_space.substring(1, 2);
                    tvErrorMsg.setText(getResources().getString(R.string.PleaseReplaceLibertisSim, replace_sim));
                    tvErrorMsg.setVisibility(View.VISIBLE);
                    etMobileNumber.requestFocus();
                    etMobileNumber.setSelection(0, 2);
                } else if (mobile_nb_with_space.startsWith("7") || mobile_nb_with_space.startsWith("6")) {
                    GlobalFunctions.hideSoftKeyboard(RegisterEnterMobile.this, v);
                    String toMobileNBwithSpace = "+241 " + etMobileNumber.getText().toString().trim();
                    // A literal backslash-n in the string resource is turned into a real line
                    // break before display.
                    final String msg = getString(R.string.WeWillBeVerifying, toMobileNBwithSpace).replace("\\n", "\n");
                    ConfirmationDialog dialog = new ConfirmationDialog(RegisterEnterMobile.this);
                    dialog.setTitle(R.string.PhoneNumberVerification);
                    dialog.setMessage(GlobalFunctions.getSpannedText(msg));
                    // The dialog is created and shown before its buttons are set; both button
                    // handlers close it through this alertDialog reference.
                    final AlertDialog alertDialog = dialog.create();
                    alertDialog.show();
                    dialog
                            .setPositiveButton(getString(R.string.Ok), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alertDialog.dismiss();
                                    if (GlobalFunctions.checkInternetConnection(RegisterEnterMobile.this)) {
                                        // Made non-cancelable so the user cannot act again while
                                        // the check runs; both the response listener and the error
                                        // listener hide it.
                                        final AlertDialog progressDialog = GlobalFunctions.ShowProgressDialog(RegisterEnterMobile.this, R.string.Verifiying);
                                        progressDialog.setCancelable(false);
                                        progressDialog.show();
                                        // Spaces are removed and "241" is prefixed, so "61234567"
                                        // is sent as "24161234567"; substring(3) strips those
                                        // three characters again later.
                                        final String mobile_nb = "241" + etMobileNumber.getText().toString().replace(" ", "");
                                        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                                                "https://shop.example/pm/android_app_api/cyveria_client/isMobileRegistered.php",
                                                new Response.Listener<String>() {
                                                    @Override
                                                    public void onResponse(String response) {
                                                        // Line breaks are cleared from the body before the
                                                        // comparison; only the exact text FOUND counts as an
                                                        // existing registration.
                                                        String mobileNBStatus = GlobalFunctions.clearResponseFromBreakLines(response);
                                                        if (mobileNBStatus.equals("FOUND")) {
                                                            ConfirmationDialog dialog = new ConfirmationDialog(RegisterEnterMobile.this);
                                                            dialog.setTitle(R.string.YourMobileNumberIsAlreadyRegistered);
                                                            dialog.setMessage(GlobalFunctions.getSpannedText(getString(R.string.MobileNumberAlreadyRegistered, toMobileNBwithSpace)));
                                                            final AlertDialog alertDialog = dialog.create();
                                                            alertDialog.show();
                                                            dialog.setPositiveButton(getString(R.string.SignIn), new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {
                                                                    alertDialog.dismiss();
                                                                    Intent newIntent = new Intent(RegisterEnterMobile.this, Login.class);
                                                                    startActivity(newIntent);
                                                                    finish();
                                                                }
                                                            });
                                                            dialog.setNegativeButton(getString(R.string.Edit), new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {
                                                                    alertDialog.dismiss();
                                                                    etMobileNumber.setSelection(0, etMobileNumber.getText().length());
                                                                    GlobalFunctions.showSoftKeyboard(RegisterEnterMobile.this);
                                                                }
                                                            });
                                                        } else {
                                                            // Any body other than FOUND continues registration
                                                            // with the number stripped of its prefix, and
                                                            // finish() closes this screen so that back does not
                                                            // return to it.
                                                            Intent newIntent = new Intent(RegisterEnterMobile.this, RegisterEnterPasscode.class);
                                                            newIntent.putExtra("DISPLAY_NAME", DISPLAY_NAME);
                                                            newIntent.putExtra("SHIPPING_ADDRESS", SHIPPING_ADDRESS);
                                                            newIntent.putExtra("MOBILE_NUMBER", mobile_nb.substring(3));
                                                            startActivity(newIntent);
                                                            finish();
                                                        }
                                                        // Runs after either branch has opened its dialog or
                                                        // started the next screen.
                                                        progressDialog.hide();
                                                    }
                                                },
                                                new Response.ErrorListener() {
                                                    @Override
                                                    public void onErrorResponse(VolleyError error) {
                                                        // A network failure or timeout only hides the
                                                        // progress dialog; no message is shown, and the user
                                                        // can press Next again.
                                                        progressDialog.hide();
                                                    }
                                                })
                                                //START PARAMS_TO_SEND
                                        {
                                            @Override
                                            protected Map<String, String> getParams() {
                                                Map<String, String> paramsToSend = new Hashtable<String, String>();
                                                paramsToSend.put("mobile_nb", mobile_nb);
                                                return paramsToSend;
                                            }
                                        }; //Finish PARAMS_TO_SEND

                                        // A single attempt of up to 10000 ms; the retry count
                                        // returned here has no effect because retry rethrows.
                                        stringRequest.setRetryPolicy(new RetryPolicy() {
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

                                        RequestQueue requestQueue = GlobalFunctions.getRequestQueue(RegisterEnterMobile.this);
                                        requestQueue.add(stringRequest);
                                    } else {
                                        // When offline the check is not started, and an info
                                        // dialog is shown instead.
                                        GlobalFunctions.ShowInfoDialog(RegisterEnterMobile.this, R.string.NoInternetConnection);
                                    }
                                }
                            });
                    dialog
                            .setNegativeButton(getString(R.string.Edit), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alertDialog.dismiss();
                                    // Selects the whole number so the user can type over it at
                                    // once.
                                    etMobileNumber.setSelection(0, etMobileNumber.getText().length());
                                    GlobalFunctions.showSoftKeyboard(RegisterEnterMobile.this);
                                }
                            });
                } else {
                    // Selects the whole entry so that an invalid number can be retyped straight
                    // away.
                    etMobileNumber.setSelection(0, etMobileNumber.getText().toString().length());
                    etMobileNumber.requestFocus();
                    tvErrorMsg.setText(getResources().getString(R.string.InvalidMobileNumber));
                    tvErrorMsg.setVisibility(View.VISIBLE);
                }
            }
        });

        etMobileNumber.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i2, int i3) {
                // INVISIBLE rather than GONE keeps the space of the error line, so the layout does
                // not shift while the user types.
                tvErrorMsg.setVisibility(View.INVISIBLE);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    /**
     * Reopens the shipping address step with the values it passed to this screen, then closes this
     * screen; it passes the number received, not the one now typed.
     */
    public void goBack() {
        Intent intent = new Intent(RegisterEnterMobile.this, RegisterShippingAddress.class);
        intent.putExtra("DISPLAY_NAME", DISPLAY_NAME);
        intent.putExtra("SHIPPING_ADDRESS", SHIPPING_ADDRESS);
        intent.putExtra("MOBILE_NUMBER", MOBILE_NUMBER);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back press goes through goBack, so the earlier step is reopened with its data instead of
        // this activity simply finishing.
        goBack();
    }
}
