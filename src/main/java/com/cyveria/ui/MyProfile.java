/*
 * Profile screen that shows the stored display name, mobile number and shipping address; each
 * opens its own edit screen when tapped, and there are passcode and logout entries too. Values are
 * reread from shared preferences in onResume, so changes saved on an edit screen appear on return.
 * The mobile number shows a verified icon when the stored verification flag is "1".
 */
package com.cyveria.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cyveria.R;
import com.cyveria.data.SharedPreference;
import com.cyveria.data.SharedPreferenceKeys;
import com.cyveria.globals.GlobalFunctions;

public class MyProfile extends AppCompatActivity {

    TextView tvDisplayName, tvMobileNumber, tvShippingAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_profile);

        tvDisplayName = findViewById(R.id.tvDisplayName);
        tvMobileNumber = findViewById(R.id.tvMobileNumber);
        tvShippingAddress = findViewById(R.id.tvShippingAddress);

        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        openOnClick(R.id.tvDisplayName, EditDisplayName.class);
        openOnClick(R.id.tvMobileNumber, EditMobileNumber.class);
        openOnClick(R.id.tvPasscode, EditPasscode.class);
        openOnClick(R.id.tvShippingAddress, EditShippingAddress.class);

        // Logout's Back opens a new MyProfile, so this one closes.
        findViewById(R.id.tvLogout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyProfile.this, Logout.class));
                finish();
            }
        });
    }

    /**
     * Wires one view to start the given screen; each call captures its own class, so every view
     * keeps its own target.
     */
    private void openOnClick(int viewId, final Class<?> screen) {
        findViewById(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyProfile.this, screen));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        tvDisplayName.setText(SharedPreference.getData(getBaseContext(), SharedPreferenceKeys.getDisplayNameKey()));
        // Formatted with the country prefix, e.g. a stored "+241 61-23-45-67" shows as "+241
        // 61234567".
        tvMobileNumber.setText(GlobalFunctions.internationalFormatMobileNumber(getBaseContext(),
                SharedPreference.getData(getBaseContext(), SharedPreferenceKeys.getMobileNumberKey())));
        tvShippingAddress.setText(SharedPreference.getData(getBaseContext(), SharedPreferenceKeys.getAddressKey()));

        // Any value other than "1" counts as unverified.
        if (SharedPreference.getData(getBaseContext(), SharedPreferenceKeys.getAccountVerificationKey()).equals("1")) {
            Drawable img = getResources().getDrawable(R.mipmap.ic_verified);
            tvMobileNumber.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);
            tvMobileNumber.setCompoundDrawablePadding(10);
        } else {
            // Clearing is needed because onResume runs again on the same view, which may still
            // hold the icon from an earlier pass.
            tvMobileNumber.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }
}
