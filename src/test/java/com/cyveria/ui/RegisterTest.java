/*
 * Robolectric tests for sign-up. One test walks from Login through every step and checks the
 * account on the stub server and the saved preferences. Others cover the endings of the mobile
 * number step and of the final Initializing screen. The last applies the same name and address
 * rules to both the sign-up and edit screens. Moves between screens go through go, which asserts
 * that the current screen started the expected one and finished itself, then starts that screen
 * from the same intent so the extras it carries reach the next step.
 */
package com.cyveria.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.cyveria.R;
import com.cyveria.stub.Phone;
import com.cyveria.stub.ShopServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.cyveria.Screens.*;
import static com.cyveria.data.SharedPreferenceKeys.*;
import static org.junit.Assert.*;

/** Signing up step by step from Login, the other endings of the mobile and last steps; the name and address rules. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    @Test
    public void signUpThroughEveryStepCreatesTheAccount() throws Exception {
        ShopServer server = phone();
        // step taps a button and hands over to go, so each line checks the move and yields the
        // next screen.
        RegisterWelcome welcome = step(start(Login.class), R.id.btnCreateNewAccount, RegisterWelcome.class);
        RegisterEnterName name = step(welcome, R.id.btnNext, RegisterEnterName.class);
        type(name, R.id.etDisplayName, "Ana Obame");
        RegisterShippingAddress address = step(name, R.id.btnNext, RegisterShippingAddress.class);
        type(address, R.id.etShippingAddress, "Quartier Louis");
        RegisterEnterMobile mobile = step(address, R.id.btnNext, RegisterEnterMobile.class);
        type(mobile, R.id.etMobileNumber, "74000000");
        click(root(mobile), R.id.btnNext);
        // The number is confirmed in a dialog that shows it with the +241 prefix.
        assertTrue(say(R.id.tv_message).contains("+241 74000000"));
        press(R.id.btn_positive);
        // The mobile step moves on only after the positive button and not at once, hence the wait
        // for it to finish.
        waitFor(mobile::isFinishing);
        RegisterEnterPasscode passcode = go(mobile, RegisterEnterPasscode.class);
        type(passcode, R.id.etPasscode, "2580");
        // The passcode step shows its confirmation as soon as the passcode is typed, without a
        // button press.
        assertTrue(say(R.id.tv_message).contains("2580"));
        press(R.id.btn_positive);
        Initializing init = step(go(passcode, RegisterTerms.class), R.id.btnSignUp, Initializing.class);
        // The welcome layout appears only once the account has been created, so the test waits for
        // it.
        waitFor(() -> init.lytWelcome.getVisibility() == View.VISIBLE);

        assertEquals(View.VISIBLE, init.lytWelcome.getVisibility());
        // The typed 74000000 is stored with its country code as 24174000000.
        ShopServer.Account ana = server.find("24174000000");
        assertEquals("2580", ana.passcode);
        assertEquals(String.valueOf(ana.id), pref(getUserIDKey()));
        assertEquals("Ana Obame", pref(getDisplayNameKey()));
        assertEquals("Quartier Louis", pref(getAddressKey()));
        assertEquals("24174000000", pref(getMobileNumberKey()));
        assertEquals(ana.uuid, pref(getUniqueIDKey()));
        // A new account starts unverified.
        assertEquals("0", pref(getAccountVerificationKey()));
        click(root(init), R.id.btnLetStart);
        // Leaving the welcome finishes Initializing.
        assertTrue(init.isFinishing());
    }

    @Test
    public void registeredNumberOffersToSignIn() throws Exception {
        phone().register("Jo Nze", "Akanda", "24174000000", "1234");
        RegisterEnterMobile mobile = start(RegisterEnterMobile.class);
        type(mobile, R.id.etMobileNumber, "74000000");
        // Going offline after typing but before Next makes the failure appear only once the
        // confirmation is accepted.
        online(false);
        click(root(mobile), R.id.btnNext);
        press(R.id.btn_positive);
        assertEquals(mobile.getString(R.string.NoInternetConnection), say(R.id.tv_message));

        online(true);
        click(root(mobile), R.id.btnNext);
        press(R.id.btn_positive);
        Dialog progress = dialog();
        waitFor(() -> !progress.isShowing());
        // A taken number shows a dialog whose positive button leads to Login.
        assertEquals(mobile.getString(R.string.YourMobileNumberIsAlreadyRegistered), say(R.id.tv_title));
        press(R.id.btn_positive);
        go(mobile, Login.class);
    }

    @Test
    public void aRefusedCheckGivesTheScreenBack() throws Exception {
        phone();
        serverAnswers(403, "refused"); // not retried for ever
        RegisterEnterMobile mobile = start(RegisterEnterMobile.class);
        type(mobile, R.id.etMobileNumber, "74000000");
        click(root(mobile), R.id.btnNext);
        press(R.id.btn_positive);
        Dialog progress = dialog();
        waitFor(() -> !progress.isShowing());
        assertFalse(progress.isShowing());
        // After the refused answer the progress dialog closes and nothing else is started, so the
        // mobile step stays usable.
        assertNull(next(mobile));
    }

    @Test
    public void noConnectionThenAFailedTryReportsTheProblemOnWhatsApp() throws Exception {
        phone().register("Jo Nze", "Akanda", "24174000000", "1234"); // the server refuses a taken number
        Phone.installWhatsApp();
        online(false);
        // Initializing is started directly with the extras from signUp; offline, it shows the
        // no-connection layout at once.
        Initializing init = start(Initializing.class, signUp());
        assertEquals(View.VISIBLE, init.lytNoInternetConnection.getVisibility());

        online(true);
        // Retrying online hides the no-connection layout, and the refused taken number brings up
        // the failure layout.
        click(root(init), R.id.tvTapToTry);
        waitFor(() -> init.lytRegistrationFailed.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, init.lytRegistrationFailed.getVisibility());
        assertEquals(View.GONE, init.lytNoInternetConnection.getVisibility());
        click(root(init), R.id.tvReportThisProblem);
        // The report targets the WhatsApp package with a wa.me link.
        Intent chat = next(init);
        assertEquals("com.whatsapp", chat.getPackage());
        assertTrue(chat.getDataString().startsWith("https://wa.me/"));
    }

    @Test
    public void nameAndAddressRulesOfTheSignUpAndEditScreens() throws Exception {
        // The edit screens need a signed-in account; its stored name is checked at the end to show
        // the refused inputs saved nothing.
        loggedIn(phone().register("Jo Nze", "Akanda", "24174000000", "1234"));
        textRules(start(RegisterEnterName.class), R.id.btnNext, true);
        textRules(start(RegisterShippingAddress.class), R.id.btnNext, false);
        textRules(start(EditDisplayName.class), R.id.lytSave, true);
        textRules(start(EditShippingAddress.class), R.id.lytSave, false);
        assertEquals("Jo Nze", pref(getDisplayNameKey()));
    }

    /** Spaces only, too short, digits only: each shows its message and goes nowhere; the counter follows. */
    private static void textRules(Activity a, int button, boolean name) {
        View root = root(a);
        EditText et = a.findViewById(name ? R.id.etDisplayName : R.id.etShippingAddress);
        int size = name ? R.id.tvNameSize : R.id.tvAddressSize;
        String max = name ? "/30" : "/100";
        // Messages are indexed like the inputs below: spaces only, too short, digits only.
        int[] errors = name ? new int[]{R.string.PleaseProvideYourName, R.string.ThisNameIsTooShort, R.string.PleaseEnteraValidName}
                : new int[]{R.string.PleaseEnterShippingAddress, R.string.ThisAddressIsTooShort, R.string.PleaseEnteraValidAddress};
        // "Ana O" is 5 characters, so the counter reads 5/30 or 5/100.
        et.setText("Ana O");
        assertEquals("5" + max, text(root, size));
        String[] inputs = {"   ", " ab ", "12 34"};
        for (int i = 0; i < 3; i++) {
            et.setText(inputs[i]);
            click(root, button);
            assertEquals(a.getString(errors[i]), text(root, R.id.tvErrorMsg));
            assertEquals(View.VISIBLE, root.findViewById(R.id.tvErrorMsg).getVisibility());
            // Spaces-only input counts as 0, so the counter ignores those spaces.
            if (i == 0) assertEquals("0" + max, text(root, size));
        }
        // No refused input started another screen or finished this one.
        assertNull(next(a));
        assertFalse(a.isFinishing());
    }

    private static Intent signUp() {
        // The mobile number is given in its local eight-digit form, as typed on the mobile step.
        return new Intent(context(), Initializing.class).putExtra("DISPLAY_NAME", "Ana Obame")
                .putExtra("SHIPPING_ADDRESS", "Quartier Louis").putExtra("MOBILE_NUMBER", "74000000").putExtra("PASSCODE", "2580");
    }

    /**
     * Taps the button on from and returns the screen it moved to, checked through go.
     */
    private static <T extends Activity> T step(Activity from, int button, Class<T> to) {
        click(root(from), button);
        return go(from, to);
    }

    /**
     * Checks that from started to and finished, then starts to with that intent so its extras come
     * along.
     */
    private static <T extends Activity> T go(Activity from, Class<T> to) {
        Intent intent = next(from);
        assertEquals(to.getName(), intent.getComponent().getClassName());
        assertTrue(from.isFinishing());
        return start(to, intent);
    }
}
