/*
 * Lets the user change the display name stored in shared preferences and sends it to the server.
 * onCreate fills the field from preferences, keeps a live length counter and hides the error line
 * while the user types. The save click checks the trimmed text locally and then calls
 * updateDisplayName, which posts it with the stored user id. Only when the server answers is the
 * new name written back to preferences and the screen closed.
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

public class EditDisplayName extends AppCompatActivity {

    EditText etDisplayName;
    TextView tvNameSize, tvErrorMsg;
    RelativeLayout lytSave;
    ProgressBar pbProgressBar;

    /**
     * Both are read once in onCreate; USER_ID is then sent with every update request and
     * DEFAULT_DISPLAY_NAME only seeds the field.
     */
    String DEFAULT_DISPLAY_NAME, USER_ID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_display_name);

        etDisplayName = (EditText)findViewById(R.id.etDisplayName);
        tvNameSize = (TextView)findViewById(R.id.tvNameSize);
        tvErrorMsg = (TextView)findViewById(R.id.tvErrorMsg);
        lytSave = (RelativeLayout)findViewById(R.id.lytSave);
        pbProgressBar = (ProgressBar)findViewById(R.id.pbProgressBar);

        USER_ID = SharedPreference.getData(getBaseContext(), SharedPreferenceKeys.getUserIDKey());
        DEFAULT_DISPLAY_NAME = SharedPreference.getData(getBaseContext(), SharedPreferenceKeys.getDisplayNameKey());

        etDisplayName.setText(DEFAULT_DISPLAY_NAME);
        // Puts the caret after the prefilled name so typing appends to it instead of starting at
        // position 0.
        etDisplayName.setSelection(etDisplayName.getText().length());
        // The counter shows the raw length, spaces included, and is refreshed by afterTextChanged
        // on every edit.
        tvNameSize.setText(getString(R.string.DisplayNameSize, etDisplayName.getText().toString().length()));

        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        lytSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes all spaces, not only the outer ones, so a name such as "12 34" becomes
                // "1234" and is caught by the digits-only check below.
                String lNumericTest = etDisplayName.getText().toString().trim().replace(" ", "");

                // TextUtils.isDigitsOnly is true for an empty string, so this flag alone would
                // reject a blank entry; the empty check that follows runs first and shows its own
                // message instead.
                boolean isNumeric = TextUtils.isDigitsOnly(lNumericTest);
                // Empty display name
                if (etDisplayName.getText().toString().trim().equals("")) {
                    // Clears whitespace-only input so the field is really empty when focus returns
                    // to it.
                    etDisplayName.getText().clear();
                    etDisplayName.requestFocus();
                    tvErrorMsg.setText(getResources().getString(R.string.PleaseProvideYourName));
                    tvErrorMsg.setVisibility(View.VISIBLE);
                    return;
                }
                // Display name too short
                if (etDisplayName.getText().toString().trim().length() < 3) {
                    etDisplayName.requestFocus();
                    tvErrorMsg.setText(getResources().getString(R.string.ThisNameIsTooShort));
                    tvErrorMsg.setVisibility(View.VISIBLE);
                    return;
                }

                // Three checks run in order and each returns early: blank, fewer than 3 characters
                // after trimming (for example "  ab  " has length 2), and then digits only.
                if (isNumeric) {
                    etDisplayName.requestFocus();
                    tvErrorMsg.setText(getResources().getString(R.string.PleaseEnteraValidName));
                    tvErrorMsg.setVisibility(View.VISIBLE);
                    return;
                }

                // Only a valid name that passes the connectivity check reaches the server; the
                // value sent is trimmed, so outer spaces are never stored.
                if (GlobalFunctions.checkInternetConnection(getBaseContext())) {
                    updateDisplayName(etDisplayName.getText().toString().trim());
                } else {
                    GlobalFunctions.showCenterToastMsg(getBaseContext(), getString(R.string.UnableToConnect));
                }

            }
        });

        etDisplayName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit hides the last validation message so it never stays on screen for text
                // it no longer describes.
                tvErrorMsg.setVisibility(View.INVISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                tvNameSize.setText(getString(R.string.DisplayNameSize, etDisplayName.getText().toString().length()));
            }
        });
    }

    /**
     * Sends the new name as a POST form and updates local state only from the response callbacks,
     * so the preference always reflects what the server accepted.
     */
    private void updateDisplayName(final String pDisplayName) {
        // Save stays disabled and the spinner visible until a callback runs; both error paths turn
        // them back on, while the success path simply finishes the activity.
        lytSave.setEnabled(false);
        pbProgressBar.setVisibility(View.VISIBLE);

        StringRequest lRequest = new StringRequest(Request.Method.POST,
                "https://api.backend.example/pm/android_app_api/cyveria_client/updateDisplayName.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Only the exact body "error", once line breaks are stripped, counts as
                        // failure; any other text, including an empty body, is taken as success.
                        if (GlobalFunctions.clearResponseFromBreakLines(response).equals("error")) {
                            GlobalFunctions.showCenterToastMsg(getBaseContext(), getString(R.string.ErrorUpdatingDisplayName));
                            pbProgressBar.setVisibility(View.GONE);
                            lytSave.setEnabled(true);
                        } else {
                            // The preference is written before finish() so the screen that opened
                            // this one reads the new name when it resumes.
                            SharedPreference.setData(getBaseContext(), SharedPreferenceKeys.getDisplayNameKey(), pDisplayName);
                            finish();
                            Toast.makeText(getBaseContext(), getString(R.string.DisplayNameUpdatedSuccessfully), Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        GlobalFunctions.showCenterToastMsg(getBaseContext(), getString(R.string.ErrorUpdatingDisplayName));
                        pbProgressBar.setVisibility(View.GONE);
                        lytSave.setEnabled(true);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // These become the form fields of the POST body.
                Map<String, String> params = new Hashtable<>();
                params.put("user_id", USER_ID);
                params.put("display_name", pDisplayName);
                return params;
            }
        };
        // Gives each attempt a 10000 ms timeout, which Volley reads in milliseconds, so a hung
        // request ends in the error listener after about ten seconds.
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

        // The request goes on the queue that GlobalFunctions hands out, and its callbacks are
        // delivered on the main thread, so they can update the views directly.
        RequestQueue lRequestQueue = GlobalFunctions.getRequestQueue(getBaseContext());
        lRequestQueue.add(lRequest);
    }

}
