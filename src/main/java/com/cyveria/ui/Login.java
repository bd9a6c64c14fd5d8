/*
 * Validates an 8-digit mobile number and a PIN, then posts them with a device id to a login
 * endpoint and stores the returned profile locally. onCreate finds the views and sets their
 * listeners. The login button runs a chain of checks and then calls checkLogin. checkLogin's
 * Volley callbacks either reset the form, show an error toast, or hand the JSON body to showJSON,
 * which copies the first profile into SharedPreference and closes the screen. PASSCODE is shared
 * state across listeners: the PIN listener sets it, the PIN text watcher empties it, and the
 * button handler reads it.
 */
package com.cyveria.ui;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cyveria.R;
import com.cyveria.data.SharedPreference;
import com.cyveria.data.SharedPreferenceKeys;
import com.cyveria.globals.GlobalFunctions;
import com.cyveria.interfaces.PinEntryView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Hashtable;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Login extends AppCompatActivity {

    EditText etMobileNumber;
    PinEntryView etPasscode;
    TextView tvErrorMsg1, tvErrorMsg2;
    /**
     * PASSCODE holds the last complete PIN reported by etPasscode, not the view's current text.
     * UNIQUE_ID is the device id sent as "uuid" with each login request.
     */
    String PASSCODE, UNIQUE_ID, USER_ID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setContentView(R.layout.login);

        etMobileNumber = findViewById(R.id.etMobileNumber);
        etPasscode = findViewById(R.id.etPasscode);
        tvErrorMsg1 = findViewById(R.id.tvErrorMsg1);
        tvErrorMsg2 = findViewById(R.id.tvErrorMsg2);

        PASSCODE = "";
        UNIQUE_ID = "";

        // if SharedPreference is empty generate unique id for the user device
        UNIQUE_ID = SharedPreference.getData(getBaseContext(), SharedPreferenceKeys.getUniqueIDKey());

        // A stored id is reused. Otherwise a random UUID is used for this attempt only, because
        // this screen stores a uuid solely from the server's reply in showJSON.
        if (UNIQUE_ID.equals("")) {
            // get the unique id for use to the user
            UNIQUE_ID = UUID.randomUUID().toString();
        }


        // get the mobile number passed with the intent
        String mobile_number = getIntent().getStringExtra("mobile_nb");

        // When started with a non-empty "mobile_nb" extra, the number is prefilled and focus moves
        // straight to the PIN.
        if (mobile_number != null && !mobile_number.equals("")) {
            etMobileNumber.setText(mobile_number);
            etPasscode.requestFocus();
        }


        // =========== ON CLICK ON CANCEL BTN ===========
        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();
            }
        });


        etPasscode.setOnPinEnteredListener(new PinEntryView.OnPinEnteredListener() {
            @Override
            public void onPinEntered(String enteredPin) {
                // Set only when the PIN view reports an entered PIN. A partly typed PIN leaves the
                // previous value, which the PIN text watcher empties on deletions.
                PASSCODE = enteredPin;
            }
        });

        // =========== ON CLICK ON LOGIN BUTTON ============================================
        findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The checks below run in order and stop at the first failure, so one message
                // shows at a time: empty, length not 8, the two rejected 0-prefix groups, a first
                // digit other than 7 or 6, then a missing PIN. For example, "62345678" passes
                // every number check, while "01234567" falls through to the 7-or-6 check and is
                // rejected. Inner spaces count toward the length here.
                String mobile_number = etMobileNumber.getText().toString().trim();

                // mobile number is empty
                if (mobile_number.equals("")) {

                    // Clearing also removes whitespace-only input, which trim() turned into "".
                    etMobileNumber.getText().clear();
                    etMobileNumber.requestFocus();
                    tvErrorMsg1.setText(getResources().getString(R.string.PleaseEnterYourMobileNumber));
                    tvErrorMsg1.setVisibility(View.VISIBLE);
                }
                // mobile number invalid (does not have 8 digits)
                else if (mobile_number.length() != 8) {
                    etMobileNumber.requestFocus();
                    tvErrorMsg1.setText(getResources().getString(R.string.YourMobileNumberIsIncomplete));
                    tvErrorMsg1.setVisibility(View.VISIBLE);
                }
                // mobile number is Airtel
                else if (mobile_number.startsWith("07") || mobile_number.startsWith("04")) {

                    // For "07123456" this yields "7" for the message, and the selection below
                    // highlights "07" so typing overwrites just the prefix.
                    String second_digit = mobile_number.substring(1,2);

                    tvErrorMsg1.setText(getResources().getString(R.string.PleaseReplaceAirtelSim, second_digit));
                    tvErrorMsg1.setVisibility(View.VISIBLE);
                    etMobileNumber.requestFocus();
                    etMobileNumber.setSelection(0,2);
                }
                // mobile number is Libertis
                else if (mobile_number.startsWith("02") || mobile_number.startsWith("05") || mobile_number.startsWith("06")) {

                    // Same handling as the branch above. For "05123456", "5" goes into the message
                    // and "05" is selected.
                    String second_digit = mobile_number.substring(1,2);

                    tvErrorMsg1.setText(getResources().getString(R.string.PleaseReplaceLibertisSim, second_digit));
                    tvErrorMsg1.setVisibility(View.VISIBLE);
                    etMobileNumber.requestFocus();
                    etMobileNumber.setSelection(0,2);

                }
                // mobile number invalid (does not start with 7 or 6)
               else if (!mobile_number.startsWith("7") && !mobile_number.startsWith("6")) {

                    // Selects the whole text so the next keystroke replaces the rejected number.
                    etMobileNumber.setSelection(0, etMobileNumber.getText().toString().length());
                    tvErrorMsg1.setText(getResources().getString(R.string.InvalidMobileNumber));
                    tvErrorMsg1.setVisibility(View.VISIBLE);

                    etMobileNumber.requestFocus();
                }
                // passcode is empty
                else if (PASSCODE.equals("")) {

                    tvErrorMsg2.setText(getResources().getString(R.string.PleaseEnterYourPasscode));
                    tvErrorMsg2.setVisibility(View.VISIBLE);
                    etPasscode.requestFocus();
                }
                // if mobile number and passcode are filled
                else {

                    // if there's internet connection and everything is okay
                    if (GlobalFunctions.checkInternetConnection(Login.this)) {
                        // The keyboard is hidden before checkLogin puts up its progress dialog.
                        GlobalFunctions.hideSoftKeyboard(getBaseContext(), view);

                        // check on the server if the mobile number and passcode correspond to a profile
                        String mobile_nb = "241" + etMobileNumber.getText().toString().trim().replace(" ", "");
                        // mobile_nb strips inner spaces and prepends "241", so "62345678" is sent
                        // as "24162345678". PASSCODE is sent as captured from the PIN listener.
                        checkLogin(mobile_nb, PASSCODE);
                    } else {
                        Toast.makeText(getBaseContext(), getString(R.string.UnableToConnect), Toast.LENGTH_LONG).show();
                    }


                }
            }
        });

        etMobileNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // hide error msg when the user typed onto the field
                tvErrorMsg1.setVisibility(View.INVISIBLE);

                // Focus jumps to the PIN only at exactly 8 characters. Longer text keeps focus
                // here, and the button's length check still rejects it.
                if ( etMobileNumber.getText().toString().length() == 8) {
                    etPasscode.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        etPasscode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                // hide error msg when the user typed onto the field
                tvErrorMsg2.setVisibility(View.INVISIBLE);

                // count is the number of characters just inserted. A deletion reports 0 and
                // empties PASSCODE, so after erasing digits the button shows the empty-PIN message
                // until a full PIN is entered again.
                if (count == 0) {
                    PASSCODE = "";
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });


        // =========== ON CLICK ON FORGOT THE PASSCODE ===================================
        findViewById(R.id.tvForgotPassword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(Login.this, ResetPasscode.class);
                startActivity(intent);

                // Finishing removes the login screen from the back stack, so going back from
                // ResetPasscode does not return here.
                finish();
            }
        });


        findViewById(R.id.btnCreateNewAccount).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(Login.this, RegisterWelcome.class);
                startActivity(intent);

                finish();
            }
        });



    }

    /**
     * Posts the credentials through the shared Volley queue. The non-cancelable dialog stays up
     * until a callback dismisses it, and each branch dismisses it before any other UI work.
     */
    public void checkLogin(final String mobile_number, final String passcode) {
        AlertDialog progressDialog = GlobalFunctions.ShowProgressDialog(Login.this, R.string.LoggingIn);
        progressDialog.setCancelable(false);
        progressDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://api.example/pm/android_app_api/cyveria_client/checkLogin.php",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        // Line breaks are stripped first so the plain-text markers "NOT FOUND" and
                        // "ERROR" compare exactly. Any other body is parsed as JSON.
                        response = GlobalFunctions.clearResponseFromBreakLines(response);

                        if (response.equals("NOT FOUND")) {
                            progressDialog.dismiss();

                            GlobalFunctions.ShowInfoDialog(Login.this, R.string.InvalidMobileNumberOrPasscode);

                            // clear the mobile number and passcode
                            etMobileNumber.getText().clear();
                            // Both fields are cleared and focus returns to the number, so the next
                            // attempt starts from an empty form.
                            etPasscode.clearText();

                            // focus on the mobile number
                            etMobileNumber.requestFocus();

                            GlobalFunctions.showSoftKeyboard(getBaseContext());
                        } else if (response.equals("ERROR")) {
                            progressDialog.dismiss();
                            GlobalFunctions.showCenterToastMsg(getBaseContext(), getString(R.string.ErrorCheckingPasscode));
                        } else {
                            progressDialog.dismiss();

                            // showJSON the json response after the passcode is valid
                            showJSON(response);
                        }
                    }

                },

                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();

                        GlobalFunctions.showCenterToastMsg(getBaseContext(), getString(R.string.ErrorCheckingPasscode));
                    }

                }
        ) {

            @Override
            protected Map<String, String> getParams() {
                // Hashtable throws NullPointerException on a null value, so mobile_number,
                // passcode and UNIQUE_ID must all be non-null when Volley builds the body.
                Map<String, String> map = new Hashtable<>();
                map.put("mobile_number", mobile_number);
                map.put("passcode", passcode);
                map.put("uuid", UNIQUE_ID);

                return map;
            }
        };

        stringRequest.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                // Each attempt waits up to 10000 ms.
                return 10000;
            }

            @Override
            public int getCurrentRetryCount() {
                return 10000;
            }

            @Override
            public void retry(VolleyError error) throws VolleyError {
                // give up on the first failure; the error listener dismisses the dialog and reports it
                throw error;
            }
        });

        GlobalFunctions.getRequestQueue(getBaseContext()).add(stringRequest);
    }

    /**
     * Expects an object whose "profile" array has at least one object with every key read below. A
     * missing key or an empty array throws JSONException. Values are saved one at a time, so keys
     * written before a failure remain stored.
     */
    private void showJSON(String jSon) {
        try {

            // Creating a new JSON Object from the json string
            JSONObject jsonObject = new JSONObject(jSon);


            // Creates a new JSONArray to parse the JSON Object
            JSONArray jsonArray = jsonObject.getJSONArray("profile");


            JSONObject object = jsonArray.getJSONObject(0);

            // save the user id
            String json_id = object.getString("id");
            SharedPreference.setData(getBaseContext(), SharedPreferenceKeys.getUserIDKey(), json_id);

            String display_name = object.getString("display_name");
            // URL-decoding turns, for example, "Main%20Street" or "Main+Street" into "Main
            // Street". The id, mobile number, uuid, verification flag and favorites count are
            // stored exactly as received.
            String display_name_decoded = URLDecoder.decode(display_name, "UTF-8");
            SharedPreference.setData(getBaseContext(), SharedPreferenceKeys.getDisplayNameKey(), display_name_decoded);

            String address = object.getString("address");
            String address_decoded = URLDecoder.decode(address, "UTF-8");
            SharedPreference.setData(getBaseContext(), SharedPreferenceKeys.getAddressKey(), address_decoded);

            String mobile_number = object.getString("mobile_nb");
            SharedPreference.setData(getBaseContext(), SharedPreferenceKeys.getMobileNumberKey(), mobile_number);


            String uuid = object.getString("uuid");
            // Replaces the stored device id with the server's value, which the next onCreate reads
            // back into UNIQUE_ID.
            SharedPreference.setData(getBaseContext(), SharedPreferenceKeys.getUniqueIDKey(), uuid);

            String is_account_verified = object.getString("is_verified");
            SharedPreference.setData(getBaseContext(), SharedPreferenceKeys.getAccountVerificationKey(), is_account_verified);

            // add the count of favorites
            String favorites_count = object.getString("favorites_count");
            SharedPreference.setData(getBaseContext(), SharedPreferenceKeys.getFavoritesItemsCountKey(), favorites_count);

            // play a sound
            MediaPlayer mp = MediaPlayer.create(getBaseContext(), R.raw.success);
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Releasing in the completion listener frees the player after playback without keeping
            // a reference to it.
            mp.setOnCompletionListener(MediaPlayer::release);
            mp.start();

            finish();
            GlobalFunctions.showCenterToastMsg(Login.this, getString(R.string.SuccessfullyLoggedIn));
        } catch (JSONException e) {
            // Both parse failures show the same toast as a request error and leave the screen open
            // with the form filled.
            e.printStackTrace();

            GlobalFunctions.showCenterToastMsg(getBaseContext(), getString(R.string.ErrorCheckingPasscode));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();

            GlobalFunctions.showCenterToastMsg(getBaseContext(), getString(R.string.ErrorCheckingPasscode));
        }
    }
}
