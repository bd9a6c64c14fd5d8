/*
 * Lets the user replace the stored mobile number after a local format check, a confirmation dialog
 * and a server update. onCreate shows the current number without its stored three-character prefix
 * and listens for edits to the new-number field. The save click checks the 8-digit entry step by
 * step, and for a valid number opens a dialog whose OK button calls updateMobileNumber. The server
 * reply then stores the number and resets the verification flag, points the user to sign in if the
 * number is already taken, or re-enables Save after a failure.
 */
package com.cyveria.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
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
import com.cyveria.dialogs.ConfirmationDialog;
import com.cyveria.globals.GlobalFunctions;

import java.util.Hashtable;
import java.util.Map;

public class EditMobileNumber extends AppCompatActivity {

    EditText etOldMobileNumber, etNewMobileNumber;
    TextView tvErrorMsg;
    ProgressBar pbProgressBar;
    RelativeLayout lytSave;
    /**
     * Both come from preferences in onCreate; the stored number is kept with its "241" prefix,
     * which is why it is cut with substring(3) wherever it is shown or compared.
     */
    String USER_ID, DEFAULT_MOBILE_NUMBER;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_mobile_number);

        etOldMobileNumber = (EditText)findViewById(R.id.etOldMobileNumber);
        etNewMobileNumber = (EditText)findViewById(R.id.etNewMobileNumber);
        tvErrorMsg = (TextView)findViewById(R.id.tvErrorMsg);
        lytSave = (RelativeLayout)findViewById(R.id.lytSave);
        pbProgressBar = (ProgressBar)findViewById(R.id.pbProgressBar);

        USER_ID = SharedPreference.getData(getBaseContext(), SharedPreferenceKeys.getUserIDKey());
        DEFAULT_MOBILE_NUMBER = SharedPreference.getData(getBaseContext(), SharedPreferenceKeys.getMobileNumberKey());

        // For a stored value like "24171234567", substring(3) shows "71234567". This is the same
        // form the user types, so the old and new values can be compared directly.
        etOldMobileNumber.setText(DEFAULT_MOBILE_NUMBER.substring(3));
        etOldMobileNumber.setSelection(etOldMobileNumber.getText().length());
        // Focus moves to the new-number field, because the old number is only shown for reference.
        etNewMobileNumber.requestFocus();

        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        etNewMobileNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing hides the previous error so a stale message never sits under changed
                // input.
                tvErrorMsg.setVisibility(View.INVISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        lytSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only outer spaces are trimmed here, so a space inside the number still counts
                // toward the length of 8.
                String lMobileNumber = etNewMobileNumber.getText().toString().trim();

                // The branches form one chain, so each input shows at most one message; an empty
                // entry is handled here and the flow ends without an explicit return.
                if (lMobileNumber.equals("")) {
                    etNewMobileNumber.getText().clear();
                    etNewMobileNumber.requestFocus();
                    tvErrorMsg.setText(getResources().getString(R.string.PleaseEnterYourMobileNumber));
                    tvErrorMsg.setVisibility(View.VISIBLE);
                } else if (lMobileNumber.length() != 8) {
                    etNewMobileNumber.requestFocus();
                    tvErrorMsg.setText(getResources().getString(R.string.YourMobileNumberIsIncomplete));
                    tvErrorMsg.setVisibility(View.VISIBLE);
                    return;
                } else {
                    // A leading zero before 7 or 4 is flagged with the digit that should replace
                    // it: for "07123456", substring(1, 2) is "7". The first two characters are
                    // selected so the next keystroke overwrites them.
                    if ((lMobileNumber.startsWith("07")) || (lMobileNumber.startsWith("04"))) {
                        String lCorrectDigits = lMobileNumber.substring(1, 2);
                        tvErrorMsg.setText(getResources().getString(R.string.PleaseReplaceAirtelSim, lCorrectDigits));
                        tvErrorMsg.setVisibility(View.VISIBLE);
                        etNewMobileNumber.requestFocus();
                        etNewMobileNumber.setSelection(0, 2);
                        return;
                    }
                    // Same handling for the leading-zero forms of 2, 5 and 6: for "05123456" the
                    // message names "5".
                    if ((lMobileNumber.startsWith("02")) || (lMobileNumber.startsWith("05")) || (lMobileNumber.startsWith("06"))) {
                        String lCorrectDigits = lMobileNumber.substring(1, 2);
                        tvErrorMsg.setText(getResources().getString(R.string.PleaseReplaceLibertisSim, lCorrectDigits));
                        tvErrorMsg.setVisibility(View.VISIBLE);
                        etNewMobileNumber.requestFocus();
                        etNewMobileNumber.setSelection(0, 2);
                        return;
                    }
                    // From here only numbers starting with 7 or 6 go on; any other leading digit,
                    // including other zero forms, falls to the InvalidMobileNumber branch.
                    if ((lMobileNumber.startsWith("7")) || (lMobileNumber.startsWith("6"))) {
                        // Saving the current number again is refused locally, without a server
                        // call.
                        if (lMobileNumber.equals(DEFAULT_MOBILE_NUMBER.substring(3))) {
                            etNewMobileNumber.setSelection(0, etNewMobileNumber.getText().toString().length());
                            tvErrorMsg.setText(getResources().getString(R.string.OldAndNewMobileNumberAreSame));
                            tvErrorMsg.setVisibility(View.VISIBLE);
                            etNewMobileNumber.requestFocus();
                            return;
                        } else {
                            GlobalFunctions.hideSoftKeyboard(EditMobileNumber.this, v);
                            // This spaced, plus-prefixed form is only for the dialog text; the
                            // value sent to the server is built separately on OK.
                            final String lNewMobileNumber = "+241 " + etNewMobileNumber.getText().toString().trim();
                            // The string resource holds a literal backslash followed by n, which
                            // is turned into a real line break before the text is parsed as styled
                            // text.
                            String lMessage = getString(R.string.WeWillBeVerifying, lNewMobileNumber).replace("\\n", "\n");

                            ConfirmationDialog dialog = new ConfirmationDialog(EditMobileNumber.this);
                            dialog.setTitle(R.string.PhoneNumberVerification);
                            dialog.setMessage(GlobalFunctions.getSpannedText(lMessage));
                            final AlertDialog lAlertDialog = dialog.create();
                            lAlertDialog.show();

                            // Buttons are attached to the ConfirmationDialog wrapper after the
                            // AlertDialog is shown; each handler dismisses lAlertDialog itself.
                            dialog.setPositiveButton(getString(R.string.Ok), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    lAlertDialog.dismiss();
                                    if (GlobalFunctions.checkInternetConnection(EditMobileNumber.this)) {
                                        // The number is re-read from the field with all spaces
                                        // removed and given the "241" prefix, for example
                                        // "24171234567". This matches the stored form that
                                        // onCreate cuts with substring(3).
                                        String lNewMobileNumber = "241" + etNewMobileNumber.getText().toString().replace(" ", "");
                                        updateMobileNumber(lNewMobileNumber);
                                    } else {
                                        GlobalFunctions.showCenterToastMsg(getBaseContext(), getString(R.string.UnableToConnect));
                                    }
                                }
                            });
                            // Edit closes the dialog and selects the whole entry with the keyboard
                            // up, so retyping replaces it at once.
                            dialog.setNegativeButton(getString(R.string.Edit), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    lAlertDialog.dismiss();
                                    etNewMobileNumber.setSelection(0, etNewMobileNumber.getText().length());
                                    GlobalFunctions.showSoftKeyboard(EditMobileNumber.this);
                                }
                            });
                        }
                    } else {
                        // Reached for 8-character entries with an unsupported leading digit; the
                        // whole text is selected for replacement.
                        etNewMobileNumber.setSelection(0, etNewMobileNumber.getText().toString().length());
                        tvErrorMsg.setText(getResources().getString(R.string.InvalidMobileNumber));
                        tvErrorMsg.setVisibility(View.VISIBLE);
                        etNewMobileNumber.requestFocus();
                    }
                }

            }
        });
    }

    /**
     * Posts the new number with the user id and acts on the reply text once line breaks are
     * stripped. "OK" means success, "FOUND" means the number belongs to another account, and
     * anything else is treated as a failure.
     */
    private void updateMobileNumber(final String pNewMobileNumber) {
        // Save stays disabled and the spinner visible until a callback runs; every path except
        // "OK" turns them back.
        lytSave.setEnabled(false);
        pbProgressBar.setVisibility(View.VISIBLE);

        StringRequest lRequest = new StringRequest(Request.Method.POST,
                "https://api.backend.example/pm/android_app_api/cyveria_client/updateMobileNumber.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        String lServerResponse = GlobalFunctions.clearResponseFromBreakLines(response);
                        if (lServerResponse.equals("OK")) {
                            // On success the number is stored with its "241" prefix and the
                            // verification flag is set to "0", so the new number counts as
                            // unverified.
                            SharedPreference.setData(EditMobileNumber.this, SharedPreferenceKeys.getMobileNumberKey(), pNewMobileNumber);
                            // Update Account Verification Flag in Preferences
                            SharedPreference.setData(EditMobileNumber.this, SharedPreferenceKeys.getAccountVerificationKey(), "0");
                            finish();
                            Toast.makeText(getBaseContext(), getString(R.string.MobileNumberUpdatedSuccessfully), Toast.LENGTH_SHORT).show();
                        } else if (lServerResponse.equals("FOUND")) {
                            pbProgressBar.setVisibility(View.GONE);
                            lytSave.setEnabled(true);

                            // This display string is rebuilt from the field, which still holds the
                            // entry that was sent because the field cannot be edited while the
                            // request runs.
                            final String lNewMobileNumber = "+241 " + etNewMobileNumber.getText().toString().trim();
                            ConfirmationDialog lDialog = new ConfirmationDialog(EditMobileNumber.this);
                            lDialog.setTitle(R.string.YourMobileNumberIsAlreadyRegistered);
                            lDialog.setMessage(GlobalFunctions.getSpannedText(getString(R.string.MobileNumberAlreadyRegistered, lNewMobileNumber)));
                            final AlertDialog lAlertDialog = lDialog.create();
                            lAlertDialog.show();

                            // Sign In opens Login and finishes this screen, leaving the stored
                            // number unchanged.
                            lDialog.setPositiveButton(getString(R.string.SignIn), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    lAlertDialog.dismiss();
                                    Intent intent = new Intent(EditMobileNumber.this, Login.class);
                                    startActivity(intent);
                                    finish();
                                }
                            });
                            lDialog.setNegativeButton(getString(R.string.Edit), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    lAlertDialog.dismiss();
                                    etNewMobileNumber.setSelection(0, etNewMobileNumber.getText().length());
                                    GlobalFunctions.showSoftKeyboard(EditMobileNumber.this);
                                }
                            });
                        } else {
                            // Any reply other than "OK" or "FOUND", including an empty body, lands
                            // here, and the user can try again.
                            GlobalFunctions.showCenterToastMsg(getBaseContext(), getString(R.string.ErrorUpdatingMobileNumber));
                            pbProgressBar.setVisibility(View.GONE);
                            lytSave.setEnabled(true);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        GlobalFunctions.showCenterToastMsg(getBaseContext(), getString(R.string.ErrorUpdatingMobileNumber));
                        pbProgressBar.setVisibility(View.GONE);
                        lytSave.setEnabled(true);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // These become the form fields of the POST body; mobile_number carries the
                // "241"-prefixed digits.
                Map<String, String> params = new Hashtable<>();
                params.put("user_id", USER_ID);
                params.put("mobile_number", pNewMobileNumber);
                return params;
            }
        };
        // Each attempt times out after 10000 ms, so a hung request reaches the error listener
        // after about ten seconds.
        lRequest.setRetryPolicy(new RetryPolicy() {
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

        // Callbacks from this queue arrive on the main thread, which lets them change views and
        // open dialogs directly.
        RequestQueue lRequestQueue = GlobalFunctions.getRequestQueue(getBaseContext());
        lRequestQueue.add(lRequest);
    }

}
