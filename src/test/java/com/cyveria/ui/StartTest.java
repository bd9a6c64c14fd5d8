package com.cyveria.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.widget.TextView;

import com.cyveria.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Calendar;

import static android.os.Looper.getMainLooper;
import static com.cyveria.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The splash shows the slogan font and the year, then the home screen after 2 s. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashLeadsToTheHomeScreenAfterTwoSeconds() throws Exception {
        phone();
        SplashActivity splash = start(SplashActivity.class);

        assertNotEquals(Typeface.DEFAULT, ((TextView) splash.findViewById(R.id.tvSlogan)).getTypeface());
        assertTrue(text(splash.getWindow().getDecorView(), R.id.tvCopyright)
                .contains(String.valueOf(Calendar.getInstance().get(Calendar.YEAR))));

        // Advancing the paused main looper by 1900 ms and then by 100 ms more tests both sides of
        // the switch: nothing has started just before 2000 ms, and the home screen has started
        // exactly at 2000 ms.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(next(splash));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent home = next(splash);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
