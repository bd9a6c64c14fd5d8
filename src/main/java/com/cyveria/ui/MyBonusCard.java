/*
 * Shows the user's bonus card: display name, formatted mobile number, a code line, and a 512 by
 * 512 QR image that encodes the stored mobile number. Every value is read from shared preferences
 * once in onCreate, so the card does not change while the screen stays open.
 */
package com.cyveria.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.cyveria.R;
import com.cyveria.data.SharedPreference;
import com.cyveria.data.SharedPreferenceKeys;
import com.cyveria.globals.GlobalFunctions;

public class MyBonusCard extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_bonus_card);

        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        TextView tvDisplayName;
        TextView tvMobileNumber;
        TextView tvCodeNumber;

        tvDisplayName = (TextView) findViewById(R.id.tvDisplayName);
        tvMobileNumber = (TextView) findViewById(R.id.tvMobileNumber);
        tvCodeNumber = (TextView) findViewById(R.id.tvCodeNumber);

        tvDisplayName.setText(SharedPreference.getData(getBaseContext(), SharedPreferenceKeys.getDisplayNameKey()));

        String mobileNumber = SharedPreference.getData(getBaseContext(), SharedPreferenceKeys.getMobileNumberKey());

        tvMobileNumber.setText(GlobalFunctions.internationalFormatMobileNumber(getBaseContext(), mobileNumber));
        // The code line passes the raw, unformatted number into the BonusCodeNumber string
        // resource, unlike the formatted number shown above it.
        tvCodeNumber.setText(getString(R.string.BonusCodeNumber, mobileNumber));

        String qrCode = SharedPreference.getData(getBaseContext(), SharedPreferenceKeys.getMobileNumberKey());

        //create a QR code
        QRCodeWriter writer = new QRCodeWriter();
        try {
            // ZXing encodes the raw mobile number into a module matrix scaled to the requested 512
            // by 512 pixels.
            BitMatrix bitMatrix = writer.encode(qrCode, BarcodeFormat.QR_CODE, 512, 512);
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            // RGB_565 has no alpha channel, which the two opaque colors drawn here do not need;
            // each set module becomes dark grey (51, 51, 51) and each unset one white, pixel by
            // pixel.
            Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    bmp.setPixel(x, y, bitMatrix.get(x, y) ? Color.rgb(51, 51, 51) : Color.WHITE);
                }
            }
            ((ImageView) findViewById(R.id.ivMyQR)).setImageBitmap(bmp);
        } catch (WriterException e) {
            e.printStackTrace();
        }

    }

}
