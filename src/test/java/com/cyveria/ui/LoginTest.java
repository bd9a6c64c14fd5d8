/*
 * Robolectric tests for the Login screen. A successful sign-in must store the account's profile
 * fields in preferences, close the screen and show a toast. An unknown number and passcode must
 * show an information dialog once the progress dialog closes, and must clear both fields. Missing
 * or edited passcodes must be refused before any request is made, and an offline attempt must show
 * only a toast.
 */
package com.cyveria.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.cyveria.R;
import com.cyveria.stub.ShopServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.cyveria.Screens.*;
import static com.cyveria.data.SharedPreferenceKeys.*;
import static org.junit.Assert.*;

/** Signing in stores the profile; unknown account; passcode rules (its two links: ResetPasscodeTest, RegisterTest). */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void signingInStoresTheProfile() throws Exception {
        // The user types eight digits, yet the stored mobile number must equal the full number the
        // account was registered with.
        ShopServer.Account ana = phone().register("Ana Obame", "Quartier Louis", "24161234567", "1234");
        // One server-side favorite here shows up after sign-in as a stored favorites count of "1".
        ana.favorites.add(3);
        Login login = start(Login.class);
        type(login, R.id.etMobileNumber, "61234567");
        type(login, R.id.etPasscode, "1234");
        click(root(login), R.id.btnLogin);
        waitFor(login::isFinishing);

        assertTrue(login.isFinishing());
        assertEquals(String.valueOf(ana.id), pref(getUserIDKey()));
        assertEquals("Ana Obame", pref(getDisplayNameKey()));
        assertEquals("Quartier Louis", pref(getAddressKey()));
        assertEquals("24161234567", pref(getMobileNumberKey()));
        assertEquals(ana.uuid, pref(getUniqueIDKey()));
        assertEquals("0", pref(getAccountVerificationKey()));
        assertEquals("1", pref(getFavoritesItemsCountKey()));
        assertEquals(login.getString(R.string.SuccessfullyLoggedIn), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unknownAccountShowsADialogAndClearsTheFields() throws Exception {
        phone().register("Ana Obame", "Quartier Louis", "24161234567", "1234");
        Login login = start(Login.class);
        type(login, R.id.etMobileNumber, "61234567");
        type(login, R.id.etPasscode, "9999");
        click(root(login), R.id.btnLogin);
        // The progress dialog is captured first; only after it closes does dialog() return the
        // information dialog.
        Dialog progress = dialog();
        waitFor(() -> !progress.isShowing());

        Dialog info = dialog();
        assertEquals(login.getString(R.string.InvalidMobileNumberOrPasscode), text(root(info), R.id.tv_message));
        assertEquals("", text(root(login), R.id.etMobileNumber));
        assertEquals("", text(root(login), R.id.etPasscode));
        click(root(info), R.id.btn_Ok);
        assertFalse(info.isShowing());
        assertFalse(login.isFinishing());
    }

    @Test
    public void passcodeIsNeededAndAConnection() throws Exception {
        phone();
        Login login = start(Login.class);
        View root = root(login);
        type(login, R.id.etMobileNumber, "71234567");
        click(root, R.id.btnLogin);
        assertEquals(login.getString(R.string.PleaseEnterYourPasscode), text(root, R.id.tvErrorMsg2));

        // deleting a digit drops the passcode entered before
        type(login, R.id.etPasscode, "1234");
        ((EditText) login.findViewById(R.id.etPasscode)).getText().delete(3, 4);
        // Once a digit is deleted, the passcode counts as missing and the error stays visible.
        click(root, R.id.btnLogin);
        assertEquals(View.VISIBLE, root.findViewById(R.id.tvErrorMsg2).getVisibility());

        type(login, R.id.etPasscode, "1234");
        online(false);
        click(root, R.id.btnLogin);
        assertEquals(login.getString(R.string.UnableToConnect), ShadowToast.getTextOfLatestToast());
        // Offline, no progress dialog opens at all; the only feedback is the toast.
        assertNull(dialog());
    }
}
