package com.cyveria.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cyveria.R;

import java.util.Calendar;

public class SplashActivity extends AppCompatActivity {

    RelativeLayout lytSplash;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        lytSplash = (RelativeLayout) findViewById(R.id.lytSplash);

        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/Apricity.otf");
        ((TextView)findViewById(R.id.tvSlogan)).setTypeface(typeface);

        TextView tvCopyrights = ((TextView) findViewById(R.id.tvCopyright));
        String copyrightsText = getString(R.string.Copyright, String.valueOf(Calendar.getInstance().get(Calendar.YEAR)));
        tvCopyrights.setText(copyrightsText);

        // The Handler binds to the main looper here, so the runnable runs on the UI thread.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                Intent mainActivity = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(mainActivity);
                finish();
            }
        }, 2000);
    }

    /**
     * An empty body swallows Back, so the splash cannot be closed before the timer fires.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
