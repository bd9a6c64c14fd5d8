/*
 * Checks GlobalFunctions' pure conversions under Robolectric, which supplies the Context that the
 * mobile number formatter needs: price grouping, country-code formatting of mobile numbers,
 * URL-decoding of server text and trimming of line breaks.
 */
package com.cyveria.globals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.cyveria.Screens.context;
import static org.junit.Assert.*;

/** The values GlobalFunctions computes for prices, numbers and server answers. */
@RunWith(RobolectricTestRunner.class)
public class GlobalFunctionsTest {

    @Test
    public void pricesGroupThousandsWithSpaces() {
        // Digits are grouped in threes from the right with spaces, and " FCFA" is appended, even
        // for 0.
        assertEquals("12 500 FCFA", GlobalFunctions.formatPrice(12500));
        assertEquals("0 FCFA", GlobalFunctions.formatPrice(0));
        assertEquals("1 234 567", GlobalFunctions.formatPriceWithoutCurrencyUnit(1234567));
        // Amounts below 1000 get no separator.
        assertEquals("950", GlobalFunctions.formatPriceWithoutCurrencyUnit(950));
    }

    @Test
    public void mobileNumbersShowWithTheCountryCodeWhetherStoredWithItOrNot() {
        // The number shows with +241 whether or not it is stored with 241 in front.
        assertEquals("+241 61234567", GlobalFunctions.internationalFormatMobileNumber(context(), "24161234567"));
        assertEquals("+241 61234567", GlobalFunctions.internationalFormatMobileNumber(context(), "61234567"));
    }

    @Test
    public void serverTextIsDecodedAndCleared() {
        // Plus signs become spaces and percent escapes are read as UTF-8 bytes, so %2C gives a
        // comma and %C3%A9 gives é.
        assertEquals("Quartier Louis, Libreville é", GlobalFunctions.decodeStr("Quartier+Louis%2C+Libreville+%C3%A9"));
        // Both the leading CR LF and the trailing LF are removed.
        assertEquals("FOUND", GlobalFunctions.clearResponseFromBreakLines("\r\nFOUND\n"));
    }
}
