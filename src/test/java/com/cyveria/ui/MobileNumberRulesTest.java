/*
 * Robolectric tests checking that four screens refuse the same set of mobile numbers with the same
 * messages. The rules() helper types each bad number into the screen's field, taps its button, and
 * checks the shown error text and its visibility. At the end, it checks that the screen started
 * nothing and is still open.
 */
package com.cyveria.ui;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.cyveria.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.cyveria.Screens.*;
import static org.junit.Assert.*;

/** The mobile number rules as Login, RegisterEnterMobile, ResetPasscode and EditMobileNumber apply them. */
@RunWith(RobolectricTestRunner.class)
public class MobileNumberRulesTest {

    @Test
    public void eachScreenRefusesTheSameNumbers() throws Exception {
        loggedIn(phone().register("Ana Obame", "Quartier Louis", "24161234567", "1234"));
        rules(start(Login.class), R.id.etMobileNumber, R.id.btnLogin, R.id.tvErrorMsg1);
        rules(start(RegisterEnterMobile.class), R.id.etMobileNumber, R.id.btnNext, R.id.tvErrorMsg);
        rules(start(ResetPasscode.class), R.id.etMobileNumber, R.id.btnReset, R.id.tvErrorMsg);
        rules(start(EditMobileNumber.class), R.id.etNewMobileNumber, R.id.lytSave, R.id.tvErrorMsg);
    }

    /** Each bad number shows its message and goes nowhere. */
    private static void rules(Activity a, int field, int button, int error) {
        View root = a.getWindow().getDecorView();
        // Nine cases: empty, too short, five numbers whose leading digit is passed as a format
        // argument to the two SIM messages, and two that are simply invalid.
        String[][] cases = {
                {"", a.getString(R.string.PleaseEnterYourMobileNumber)},
                {"6123456", a.getString(R.string.YourMobileNumberIsIncomplete)},
                {"07123456", a.getString(R.string.PleaseReplaceAirtelSim, "7")},
                {"04123456", a.getString(R.string.PleaseReplaceAirtelSim, "4")},
                {"02123456", a.getString(R.string.PleaseReplaceLibertisSim, "2")},
                {"05123456", a.getString(R.string.PleaseReplaceLibertisSim, "5")},
                {"06123456", a.getString(R.string.PleaseReplaceLibertisSim, "6")},
                {"03123456", a.getString(R.string.InvalidMobileNumber)},
                {"81234567", a.getString(R.string.InvalidMobileNumber)}};
        for (String[] c : cases) {
            ((EditText) a.findViewById(field)).setText(c[0]);
            click(root, button);
            // The typed number is passed as the assertion message, so a failure names the number
            // that got the wrong text.
            assertEquals(c[0], c[1], text(root, error));
            assertEquals(View.VISIBLE, root.findViewById(error).getVisibility());
        }
        // Checked once after all nine cases: no bad number may start another screen or close this
        // one.
        assertNull(next(a));
        assertFalse(a.isFinishing());
    }
}
