/*
 * Robolectric tests for the passcode reset screen, reached from the forgot-passcode link on Login.
 * ask types a local number, taps reset and accepts the confirmation; answer then waits for the
 * progress dialog shown during the check to close. A registered number with WhatsApp installed
 * finishes the screen with a view intent to a wa.me chat. Offline, without WhatsApp or on a
 * refused check the screen stays open with a dialog, and an unknown number offers sign-up, which
 * finishes it.
 */
package com.cyveria.ui;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.cyveria.R;
import com.cyveria.stub.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.cyveria.Screens.*;
import static org.junit.Assert.*;

/** A registered number asks for a reset on WhatsApp; otherwise sign up or edit the number. */
@RunWith(RobolectricTestRunner.class)
public class ResetPasscodeTest {

    @Test
    public void registeredNumberSendsAResetRequestOnWhatsApp() throws Exception {
        phone().register("Ana Obame", "Quartier Louis", "24162345678", "1234");
        Phone.installWhatsApp();
        Login login = start(Login.class);
        click(login.getWindow().getDecorView(), R.id.tvForgotPassword);
        ResetPasscode reset = start(ResetPasscode.class, next(login));
        // Opening the reset screen finishes Login.
        assertTrue(login.isFinishing());
        ask(reset, "62345678");
        waitFor(reset::isFinishing);

        Intent request = next(reset);
        assertEquals(Intent.ACTION_VIEW, request.getAction());
        assertTrue(request.getDataString().startsWith("https://wa.me/"));
        // The message text ends with the number in its +241 display form.
        assertTrue(request.getData().getQueryParameter("text").endsWith("+241 62345678"));
    }

    @Test
    public void offlineOrWithoutWhatsAppShowsADialog() throws Exception {
        phone().register("Ana Obame", "Quartier Louis", "24162345678", "1234");
        ResetPasscode reset = start(ResetPasscode.class);
        online(false);
        ask(reset, "62345678");
        // Offline the message appears right after the confirmation, with no progress dialog to
        // wait for.
        assertEquals(reset.getString(R.string.NoInternetConnection), say(R.id.tv_message));

        online(true);
        ask(reset, "62345678");
        answer();
        // Online but without WhatsApp, the registered number leads to a support message and the
        // screen stays open.
        assertEquals(reset.getString(R.string.TryCallingTheSupportTeam), say(R.id.tv_message));
        assertNull(next(reset));
        assertFalse(reset.isFinishing());

        serverAnswers(403, "refused"); // a refused check gives the screen back instead of retrying for ever
        ask(reset, "62345678");
        answer();
        assertFalse(dialog().isShowing());
    }

    @Test
    public void unknownNumberOffersSignUpOrEdit() throws Exception {
        phone();
        ResetPasscode reset = start(ResetPasscode.class);
        ask(reset, "62345678");
        answer();
        assertEquals(reset.getString(R.string.ThisMobileNumberIsNotRegistered), say(R.id.tv_title));
        assertTrue(say(R.id.tv_message).contains("+241 62345678"));
        Dialog notRegistered = dialog();
        // The negative button only closes the dialog; nothing is started.
        press(R.id.btn_negative);
        assertFalse(notRegistered.isShowing());
        assertNull(next(reset));

        ask(reset, "62345678");
        answer();
        // The positive button starts sign-up at its welcome screen and finishes the reset screen.
        press(R.id.btn_positive);
        assertEquals(RegisterWelcome.class.getName(), next(reset).getComponent().getClassName());
        assertTrue(reset.isFinishing());
    }

    /**
     * Enters the number, taps reset and accepts the confirmation dialog that reset shows first.
     */
    private static void ask(ResetPasscode reset, String number) {
        ((EditText) reset.findViewById(R.id.etMobileNumber)).setText(number);
        click(reset.getWindow().getDecorView(), R.id.btnReset);
        press(R.id.btn_positive);
    }

    /**
     * Waits for the progress dialog current just after ask to close, which marks the end of the
     * check.
     */
    private static void answer() throws InterruptedException {
        Dialog progress = dialog();
        waitFor(() -> !progress.isShowing());
    }
}
