package com.cyveria;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyveria.data.SharedPreference;
import com.cyveria.data.SharedPreferenceKeys;
import com.cyveria.stub.Phone;
import com.cyveria.stub.ShopServer;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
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

    private static HttpServer failing;
    private static volatile int failingStatus;
    private static volatile byte[] failingBody;

    /**
     * Until the next phone(), every call gets this status and body: 403 is a refusal that the
     * app's retry policy decides on, 200 with "" or "error" a reply that the screens count as failed.
     */
    public static void serverAnswers(int status, String body) throws IOException {
        failingStatus = status;
        failingBody = body.getBytes(StandardCharsets.UTF_8);
        if (failing == null) {
            failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            failing.createContext("/", ex -> {
                byte[] b = failingBody;
                ex.sendResponseHeaders(failingStatus, b.length == 0 ? -1 : b.length);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(b);
                }
            });
            failing.start();
        }
        System.setProperty("http.proxyPort", String.valueOf(failing.getAddress().getPort()));
    }

    /** Waits until a product list gives its spinner up for the tap-to-retry layout. */
    public static void offersRetry(View screen) throws InterruptedException {
        View retry = screen.findViewById(R.id.lytNoInternetConnection);
        waitFor(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.pbLoadingProducts).getVisibility());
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

    public static View root(Activity screen) {
        return screen.getWindow().getDecorView();
    }

    public static View root(Dialog dialog) {
        return dialog.getWindow().getDecorView();
    }

    public static void type(Activity screen, int field, String s) {
        ((EditText) screen.findViewById(field)).setText(s);
    }

    /** The text of a view in the latest dialog. */
    public static String say(int id) {
        return text(root(dialog()), id);
    }

    /** Clicks a view in the latest dialog. */
    public static void press(int id) {
        click(root(dialog()), id);
    }

    public static void online(boolean on) {
        shadowOf(context().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(on
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : null);
    }

    /** Row i of a list as shown, or as its adapter binds it when it lies below the window. */
    public static View row(RecyclerView list, int i) {
        RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(i);
        if (h == null) {
            RecyclerView.Adapter a = list.getAdapter();
            h = a.createViewHolder(list, a.getItemViewType(i));
            a.bindViewHolder(h, i);
        }
        return h.itemView;
    }

    /** The card of this product in a product list, scrolled into view. */
    public static View card(RecyclerView list, String name) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            View v = list.getLayoutManager().findViewByPosition(i);
            if (v != null && v.findViewById(R.id.tvProductName) != null && name.equals(text(v, R.id.tvProductName)))
                return v;
        }
        throw new AssertionError(name + " not shown");
    }
}
