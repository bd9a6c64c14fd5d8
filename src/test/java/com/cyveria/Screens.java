package com.cyveria;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cyveria.data.SharedPreference;
import com.cyveria.data.SharedPreferenceKeys;
import com.cyveria.stub.Phone;
import com.cyveria.stub.ShopServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the phone and a fresh server, starting screens, waiting for answers. */
public class Screens {

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The phone with a server that has no accounts and no favorites. */
    public static ShopServer phone() throws Exception {
        Phone.start();
        Phone.server.reset();
        return Phone.server;
    }

    /** Runs the main looper while the server answers (Volley, Retrofit, Picasso) until done holds. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        shadowOf(getMainLooper()).idle();
    }

    /** Runs the main looper for a while, for answers that change nothing one can wait on. */
    public static void settle() throws InterruptedException {
        waitFor(() -> false);
    }

    public static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent(context(), screen));
    }

    public static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The preferences that Login writes for this account. */
    public static void loggedIn(ShopServer.Account account) {
        Context c = context();
        SharedPreference.setData(c, SharedPreferenceKeys.getUserIDKey(), String.valueOf(account.id));
        SharedPreference.setData(c, SharedPreferenceKeys.getDisplayNameKey(), account.display_name);
        SharedPreference.setData(c, SharedPreferenceKeys.getMobileNumberKey(), account.mobile_nb);
        SharedPreference.setData(c, SharedPreferenceKeys.getAddressKey(), account.shipping_address);
        SharedPreference.setData(c, SharedPreferenceKeys.getAccountVerificationKey(), account.is_verified);
    }

    public static String pref(String key) {
        return SharedPreference.getData(context(), key);
    }

    public static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The text of a view in a dialog or screen. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static void click(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }
}
