/*
 * Exercises BillingDetails reached as a user reaches it. checkout() logs in a registered account,
 * puts two lines in the cart, taps Next and starts the activity from the captured intent. Tests
 * open each dialog from its layout row and type through enter(). Valid input must close the dialog
 * and update the screen; invalid input must keep it open with an error and leave the screen
 * unchanged. Sending must fail with a message while the app is missing, and clear the cart only
 * once the link is sent.
 */
package com.cyveria.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cyveria.R;
import com.cyveria.data.DatabaseHelper;
import com.cyveria.stub.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.cyveria.Screens.*;
import static org.junit.Assert.*;

/** Checkout from the cart's Next, its three dialogs, the date, and the order sent on WhatsApp. */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

    /** The cart with two rows, then Next: the checkout screen. */
    private BillingDetails checkout() throws Exception {
        // The account's number is stored with 241 in front; the screen shows it as "+241
        // 61234567".
        loggedIn(phone().register("Ann", "Quartier Louis", "24161234567", "1234"));
        DatabaseHelper db = new DatabaseHelper(context());
        db.insertData("PF-100", "Perfect body lotion 400 ml", "Bottle", "pf100.jpg", 3500, 2, 7000);
        db.insertData("PF-120", "Perfect hand cream 75 ml", "Tube", "pf120.jpg", 1500, 1, 1500);
        Cart cart = start(Cart.class);
        click(cart.getWindow().getDecorView(), R.id.lytNext);
        // next(cart) is the intent the cart's Next started, so the billing screen gets exactly
        // what Cart passes.
        return start(BillingDetails.class, next(cart));
    }

    /** Types into the open dialog's field and taps its OK. */
    private static TextView enter(int field, String value) {
        // Acts on the latest dialog and returns its error view, so the caller can check its text
        // and visibility after OK.
        Dialog d = dialog();
        ((EditText) d.findViewById(field)).setText(value);
        click(d.getWindow().getDecorView(), R.id.btn_positive);
        return d.findViewById(R.id.tvErrorMsg);
    }

    @Test
    public void checkoutSendsTheOrderOnWhatsAppAndClearsTheCart() throws Exception {
        BillingDetails screen = checkout();
        View root = screen.getWindow().getDecorView();
        assertEquals("+241 61234567", text(root, R.id.tvMobileNumber));
        assertEquals("Quartier Louis", text(root, R.id.tvShippingAddress));
        assertEquals("Cash on delivery", text(root, R.id.tvPaymentMethod));

        click(root, R.id.lytDeliveryDate);
        DatePickerDialog picker = (DatePickerDialog) dialog();
        // Months are zero-based, so 0 is January; android.R.id.button1 is the dialog's positive
        // button.
        picker.updateDate(2030, 0, 15);
        click(picker.getWindow().getDecorView(), android.R.id.button1);
        assertEquals("Tuesday, January 15, 2030", text(root, R.id.tvDeliveryDate));

        click(root, R.id.lytMobileNumber);
        // The dialog is prefilled with the eight local digits, without the country code.
        assertEquals("61234567", text(dialog().getWindow().getDecorView(), R.id.etMobileNumber));
        enter(R.id.etMobileNumber, "77001122");
        assertFalse(dialog().isShowing());
        assertEquals("+241 77001122", text(root, R.id.tvMobileNumber));

        click(root, R.id.lytShippingAddress);
        // Leading and trailing spaces are trimmed before the address is shown.
        enter(R.id.etShippingAddress, " Rue 12, Akanda ");
        assertFalse(dialog().isShowing());
        assertEquals("Rue 12, Akanda", text(root, R.id.tvShippingAddress));

        click(root, R.id.lytPaymentMethod);
        View methods = dialog().getWindow().getDecorView();
        // The current method is shown checked when the dialog opens; tapping another option
        // selects it and closes the dialog.
        assertEquals(View.VISIBLE, methods.findViewById(R.id.ivCashOnDeliveryCheckBox).getVisibility());
        click(methods, R.id.lytAirtelMoney);
        assertFalse(dialog().isShowing());
        assertEquals("Airtel Money", text(root, R.id.tvPaymentMethod));

        DatabaseHelper db = new DatabaseHelper(context());
        click(root, R.id.btnSend);
        // With the app absent, sending only shows a message, and both cart lines stay.
        assertEquals("WhatsApp is not installed on this phone", ShadowToast.getTextOfLatestToast());
        assertEquals(2, db.getOrderItemsCount());

        Phone.installWhatsApp();
        click(root, R.id.btnSend);
        Intent sent = next(screen);
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        Uri url = sent.getData();
        assertEquals("wa.me", url.getHost());
        assertEquals("/24100000000", url.getPath());
        String order = url.getQueryParameter("text");
        // The message must hold the line count, each line's reference and quantity with its unit
        // upper-cased, the total 7000 + 1500 = 8500, the chosen date, number, payment method and
        // address.
        for (String part : new String[]{"2 items", "*▪PF-100*   ➜   *QTY: 2 BOTTLE*", "Perfect hand cream 75 ml",
                "8 500 FCFA", "Tuesday, January 15, 2030", "+077001122", "*Airtel Money*", "*Rue 12, Akanda*"})
            assertTrue(part, order.contains(part));
        assertEquals(0, db.getOrderItemsCount());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void contactNumberDialogKeepsWrongNumbersWithTheirReason() throws Exception {
        View root = checkout().getWindow().getDecorView();
        click(root, R.id.lytMobileNumber);
        // Each pair is an input and the error it must produce. The dialog stays open, and the
        // screen keeps the original number.
        String[][] cases = {
                {"  ", "Please enter your mobile number"},
                {"7700112", "Your mobile number must have 8 digits"},
                {"07001122", "Airtel numbers now start with 7: replace 07 with 77"},
                {"04001122", "Airtel numbers now start with 7: replace 04 with 74"},
                {"02001122", "Libertis numbers now start with 6: replace 02 with 62"},
                {"05001122", "Libertis numbers now start with 6: replace 05 with 65"},
                {"06001122", "Libertis numbers now start with 6: replace 06 with 66"},
                {"51234567", "Invalid mobile number: it must start with 6 or 7"}};
        for (String[] c : cases) {
            TextView error = enter(R.id.etMobileNumber, c[0]);
            // The input is the assertion message, so a failure names the case.
            assertEquals(c[0], c[1], error.getText().toString());
            assertEquals(View.VISIBLE, error.getVisibility());
            assertTrue(dialog().isShowing());
        }
        assertEquals("+241 61234567", text(root, R.id.tvMobileNumber));
        // A number starting with 62 passes: the error stays hidden and the screen shows the new
        // number.
        assertEquals(View.GONE, enter(R.id.etMobileNumber, "62001122").getVisibility());
        assertEquals("+241 62001122", text(root, R.id.tvMobileNumber));
    }

    @Test
    public void addressDialogKeepsEmptyShortOrDigitOnlyAddresses() throws Exception {
        View root = checkout().getWindow().getDecorView();
        click(root, R.id.lytShippingAddress);
        // Blank, two-character, and digits-and-spaces addresses are each rejected with their own
        // message.
        String[][] cases = {
                {"   ", "Please enter your shipping address"},
                {"ab", "This address is too short"},
                {"12 34", "Please enter a valid address"}};
        for (String[] c : cases) {
            TextView error = enter(R.id.etShippingAddress, c[0]);
            assertEquals(c[0], c[1], error.getText().toString());
            assertEquals(View.VISIBLE, error.getVisibility());
            assertTrue(dialog().isShowing());
        }
        assertEquals("Quartier Louis", text(root, R.id.tvShippingAddress));
        // "Bp 12" is accepted: it is longer than "ab" and has letters.
        assertEquals(View.GONE, enter(R.id.etShippingAddress, "Bp 12").getVisibility());
        assertEquals("Bp 12", text(root, R.id.tvShippingAddress));
    }
}
