/*
 * Confirms logout for the stored mobile number. On confirmation it deletes local database history
 * and data, clears preferences and then writes the device uuid back. The back key and the cancel
 * button both go through goBack, which opens MyProfile instead of returning to the previous
 * screen.
 */
package com.cyveria.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.cyveria.R;
import com.cyveria.data.DatabaseHelper;
import com.cyveria.data.SharedPreference;
import com.cyveria.data.SharedPreferenceKeys;
import com.cyveria.globals.GlobalFunctions;

public class Logout extends AppCompatActivity {

    /**
     * Read once from preferences in onCreate and only displayed.
     */
    String DEFAULT_MOBILE_NUMBER;

    @Override
    public void onBackPressed() {

        // Routed through goBack so back opens MyProfile rather than popping to whatever screen
        // lies below.
        goBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setContentView(R.layout.logout);

        DEFAULT_MOBILE_NUMBER = SharedPreference.getData(getBaseContext(), SharedPreferenceKeys.getMobileNumberKey());
        TextView tvMobileNumber = findViewById(R.id.tvMobileNumber);
        tvMobileNumber.setText(GlobalFunctions.internationalFormatMobileNumber(Logout.this, DEFAULT_MOBILE_NUMBER));

        // On click on cancel (back)
        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                goBack();
            }
        });

        // On click on logout button
        findViewById(R.id.btnLogout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // show the progress dialog
                AlertDialog progressDialog = GlobalFunctions.ShowProgressDialog(Logout.this, R.string.Loggingout);
                progressDialog.setCancelable(false);
                progressDialog.show();

                // Delete the local history and data when the user logs out
                DatabaseHelper databaseHelper = new DatabaseHelper(Logout.this.getBaseContext());
                // History and data are deleted before the preferences are cleared. These calls run
                // on the click thread, so the dialog closes only after they return.
                databaseHelper.deleteAllHistory();
                databaseHelper.deleteAllData();

                // Keep the uuid before clearing the preferences
                String uuid = SharedPreference.getData(Logout.this.getBaseContext(), SharedPreferenceKeys.getUniqueIDKey());

                // The uuid read just above is written back after this clear, so Login sends the
                // same device id on the next attempt.
                GlobalFunctions.clearSharedPreferences(getBaseContext());

                // Restore the uuid key
                SharedPreference.setData(getBaseContext(), SharedPreferenceKeys.getUniqueIDKey(), uuid);

                // dismiss the progress dialog
                progressDialog.dismiss();

                finish();
                finish();
                GlobalFunctions.showCenterToastMsg(Logout.this, getString(R.string.YouAreLoggedOut));
            }
        });
    }

    /**
     * Starts MyProfile and finishes this activity, so Logout is not left underneath it.
     */
    public void goBack() {
        Intent intent = new Intent(Logout.this, MyProfile.class);
        startActivity(intent);
        finish();
    }
}
