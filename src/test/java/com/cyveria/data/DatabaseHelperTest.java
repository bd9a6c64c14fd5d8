/*
 * Exercises DatabaseHelper's cart table on the Robolectric application context: inserting lines,
 * updating quantity and line total, summing the cart, counting lines, and looking up and deleting
 * lines by reference.
 */
package com.cyveria.data;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.cyveria.Screens.context;
import static org.junit.Assert.*;

/** The cart rules the cart, checkout, menu and home screen rest on. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    @Test
    public void cartLinesQuantitiesAndTotals() {
        DatabaseHelper db = new DatabaseHelper(context());
        // An empty cart reports a total of 0 and a count of 0 rather than failing.
        assertEquals(0, db.getCartTotalAmount());
        assertEquals(0, db.getOrderItemsCount());

        assertTrue(db.insertData("PF-100", "Perfect body lotion 400 ml", "Bottle", "pf100.jpg", 3500, 1, 3500));
        assertTrue(db.insertData("PF-120", "Perfect hand cream 75 ml", "Tube", "pf120.jpg", 1500, 1, 1500));
        // The total sums the stored line totals: 3500 + 1500 = 5000.
        assertEquals(5000, db.getCartTotalAmount());

        // The test passes the new line total itself (3 × 3500 = 10500), so the cart total becomes
        // 10500 + 1500 = 12000.
        db.updateQtyAndTotalPrice("PF-100", 3, 10500);
        assertEquals(12000, db.getCartTotalAmount());
        assertEquals(2, db.getOrderItemsCount());
        Cursor rows = db.getAllData();
        // The last row is PF-100, the first line inserted. Columns 1, 6 and 7 hold the reference,
        // quantity and line total.
        rows.moveToLast();
        assertEquals("PF-100", rows.getString(1));
        assertEquals(3, rows.getInt(6));
        assertEquals(10500, rows.getInt(7));

        assertTrue(db.checkIfRefExist("PF-120"));
        assertFalse(db.checkIfRefExist("PF-1"));
        // deleteData returns the number of rows removed, boxed as an Integer: 0 for an unknown
        // reference and 1 here.
        assertEquals(Integer.valueOf(0), db.deleteData("PF-1"));
        assertEquals(Integer.valueOf(1), db.deleteData("PF-120"));
        assertFalse(db.checkIfRefExist("PF-120"));
        assertEquals(1, db.getOrderItemsCount());
        assertEquals(10500, db.getCartTotalAmount());
    }
}
