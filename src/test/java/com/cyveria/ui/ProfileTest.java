/*
 * Robolectric tests for the signed-in profile screen and its four edit screens, driven by typing
 * and clicking. Before each test the @Before method registers an account on the stub shop server,
 * marks it verified and signs it in, so the shared server and account fields are fresh for every
 * test. Each save is checked in three places: the account object the server holds, the values in
 * shared preferences, and the latest toast. A failed save must leave its screen open and the
 * stored preferences unchanged.
 */
package com.cyveria.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.cyveria.R;
import com.cyveria.data.SharedPreference;
import com.cyveria.stub.ShopServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.cyveria.Screens.*;
import static com.cyveria.data.SharedPreferenceKeys.*;
import static org.junit.Assert.*;

/** My profile and its edit screens, which save on the server and in the preferences. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Stub server rebuilt before each test; tests read its accounts directly to see what a save
     * changed.
     */
    ShopServer server;
    ShopServer.Account ana;

    @Before
    public void signedIn() throws Exception {
        server = phone();
        ana = server.register("Ana Obame", "Quartier Louis", "24161234567", "1234");
        // Set before loggedIn so the signed-in state starts verified; the first test relies on it
        // to see the icon on the mobile number.
        ana.is_verified = "1";
        loggedIn(ana);
    }

    @Test
    public void myProfileShowsTheAccountAndLeadsToEachScreen() {
        Menu menu = start(Menu.class);
        click(root(menu), R.id.lytMyProfile);
        MyProfile profile = start(MyProfile.class, next(menu));
        View root = root(profile);
        assertEquals("Ana Obame", text(root, R.id.tvDisplayName));
        // The stored 24161234567 is shown as country code 241 plus the remaining eight digits:
        // +241 61234567.
        assertEquals("+241 61234567", text(root, R.id.tvMobileNumber));
        // Index 2 of getCompoundDrawables is the right-hand drawable, which a verified account
        // shows.
        assertNotNull(((TextView) root.findViewById(R.id.tvMobileNumber)).getCompoundDrawables()[2]);
        assertEquals("Quartier Louis", text(root, R.id.tvShippingAddress));

        // The two arrays are paired by index: tapping entries[i] must start screens[i].
        int[] entries = {R.id.tvDisplayName, R.id.tvMobileNumber, R.id.tvPasscode, R.id.tvShippingAddress};
        Class<?>[] screens = {EditDisplayName.class, EditMobileNumber.class, EditPasscode.class, EditShippingAddress.class};
        for (int i = 0; i < entries.length; i++) {
            click(root, entries[i]);
            assertEquals(screens[i].getName(), next(profile).getComponent().getClassName());
        }
        click(root, R.id.tvLogout);
        assertEquals(Logout.class.getName(), next(profile).getComponent().getClassName());
        // Opening the logout screen also finishes the profile.
        assertTrue(profile.isFinishing());

        // With the verification preference at "0", a freshly started profile has no right-hand
        // drawable, so the icon follows the preference.
        SharedPreference.setData(context(), getAccountVerificationKey(), "0");
        TextView unverified = start(MyProfile.class).findViewById(R.id.tvMobileNumber);
        assertNull(unverified.getCompoundDrawables()[2]);
    }

    @Test
    public void editDisplayNameSaves() throws Exception {
        EditDisplayName edit = start(EditDisplayName.class);
        // The counter is current length over the limit: the prefilled name has 9 characters, so
        // 9/30.
        assertEquals("9/30", text(root(edit), R.id.tvNameSize));
        save(edit, R.id.etDisplayName, "Marie Nze");

        // save returns only after the screen finishes, so the server and preference writes are
        // checked after the whole save.
        assertEquals("Marie Nze", ana.display_name);
        assertEquals("Marie Nze", pref(getDisplayNameKey()));
        toast(R.string.DisplayNameUpdatedSuccessfully);
    }

    @Test
    public void editMobileNumberRefusesTheSameOrATakenNumberThenSavesItUnverified() throws Exception {
        server.register("Jo Nze", "Akanda", "24177654321", "0000");
        EditMobileNumber edit = start(EditMobileNumber.class);
        // The old-number field shows the stored number without its 241 prefix.
        assertEquals("61234567", text(root(edit), R.id.etOldMobileNumber));
        type(edit, R.id.etNewMobileNumber, "61234567");
        click(root(edit), R.id.lytSave);
        // Entering the current number is refused on the screen itself, before any confirmation
        // dialog appears.
        assertEquals(edit.getString(R.string.OldAndNewMobileNumberAreSame), text(root(edit), R.id.tvErrorMsg));
        assertNull(dialog());

        type(edit, R.id.etNewMobileNumber, "77654321");
        click(root(edit), R.id.lytSave);
        Dialog confirm = dialog();
        press(R.id.btn_positive);
        // dialog() can still return the confirmation right after the press, so the wait is for a
        // different dialog object.
        waitFor(() -> dialog() != confirm);
        assertEquals(edit.getString(R.string.YourMobileNumberIsAlreadyRegistered), say(R.id.tv_title));
        assertEquals("24161234567", ana.mobile_nb);
        // Dismissing the taken-number dialog leaves the screen open and the account number
        // unchanged.
        press(R.id.btn_negative);
        assertFalse(edit.isFinishing());

        // A free number saves: the server finds the same account under 24177000000 and the
        // preference drops back to unverified "0".
        save(edit, R.id.etNewMobileNumber, "77000000");
        assertSame(ana, server.find("24177000000"));
        assertEquals("24177000000", pref(getMobileNumberKey()));
        assertEquals("0", pref(getAccountVerificationKey()));
    }

    @Test
    public void editPasscodeChecksThenSaves() throws Exception {
        EditPasscode edit = start(EditPasscode.class);
        View root = root(edit);
        // On an empty form the checks come in order: old passcode missing, then new passcode
        // missing, then both equal, each in its own error line.
        click(root, R.id.lytSave);
        assertEquals(edit.getString(R.string.PleaseEnterOldPasscode), text(root, R.id.tvErrorMsg1));
        type(edit, R.id.etOldPasscode, "1234");
        click(root, R.id.lytSave);
        assertEquals(edit.getString(R.string.PleaseEnterNewPasscode), text(root, R.id.tvErrorMsg2));
        type(edit, R.id.etNewPasscode, "1234");
        click(root, R.id.lytSave);
        assertEquals(edit.getString(R.string.OldAndNewPasscodeAreSame), text(root, R.id.tvErrorMsg2));
        // The same-passcode error also clears the new field.
        assertEquals("", text(root, R.id.etNewPasscode));

        type(edit, R.id.etOldPasscode, "9999");
        type(edit, R.id.etNewPasscode, "5678");
        click(root, R.id.lytSave);
        // A wrong old passcode is reported only after an asynchronous answer, so the test waits
        // for the error line to become visible.
        waitFor(() -> root.findViewById(R.id.tvErrorMsg1).getVisibility() == View.VISIBLE);
        assertEquals(edit.getString(R.string.YourOldPasscodeIsIncorrect), text(root, R.id.tvErrorMsg1));
        assertEquals("", text(root, R.id.etOldPasscode));
        assertEquals("1234", ana.passcode);

        type(edit, R.id.etOldPasscode, "1234");
        click(root, R.id.lytSave);
        waitFor(() -> dialog() != null);
        // Success shows a dialog repeating the new passcode; the screen finishes only after OK,
        // and then the toast appears.
        assertTrue(say(R.id.tv_message).contains("5678"));
        assertEquals("5678", ana.passcode);
        press(R.id.btn_Ok);
        assertTrue(edit.isFinishing());
        toast(R.string.PasscodeUpdatedSuccessfully);
    }

    @Test
    public void editShippingAddressSaves() throws Exception {
        EditShippingAddress edit = start(EditShippingAddress.class);
        // The prefilled address has 14 characters, so 14/100.
        assertEquals("14/100", text(root(edit), R.id.tvAddressSize));
        // Leading and trailing spaces are trimmed before saving, so this value is stored as
        // "Akanda, rue 5".
        save(edit, R.id.etShippingAddress, "  Akanda, rue 5 ");

        assertEquals("Akanda, rue 5", ana.shipping_address);
        assertEquals("Akanda, rue 5", pref(getAddressKey()));
        toast(R.string.ShippingAddressUpdatedSuccessfully);
    }

    @Test
    public void offlineOrServerErrorKeepsEachEditScreenOpen() throws Exception {
        // Offline, all four screens show the same connection toast.
        online(false);
        int offline = R.string.UnableToConnect;
        failsWith(offline, offline, offline, offline);

        online(true);
        server.reset(); // the account is gone: the server answers "error"
        // Online with the account gone, each screen shows its own error toast.
        failsWith(R.string.ErrorUpdatingDisplayName, R.string.ErrorUpdatingMobileNumber,
                R.string.ErrorUpdatingPasscode, R.string.ErrorUpdatingShippingAddress);
        // None of the failed saves touched the stored preferences.
        assertEquals("Ana Obame", pref(getDisplayNameKey()));
        assertEquals("24161234567", pref(getMobileNumberKey()));
        assertEquals("Quartier Louis", pref(getAddressKey()));
    }

    /** Saves a valid change on each edit screen: each shows its toast and stays open. */
    private void failsWith(int... toasts) throws InterruptedException {
        // All four screens are started before any save, so each can be checked for staying open
        // afterwards.
        Activity[] screens = {start(EditDisplayName.class), start(EditMobileNumber.class),
                start(EditPasscode.class), start(EditShippingAddress.class)};
        // Each screen gets input that passes its own checks, so the failure can only come from the
        // connection or the server's answer.
        type(screens[0], R.id.etDisplayName, "Marie Nze");
        type(screens[1], R.id.etNewMobileNumber, "77654321");
        type(screens[2], R.id.etOldPasscode, "1234");
        type(screens[2], R.id.etNewPasscode, "5678");
        type(screens[3], R.id.etShippingAddress, "Akanda");
        for (int i = 0; i < screens.length; i++) {
            // The toast count is read before the click, so the wait ends on the toast this save
            // shows and not on one from an earlier screen.
            int shown = ShadowToast.shownToastCount();
            click(root(screens[i]), R.id.lytSave);
            // Index 1 is the mobile number screen, whose confirmation dialog must be accepted
            // before it saves.
            if (i == 1) press(R.id.btn_positive);
            waitFor(() -> ShadowToast.shownToastCount() > shown);
            toast(toasts[i]);
            assertFalse(screens[i].isFinishing());
        }
    }

    /**
     * Types the value, taps save, accepts the confirmation only the mobile number screen shows,
     * then waits for the screen to finish, the way every successful edit ends here.
     */
    private static void save(Activity edit, int field, String value) throws InterruptedException {
        type(edit, field, value);
        click(root(edit), R.id.lytSave);
        if (edit instanceof EditMobileNumber) press(R.id.btn_positive);
        waitFor(edit::isFinishing);
        assertTrue(edit.isFinishing());
    }

    /**
     * Compares the latest toast with the string resource resolved through the test context.
     */
    private static void toast(int id) {
        assertEquals(context().getString(id), ShadowToast.getTextOfLatestToast());
    }
}
