/*
 * Drives the cart through real screens under Robolectric with the stub phone and server. It covers
 * the add control on product cards in the home feed, brand tab, category and search lists,
 * ordering checked favorites, and the cart screen's quantity buttons, removal dialog and Next.
 * Each test starts with phone() so the server is reset, then reads the cart table back through
 * cart(). cart() renders the rows as one string, so a single assertion checks references,
 * quantities and totals together.
 */
package com.cyveria.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cyveria.R;
import com.cyveria.data.DatabaseHelper;
import com.cyveria.stub.ShopServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import static android.os.Looper.getMainLooper;
import static com.cyveria.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The cart filled from product cards and from favorites, and the cart screen. */
@RunWith(RobolectricTestRunner.class)
public class CartTest {

    /**
     * The add control toggles: the first tap adds one unit, the second tap on the same card
     * removes the line. The count and total views in MainActivity follow each change.
     */
    @Test
    public void homeCardAddsToTheCartAndTakesItOutWithTheBudgetFollowing() throws Exception {
        phone();
        MainActivity main = start(MainActivity.class);
        RecyclerView feed = main.findViewById(R.id.rvProducts);
        // The feed fills only after the server answers, so the test waits before looking for a
        // card.
        waitFor(() -> feed.getAdapter().getItemCount() > 0);
        View card = card(feed, "Perfect body lotion 400 ml");

        click(card, R.id.lytAdd);
        assertEquals("PF-100 x1 3500;", cart());
        // One line gives the singular "1 item"; an empty cart gives "0 items".
        assertEquals("1 item", text(root(main), R.id.tvCartCount));
        assertEquals("3 500 FCFA", text(root(main), R.id.tvCartTotal));

        click(card, R.id.lytAdd);
        assertEquals("", cart());
        assertEquals("0 items", text(root(main), R.id.tvCartCount));
    }

    @Test
    public void brandCategoryAndSearchCardsAddToTheCartAndTakeItOut() throws Exception {
        phone();
        MainActivity main = start(MainActivity.class);
        // Tab 1 holds the brand list whose view is rvPerfectProducts.
        main.goToTab(1);
        RecyclerView perfect = main.findViewById(R.id.rvPerfectProducts);
        waitFor(() -> perfect.getAdapter().getItemCount() > 0);
        View cream = card(perfect, "Perfect hand cream 75 ml");
        click(cream, R.id.lytAdd);
        assertEquals("PF-120 x1 1500;", cart());
        assertEquals("1 500 FCFA", text(root(main), R.id.tvCartTotal));
        click(cream, R.id.lytAdd);
        assertEquals("", cart());

        // The category screen loads from its category_id and category_name extras; id "2" gives
        // the stub server's Abc products.
        Activity category = start(ProductsByCategory.class, new Intent(context(), ProductsByCategory.class)
                .putExtra("category_id", "2").putExtra("category_name", "Abc"));
        RecyclerView abc = category.findViewById(R.id.rvProducts);
        waitFor(() -> abc.getAdapter().getItemCount() > 0);
        addAndTakeOut(card(abc, "Abc baby oil 200 ml"), "AB-210 x1 2500;");
        // Not every card offers the add control: on this one it is hidden, so it cannot be added
        // from the list.
        assertEquals(View.GONE, card(abc, "Abc talcum powder 100 g").findViewById(R.id.lytAdd).getVisibility());

        // The search results screen shows the products whose ids arrive in the product_ids extra.
        Activity search = start(SearchResult.class, new Intent(context(), SearchResult.class).putExtra("product_ids", "17"));
        RecyclerView found = search.findViewById(R.id.rvProducts);
        waitFor(() -> found.getAdapter().getItemCount() > 0);
        addAndTakeOut(card(found, "Hair conditioner shea 300 ml"), "HR-610 x1 3200;");
    }

    @Test
    public void orderFavoritesAddsTheCheckedInStockOnesToTheCart() throws Exception {
        // Favorites are set directly on the stub account before the screen asks the server for
        // them.
        ShopServer.Account awa = phone().register("Awa", "Libreville", "24107000001", "1234");
        awa.favorites.addAll(Arrays.asList(1, 2, 3, 5));
        loggedIn(awa);
        OrderFavoriteProducts screen = start(OrderFavoriteProducts.class);
        RecyclerView list = screen.findViewById(R.id.rvFavoriteProducts);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        // Four favorites are set, but the message counts only 3 as available in stock. Row 0 of
        // the list holds this message.
        assertEquals("3 of your favorite products are available in stock now", text(line(list, 0), R.id.tvFavoriteCountMsg));

        // Available favorites start checked, so tapping the hand cream unchecks it and Order adds
        // only the remaining two.
        click(card(list, "Perfect hand cream 75 ml"), R.id.lytProductItem);
        click(root(screen), R.id.lytOrder);
        assertEquals("AB-210 x1 2500;PF-100 x1 3500;", cart());
        assertEquals("2 products were added to your cart", ShadowToast.getTextOfLatestToast());
        // After adding to the cart, the screen closes itself.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void orderFavoritesSaysWhenNothingNewIsChecked() throws Exception {
        ShopServer.Account awa = phone().register("Awa", "Libreville", "24107000001", "1234");
        awa.favorites.addAll(Arrays.asList(1, 3));
        loggedIn(awa);
        // PF-100 is already in the cart with quantity 2 before the favorites screen opens.
        new DatabaseHelper(context()).insertData("PF-100", "Perfect body lotion 400 ml", "Bottle", "pf100.jpg", 3500, 2, 7000);
        OrderFavoriteProducts screen = start(OrderFavoriteProducts.class);
        RecyclerView list = screen.findViewById(R.id.rvFavoriteProducts);
        waitFor(() -> list.getAdapter().getItemCount() > 0);

        // With the hand cream unchecked, only PF-100 stays checked, and it is already in the cart,
        // so nothing is added.
        click(card(list, "Perfect hand cream 75 ml"), R.id.lytProductItem);
        click(root(screen), R.id.lytOrder);
        assertEquals("The selected products are already in your cart", ShadowToast.getTextOfLatestToast());
        // Unchecking PF-100 as well leaves nothing checked: a different message, and the screen
        // stays open.
        click(card(list, "Perfect body lotion 400 ml"), R.id.lytProductItem);
        click(root(screen), R.id.lytOrder);
        assertEquals("No products selected", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        // Rechecking the hand cream adds it as the newest row. The existing PF-100 line keeps its
        // quantity 2 and total 7000.
        click(card(list, "Perfect hand cream 75 ml"), R.id.lytProductItem);
        click(root(screen), R.id.lytOrder);
        assertEquals("PF-120 x1 1500;PF-100 x2 7000;", cart());
        assertEquals("The product was added to your cart", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void orderFavoritesOffersRetryWhenTheServerFailsAndSkipsAProductWithABadPrice() throws Exception {
        loggedIn(phone().register("Awa", "Libreville", "24107000001", "1234"));
        // An empty body with status 200 counts as a failed reply, so the list shows the retry
        // layout.
        serverAnswers(200, "");
        offersRetry(root(start(OrderFavoriteProducts.class)));

        // The favorite priced "2500.50" is skipped, while Cream3 is still shown.
        serverAnswers(200, "{\"products\":[" + favorite(3, "1500") + "," + favorite(5, "2500.50") + "]}");
        OrderFavoriteProducts screen = start(OrderFavoriteProducts.class);
        RecyclerView list = screen.findViewById(R.id.rvFavoriteProducts);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(3, list.getAdapter().getItemCount());
        assertNotNull(card(list, "Cream3"));
    }

    /**
     * Builds one product object in the shape the favorites reply uses, with every field as a
     * string. The price is inserted raw, so a test can supply a malformed one.
     */
    private static String favorite(int id, String price) {
        return "{\"id\":" + id + ",\"reference\":\"R" + id + "\",\"description\":\"Cream" + id
                + "\",\"units\":\"Tube\",\"rayon\":\"1\",\"price\":\"" + price + "\",\"filename\":\"f.jpg\",\"stock_qty\":\"5\""
                + ",\"is_favorite\":\"1\",\"category_id\":\"1\",\"category_en\":\"Perfect\",\"category_fr\":\"Perfect\",\"category_logo\":\"p.png\"}";
    }

    @Test
    public void cartLinesChangeQuantityNotBelowOneAndNextOpensBilling() throws Exception {
        phone();
        fillCart();
        Cart cart = start(Cart.class);
        RecyclerView lines = cart.findViewById(R.id.rvCartOrderInContainer);
        assertEquals("Perfect body lotion 400 ml", text(line(lines, 1), R.id.tvCartItemName));
        assertEquals("2 items", text(root(cart), R.id.tvActionBarSubTitle));
        assertEquals("4 000 FCFA", text(root(cart), R.id.tvSubTotal));

        // Two taps raise the quantity from 1 to 3. The line total becomes 3 × 3500 = 10500 and the
        // subtotal 10500 + 500 = 11000.
        click(line(lines, 1), R.id.lytAddQty);
        click(line(lines, 1), R.id.lytAddQty);
        assertEquals("NC-310 x1 500;PF-100 x3 10500;", cart());
        assertEquals("3", text(line(lines, 1), R.id.tvCartItemQty));
        assertEquals("10 500 FCFA", text(line(lines, 1), R.id.tvTotalAmountByItem));
        assertEquals("11 000 FCFA", text(root(cart), R.id.tvSubTotal));

        // Three taps on minus from 3 stop at 1: the quantity never drops to 0.
        for (int i = 0; i < 3; i++) click(line(lines, 1), R.id.lytRemoveQty);
        assertEquals("NC-310 x1 500;PF-100 x1 3500;", cart());
        assertEquals("1", text(line(lines, 1), R.id.tvCartItemQty));

        // Next opens BillingDetails and finishes the cart screen.
        click(root(cart), R.id.lytNext);
        assertEquals(BillingDetails.class.getName(), next(cart).getComponent().getClassName());
        assertTrue(cart.isFinishing());
    }

    @Test
    public void removingLinesAsksFirstAndTheEmptyCartCloses() throws Exception {
        phone();
        // With an empty cart, the cart screen finishes itself straight away.
        assertTrue(start(Cart.class).isFinishing());
        fillCart();
        Cart cart = start(Cart.class);
        RecyclerView lines = cart.findViewById(R.id.rvCartOrderInContainer);

        // Removing a line first asks for confirmation; the negative button keeps both rows.
        click(line(lines, 0), R.id.lytRemoveFromCart);
        assertEquals("Remove product", text(dialog().getWindow().getDecorView(), R.id.tv_title));
        click(dialog().getWindow().getDecorView(), R.id.btn_negative);
        assertEquals(2, new DatabaseHelper(context()).getOrderItemsCount());

        click(line(lines, 0), R.id.lytRemoveFromCart);
        click(dialog().getWindow().getDecorView(), R.id.btn_positive);
        assertEquals("PF-100 x1 3500;", cart());
        assertEquals("1 item", text(root(cart), R.id.tvActionBarSubTitle));
        assertEquals("3 500 FCFA", text(root(cart), R.id.tvSubTotal));
        assertFalse(cart.isFinishing());

        // Removing the last line empties the cart, and the screen closes.
        click(line(lines, 0), R.id.lytRemoveFromCart);
        click(dialog().getWindow().getDecorView(), R.id.btn_positive);
        assertEquals("", cart());
        assertTrue(cart.isFinishing());
    }

    /**
     * Expects an empty cart on entry: one tap must leave exactly the given row, and a second tap
     * must leave the cart empty again.
     */
    private static void addAndTakeOut(View card, String row) {
        click(card, R.id.lytAdd);
        assertEquals(row, cart());
        click(card, R.id.lytAdd);
        assertEquals("", cart());
    }

    private static void fillCart() {
        DatabaseHelper db = new DatabaseHelper(context());
        db.insertData("PF-100", "Perfect body lotion 400 ml", "Bottle", "pf100.jpg", 3500, 1, 3500);
        db.insertData("NC-310", "Nucos toothbrush soft", "Piece", "nc310.jpg", 500, 1, 500);
    }

    /**
     * Runs any pending layout first; findViewByPosition returns null for a line that is not laid
     * out.
     */
    private static View line(RecyclerView list, int position) {
        layout();
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** Lets a pending layout pass run. */
    private static void layout() {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** The cart rows as "REF xQTY TOTAL;", newest first. */
    private static String cart() {
        // Rows come newest first, so fillCart's data reads "NC-310 x1 500;PF-100 x1 3500;".
        // Columns 1, 6 and 7 are the reference, quantity and line total.
        Cursor c = new DatabaseHelper(context()).getAllData();
        StringBuilder s = new StringBuilder();
        while (c.moveToNext()) s.append(c.getString(1)).append(" x").append(c.getInt(6)).append(' ').append(c.getInt(7)).append(';');
        return s.toString();
    }
}
