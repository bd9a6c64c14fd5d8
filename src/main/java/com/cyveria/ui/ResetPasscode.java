/*
 * Lets a user ask for a passcode reset by mobile number. A tap on reset checks the typed number's
 * length and leading digits, then shows either an inline error or a confirmation dialog. Only
 * after the user confirms does it post the number to the server with Volley. A "FOUND" reply opens
 * a WhatsApp chat to support with a prefilled request and closes the screen, and any other reply
 * offers sign-up or editing. The field, the error label and the verifying dialog are shared by
 * these callbacks, and internationalFormat is written when the confirmation dialog opens and read
 * again when the not-registered message is built.
 */
package com.cyveria.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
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
import com.cyveria.dialogs.ConfirmationDialog;
import com.cyveria.globals.GlobalFunctions;

import java.util.Hashtable;
import java.util.Map;

public class ResetPasscode extends AppCompatActivity {

    private int SEND_SMS_PERMISSION_CODE = 1;
    private int RECEIVE_SMS_PERMISSION_CODE = 2;
    private int READ_SMS_PERMISSION_CODE = 3;
    EditText etMobileNumber;
    TextView tvErrorMsg, btnReset;
    /**
     * MOBILE_NUMBER holds the optional prefill from the launching intent. internationalFormat is
     * set just before the confirmation dialog, as "+241 " plus the trimmed field, and the
     * not-registered message reuses it after the server replies.
     */
    String MOBILE_NUMBER, internationalFormat;
    /**
     * Both are built once in onCreate and cannot be cancelled. verifyingDialog is shown while the
     * registration check is in flight and is dismissed on the found, not-found and error paths
     * alike.
     */
    private AlertDialog sendingSMSDialog, verifyingDialog;
   
    @Override
    public void onBackPressed() {
        // By default super finishes this activity; goBack then opens Login, so the back key leads
        // to a new Login screen.
        super.onBackPressed();
        
        goBack();
    }
    
    /**
     * Shared by the back key and the cancel button: it starts Login and finishes this screen so
     * the screen does not stay in the back stack.
     */
    public void goBack() {
        Intent intent = new Intent(ResetPasscode.this, Login.class);
        startActivity(intent);
        finish();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reset_passcode);
    
        etMobileNumber = findViewById(R.id.etMobileNumber);
        tvErrorMsg = findViewById(R.id.tvErrorMsg);
        btnReset = findViewById(R.id.btnReset);
        sendingSMSDialog = GlobalFunctions.ShowProgressDialog(this, R.string.SendingSMSInProgress);
        // Not cancelable, so neither the back key nor a tap outside can dismiss the progress
        // dialog while work is pending.
        sendingSMSDialog.setCancelable(false);
        verifyingDialog = GlobalFunctions.ShowProgressDialog(ResetPasscode.this, R.string.Verifiying);
        verifyingDialog.setCancelable(false);
    
        try {
            // getStringExtra returns null when the extra is absent, and the isEmpty check below
            // treats that like an empty string.
            MOBILE_NUMBER = getIntent().getStringExtra("mobile_nb");
        }
        catch (Exception e) {
            Log.d("RETURN EMPTY :", "Empty");
        }
        if(!TextUtils.isEmpty(MOBILE_NUMBER)) {
            etMobileNumber.setText(MOBILE_NUMBER);
            // The whole prefilled number is selected, so the first keystroke replaces it.
            etMobileNumber.setSelection(0, etMobileNumber.getText().toString().length());
            etMobileNumber.requestFocus();
        }
    
        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
    
        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyPhoneNumber(v);
            }
    
            //Verify user phone number
            public void verifyPhoneNumber(View v) {
                // The checks run in order and the first match wins: empty, wrong length, a
                // leading-zero prefix that needs replacing, a 6 or 7 start that proceeds, and
                // otherwise invalid.
                String mobileNumber = etMobileNumber.getText().toString().trim();
        
                if(mobileNumber.equals("")) {
                    etMobileNumber.getText().clear();
                    etMobileNumber.requestFocus();
                    tvErrorMsg.setText(getResources().getString(R.string.PleaseEnterYourMobileNumber));
                    tvErrorMsg.setVisibility(View.VISIBLE);
                }
                else if(mobileNumber.length() != 8) {
                    // Length is counted after trimming, so exactly eight characters are needed;
                    // for example, the seven-character "6123456" stops here.
                    etMobileNumber.requestFocus();
                    tvErrorMsg.setText(getResources().getString(R.string.YourMobileNumberIsIncomplete));
                    tvErrorMsg.setVisibility(View.VISIBLE);
                }
                else if(mobileNumber.startsWith("07") || mobileNumber.startsWith("04")) {
                    // For "07123456", substring(1, 2) gives "7", which is passed into the message.
                    // Selecting the first two characters then highlights "07" so that typing
                    // replaces it.
                    String mobileNumberAft7 = mobileNumber.substring(1, 2);
                    tvErrorMsg.setText(getResources().getString(R.string.PleaseReplaceAirtelSim, mobileNumberAft7));
                    tvErrorMsg.setVisibility(View.VISIBLE);
                    etMobileNumber.requestFocus();
                    etMobileNumber.setSelection(0, 2);
                }
                else if(mobileNumber.startsWith("02") || mobileNumber.startsWith("05") || mobileNumber.startsWith("06")) {
                    // Same handling as above for the 02, 05 and 06 prefixes, with a different
                    // message; "05123456" passes "5".
                    String mobileNumberAft7 = mobileNumber.substring(1, 2);
                    tvErrorMsg.setText(getResources().getString(R.string.PleaseReplaceLibertisSim, mobileNumberAft7));
                    tvErrorMsg.setVisibility(View.VISIBLE);
                    etMobileNumber.requestFocus();
                    etMobileNumber.setSelection(0, 2);
                }
                else if(mobileNumber.startsWith("7") || mobileNumber.startsWith("6")) {
                    //Hide soft keyboard
                    GlobalFunctions.hideSoftKeyboard(ResetPasscode.this, v);
                    // A field holding "61234567" gives "+241 61234567". The value is kept in the
                    // field so the not-registered message can show it later.
                    internationalFormat = "+241 " + etMobileNumber.getText().toString().trim();
                    String verificationMessage = getString(R.string.WeWillBeVerifying, internationalFormat);
                    // Turns literal backslash-n pairs from the string resource into real newlines
                    // before getSpannedText is applied.
                    verificationMessage = verificationMessage.replace("\\n", "\n");
    
                    ConfirmationDialog dialog = new ConfirmationDialog(ResetPasscode.this);
                    dialog.setTitle(R.string.PhoneNumberVerification);
                    dialog.setMessage(GlobalFunctions.getSpannedText(verificationMessage));
                    AlertDialog alertDialog = dialog.create();
                    // The buttons are attached after the dialog is created and shown, and each
                    // handler captures alertDialog so it can dismiss the dialog itself.
                    alertDialog.show();
    
                    dialog.setPositiveButton(getString(R.string.Ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog closes before the connection check, so if the check fails
                            // only the info dialog is left on screen.
                            alertDialog.dismiss();
                            //Check internet connection before submitting REST
                            if(GlobalFunctions.checkInternetConnection(ResetPasscode.this)) {
                                verifyingDialog.show();
                
                                // Builds the server form of the number without the plus or spaces:
                                // "61234567" becomes "24161234567".
                                final String mobile_nb = "241" + etMobileNumber.getText().toString().replace(" ", "");
                
                                StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/pm/android_app_api/cyveria_client/isMobileRegistered.php", new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String serverResponse) {
                                        // Line breaks are stripped before the exact comparison,
                                        // and any other text in the body takes the not-registered
                                        // branch.
                                        serverResponse = GlobalFunctions.clearResponseFromBreakLines(serverResponse);
                                        if(serverResponse.equals("FOUND")) {
                                            verifyingDialog.dismiss();
    
                                            //Open WhatsApp to send the support team a passcode reset request
                                            if(GlobalFunctions.checkInternetConnection(getBaseContext())) {
                                                // Without the WhatsApp package installed, the user
                                                // is told to call support instead and nothing is
                                                // opened.
                                                boolean installed = GlobalFunctions.AppInstalledOrNot(ResetPasscode.this, "com.whatsapp");
                                                if(installed) {
                                                    try {
                                                        String supportPhoneNumber = "+241 01 234 567";
                                                        // Removes the spaces and the plus so only digits
                                                        // remain for the wa.me path.
                                                        supportPhoneNumber = supportPhoneNumber.replace(" ", "").replace("+", "");
                                                        // Asterisks around the title make it bold in
                                                        // WhatsApp. The request text and then the user's
                                                        // number in international format follow, separated
                                                        // by blank lines.
                                                        String message = "*" + getString(R.string.ResetPasscode) + "*" + "\n\n" +
                                                                GlobalFunctions.getSpannedText(getString(R.string.ResetPasscodeRequestMessage)) + "\n\n";
                                                        final String mobileNumber = etMobileNumber.getText().toString();
                                                        message += "\u279C" + " " + GlobalFunctions.internationalFormatMobileNumber(getBaseContext(), mobileNumber);
                        
                                                        // Uri.encode percent-encodes the whole message so
                                                        // that newlines, asterisks and non-ASCII characters
                                                        // survive as the text query parameter.
                                                        String uri = "https://wa.me/" + supportPhoneNumber + "?text=" + Uri.encode(message);
                                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                                        intent.setData(Uri.parse(uri));
                                                        startActivity(intent);
                                                        // The screen closes once the chat is launched. A
                                                        // failure such as no app handling the link is caught
                                                        // below and shown as a toast, and the screen stays
                                                        // open.
                                                        finish();
                                                    }
                                                    catch (Exception e) {
                                                        Toast.makeText(ResetPasscode.this, "Error\n" + e.toString(), Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                                else {
                                                    GlobalFunctions.ShowInfoDialog(ResetPasscode.this, R.string.TryCallingTheSupportTeam);
                                                }
                                            }
                                            else {
                                                Toast.makeText(ResetPasscode.this, R.string.UnableToConnect, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                        else {
                                            verifyingDialog.dismiss();
                            
                                            //Show mobile number not registered with Petit é Monnaie dialog
                                            ConfirmationDialog dialog = new ConfirmationDialog(ResetPasscode.this);
                                            dialog.setTitle(R.string.ThisMobileNumberIsNotRegistered);
                                            // internationalFormat still holds the value set when
                                            // the confirmation dialog was opened.
                                            dialog.setMessage(GlobalFunctions.getSpannedText(getString(R.string.MobileNumberNotRegistered, internationalFormat)));
                                            AlertDialog alertDialog = dialog.create();
                                            alertDialog.show();
                            
                                            dialog.setPositiveButton(getString(R.string.SignUp), new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    alertDialog.dismiss();
                                    
                                                    //Go to RegisterWelcome dialog
                                                    Intent intent = new Intent(ResetPasscode.this, RegisterWelcome.class);
                                                    startActivity(intent);
                                                    // Finishing here replaces the reset screen with the
                                                    // registration flow.
                                                    finish();
                                                }
                                            });
                            
                                            dialog.setNegativeButton(getString(R.string.Edit), new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    alertDialog.dismiss();
                                    
                                                    //Select all existing txt for user to correct it
                                                    etMobileNumber.setSelection(0, etMobileNumber.getText().length());
                                    
                                                    //Show the Keyboard
                                                    GlobalFunctions.showSoftKeyboard(ResetPasscode.this);
                                                }
                                            });
                                        }
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        // Timeouts and HTTP errors end here. Only the progress
                                        // dialog is closed and no message is shown, so the user
                                        // can tap reset again.
                                        verifyingDialog.dismiss();
                                    }
                                }) {
                                    @Override
                                    protected Map<String, String> getParams() {
                                        // Hashtable rejects null values, but mobile_nb is built by
                                        // concatenation and so is never null.
                                        Map<String, String> params = new Hashtable<String, String>();
                                        params.put("mobile_nb", mobile_nb);
                                        return params;
                                    }
                                };
                
                                stringRequest.setRetryPolicy(new RetryPolicy() {
                                    @Override
                                    public int getCurrentTimeout() {
                                        // Each attempt may wait ten seconds, since Volley reads
                                        // this value in milliseconds.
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
                
                                // The app-wide queue takes each confirmed tap.
                                RequestQueue requestQueue = GlobalFunctions.getRequestQueue(ResetPasscode.this);
                                requestQueue.add(stringRequest);
                                //Send request to verify Phone number exists for resetting passcode.
                            }
                            else {
                                //Information Dialog - No Internet Connection
                                GlobalFunctions.ShowInfoDialog(ResetPasscode.this, R.string.NoInternetConnection);
                            }
                        }
                    });
    
                    // Edit keeps the user on this screen with the whole number selected and the
                    // keyboard up, and no request is sent.
                    dialog.setNegativeButton(getString(R.string.Edit), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();

                            //Select all existing txt for user to correct it
                            etMobileNumber.setSelection(0, etMobileNumber.getText().length());

                            //Show the Keyboard
                            GlobalFunctions.showSoftKeyboard(ResetPasscode.this);
                        }
                    });
                }
                else {
                    // Any other eight-character value, such as "81234567" or "01234567", lands
                    // here with its text selected for replacement.
                    etMobileNumber.setSelection(0, etMobileNumber.getText().toString().length());
                    etMobileNumber.requestFocus();
                    tvErrorMsg.setText(getResources().getString(R.string.InvalidMobileNumber));
                    tvErrorMsg.setVisibility(View.VISIBLE);
                }
            }
        });
   
        //Hide the error message as soon as the number is edited
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // INVISIBLE rather than GONE keeps the label's space, so the layout does not shift
                // while the user types.
                tvErrorMsg.setVisibility(View.INVISIBLE);
            }
    
            @Override
            public void afterTextChanged(Editable s) { }
        };
        etMobileNumber.addTextChangedListener(watcher);
    }
}
