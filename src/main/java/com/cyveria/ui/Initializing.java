/*
 * Creates a new account from the details passed in the launching Intent and saves the returned
 * profile locally. onCreate reads the extras, makes a random UUID, finds the views and calls
 * registerNewAccount, which posts the details and hands a usable reply to showJSON. showJSON saves
 * each profile field through SharedPreference, then shows the welcome view and plays a sound.
 * Failures end in ShowErrorPage or in the no-connection layout, from which the user can try again
 * or report the problem through a chat app. Back presses are ignored, and finish is called only
 * from btnLetStart.
 */
package com.cyveria.ui;

import android.app.Activity;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cyveria.R;
import com.cyveria.data.SharedPreference;
import com.cyveria.data.SharedPreferenceKeys;
import com.cyveria.globals.GlobalFunctions;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Hashtable;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Initializing extends Activity {


    public LinearLayout lytProgressDialog, lytNoInternetConnection, lytWelcome;
    public RelativeLayout lytRegistrationFailed;
    public TextView tvReportThisProblem;
    /**
     * Registration details read from the launching Intent; getStringExtra leaves a field null when
     * its extra is absent.
     */
    String MOBILE_NUMBER;
    String PASSCODE;
    String DISPLAY_NAME;
    String SHIPPING_ADDRESS;
    /**
     * Made once per onCreate, so a retry through tvTapToTry resends the same uuid, while a new
     * launch of this screen sends a new one.
     */
    String UNIQUE_ID;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /* view for this activity */
        setContentView(R.layout.initializing);
        try {
            DISPLAY_NAME = this.getIntent().getStringExtra("DISPLAY_NAME");
            SHIPPING_ADDRESS = this.getIntent().getStringExtra("SHIPPING_ADDRESS");
            MOBILE_NUMBER = this.getIntent().getStringExtra("MOBILE_NUMBER");
            PASSCODE = this.getIntent().getStringExtra("PASSCODE");
        } catch (Exception ex) {
            Log.d("RETURN EMPTY :", ex.getMessage());
        }

        UNIQUE_ID = UUID.randomUUID().toString();

        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/Apricity.otf");
        TextView tvSuccess = findViewById(R.id.tvSuccess);
        TextView tvRegistrationIncomplete = findViewById(R.id.tvRegistrationIncomplete);
        tvRegistrationIncomplete.setTypeface(typeface);
        tvSuccess.setTypeface(typeface);

        /* undefined progress bar */
        lytProgressDialog = findViewById(R.id.lytProgressDialog);

        /* no internet connection */
        lytNoInternetConnection = findViewById(R.id.lytNoInternetConnection);

        /* success message */
        lytWelcome = findViewById(R.id.lytWelcome);

        /* registration failed */
        lytRegistrationFailed = findViewById(R.id.lytRegistrationFailed);

        /* report this problem */
        tvReportThisProblem = findViewById(R.id.tvReportThisProblem);

        /* create new user account */
        registerNewAccount();


        /*set OnClik Event to btnLetStart*/
        this.findViewById(R.id.btnLetStart).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                /* on OK button click, this activity is finished */
                finish();
            }
        });

        /* empty listener, replaced below */
        this.findViewById(R.id.tvReportThisProblem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        /* try again button */
        this.findViewById(R.id.tvTapToTry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /* try again */
                registerNewAccount();
            }
        });

        /* report new problem */
        this.findViewById(R.id.tvReportThisProblem).setOnClickListener(new View.OnClickListener() {
            // A view holds only one click listener, so this one replaces the empty listener set
            // above.
            @Override
            public void onClick(View v) {
                boolean InternetConnectionState = GlobalFunctions.checkInternetConnection(getBaseContext());
                if (InternetConnectionState) {
                    // Opens the chat only when the package named here is installed; otherwise a
                    // toast tells the user.
                    boolean WhatsappInstalled = GlobalFunctions.AppInstalledOrNot(getBaseContext(), "com.whatsapp");
                    if (WhatsappInstalled) {
                        GlobalFunctions.GoToWhatsAppChat(getBaseContext());
                    } else {
                        /* WhatsApp is not installed on this phone */
                        Toast.makeText(getBaseContext(), getString(R.string.WhatsAppNotInstalled), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getBaseContext(), R.string.UnableToConnect, Toast.LENGTH_LONG).show();
                }
            }

        });

    }

    /**
     * Hides every result view and shows the loading view before each attempt, so repeated calls
     * from tvTapToTry start from the same state. It uses the layout fields that onCreate assigns
     * before calling it.
     */
    private void registerNewAccount() {
        lytWelcome.setVisibility(View.GONE);
        lytNoInternetConnection.setVisibility(View.GONE);
        lytRegistrationFailed.setVisibility(View.GONE);
        /* display loading view */
        lytProgressDialog.setVisibility(View.VISIBLE);
        boolean InternetConnectionState = GlobalFunctions.checkInternetConnection(this);
        if (InternetConnectionState) {
            StringRequest stringRequest = new StringRequest(Request.Method.POST,
                    "https://shop.example/pm/android_app_api/cyveria_client/createNewAccount.php",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            /* clearResponseFromBreakLines of any break lines */
                            String clearedResponse = GlobalFunctions.clearResponseFromBreakLines(response);
                            // The check and showJSON both use the text returned by
                            // clearResponseFromBreakLines. Empty text or the literal error goes to
                            // the error page.
                            if (!clearedResponse.equals("") && !clearedResponse.equals("error")) {
                                showJSON(clearedResponse);
                            } else {
                                ShowErrorPage();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            ShowErrorPage();
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new Hashtable<>();
                    params.put("display_name", DISPLAY_NAME);
                    params.put("shipping_address", SHIPPING_ADDRESS);
                    // The number is sent with 241 prepended; for example, a MOBILE_NUMBER of
                    // 12345678 is sent as 24112345678.
                    params.put("mobile_nb", "241" + MOBILE_NUMBER);
                    params.put("passcode", PASSCODE);
                    params.put("uuid", UNIQUE_ID);
                    return params;
                }
            };
            // Each attempt waits up to 10000 ms. Because retry rethrows, one failure goes straight
            // to ShowErrorPage through the error listener.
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
            GlobalFunctions.getRequestQueue(this).add(stringRequest);
        } else {
            // Offline shows the no-connection layout rather than the registration-failed page.
            lytProgressDialog.setVisibility(View.GONE);
            lytNoInternetConnection.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Reads only the first element of the profile array, and an empty array makes getJSONObject(0)
     * throw and shows the error page. display_name and address are URL-decoded as UTF-8 before
     * they are saved, so A+B or A%20B is stored as A B. The other fields are stored as received.
     */
    private void showJSON(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray result = jsonObject.getJSONArray("profile");
            JSONObject jo = result.getJSONObject(0);
            /* ID */
            SharedPreference.setData(getBaseContext(), SharedPreferenceKeys.getUserIDKey(), jo.getString("id"));
            /* DISPLAY NAME */
            String DisplayName = URLDecoder.decode(jo.getString("display_name"), "UTF-8");
            SharedPreference.setData(getBaseContext(), SharedPreferenceKeys.getDisplayNameKey(), DisplayName);
            /* ADDRESS */
            String Address = URLDecoder.decode(jo.getString("address"), "UTF-8");
            SharedPreference.setData(getBaseContext(), SharedPreferenceKeys.getAddressKey(), Address);
            /* MOBILE NUMBER */
            SharedPreference.setData(getBaseContext(), SharedPreferenceKeys.getMobileNumberKey(), jo.getString("mobile_nb"));
            /* UNIQUE ID */
            SharedPreference.setData(getBaseContext(), SharedPreferenceKeys.getUniqueIDKey(), jo.getString("uuid"));
            /* ACCOUNT VERIFICATION */
            SharedPreference.setData(getBaseContext(), SharedPreferenceKeys.getAccountVerificationKey(), jo.getString("is_verified"));
            /* show success message */
            lytProgressDialog.setVisibility(View.GONE);
            lytWelcome.setVisibility(View.VISIBLE);
            /* registration success sound */
            MediaPlayer player = MediaPlayer.create(getBaseContext(), R.raw.success);
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // The player releases itself when playback ends, so no field has to hold it.
            player.setOnCompletionListener(MediaPlayer::release);
            player.start();
        } catch (JSONException e) {
            e.printStackTrace();
            ShowErrorPage();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            ShowErrorPage();
        }
    }

    /**
     * Hides the loading, no-connection and welcome views so only the failed state shows, whether
     * the cause was a bad reply, a network error or a parse failure.
     */
    private void ShowErrorPage() {
        lytProgressDialog.setVisibility(View.GONE);
        lytNoInternetConnection.setVisibility(View.GONE);
        lytWelcome.setVisibility(View.GONE);
        lytRegistrationFailed.setVisibility(View.VISIBLE);
    }


    /**
     * Not calling super stops the back button from closing this screen, whether the request is
     * still pending or has finished.
     */
    @Override
    public void onBackPressed() {
        /* back button is disabled on this screen */
    }

}
