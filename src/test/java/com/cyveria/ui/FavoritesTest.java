/*
 * Robolectric tests for marking and unmarking favorites, on a category screen's product cards, on
 * the home feed and brand tabs, and in the favorites list. Each test sets up a stub phone and
 * server, signs an account in where needed, then taps heart icons and checks three things
 * together: the account's favorites on the stub server, the stored favorites count preference, and
 * what the screen shows. The favorites list tests also cover refreshes from the server, two
 * unmarks in quick succession, and the retry view shown when the server answers with an error.
 */
package com.cyveria.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyveria.R;
import com.cyveria.data.SharedPreferenceKeys;
import com.cyveria.stub.ShopServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static com.cyveria.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Marking favorites from product cards, and the favorites list. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    /**
     * Preference key for the favorites count, which is stored and compared as a string such as
     * "1".
     */
    private static final String COUNT = SharedPreferenceKeys.getFavoritesItemsCountKey();

    @Test
    public void categoryCardMarksAndUnmarksAFavoriteOnceLoggedIn() throws Exception {
        ShopServer server = phone();
        Activity screen = start(ProductsByCategory.class, new Intent(context(), ProductsByCategory.class)
                .putExtra("category_id", "1").putExtra("category_name", "Perfect"));
        RecyclerView list = screen.findViewById(R.id.rvProducts);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        View card = card(list, "Perfect hand cream 75 ml");

        click(card, R.id.lytFavorite);
        // Signed out, the heart does not mark anything; the tap only starts the Login screen.
        assertEquals(Login.class.getName(), next(screen).getComponent().getClassName());

        ShopServer.Account awa = server.register("Awa", "Libreville", "24107000001", "1234");
        loggedIn(awa);
        click(card, R.id.lytFavorite);
        waitFor(() -> "1".equals(pref(COUNT)));
        assertEquals("[3]", awa.favorites.toString());
        assertEquals(R.mipmap.ic_favorit_fill, heart(card));
        // Marking from the Perfect category sets the Perfect tab's update flag to "1", while the
        // feeds tab flag stays empty.
        assertEquals("1", pref(SharedPreferenceKeys.getUpdateFavoritesRequiredInPerfectTabKey()));
        assertEquals("", pref(SharedPreferenceKeys.getUpdateFavoritesRequiredInFeedsTabKey()));

        // A second tap on the same card toggles it back, so the server list empties, the count
        // drops to "0" and the outline heart returns.
        click(card, R.id.lytFavorite);
        waitFor(() -> "0".equals(pref(COUNT)));
        assertEquals("[]", awa.favorites.toString());
        assertEquals(R.mipmap.ic_favorit, heart(card));
    }

    @Test
    public void homeAndBrandCardsStoreTheFavoritesCount() throws Exception {
        ShopServer.Account awa = phone().register("Awa", "Libreville", "24107000001", "1234");
        loggedIn(awa);
        MainActivity main = start(MainActivity.class);
        RecyclerView feed = main.findViewById(R.id.rvProducts);
        waitFor(() -> feed.getAdapter().getItemCount() > 0);
        click(card(feed, "Dish soap lemon 1 l"), R.id.lytFavorite);
        waitFor(() -> "1".equals(pref(COUNT)));

        main.goToTab(1);
        RecyclerView perfect = main.findViewById(R.id.rvPerfectProducts);
        waitFor(() -> perfect.getAdapter().getItemCount() > 0);
        click(card(perfect, "Perfect body lotion 400 ml"), R.id.lytFavorite);
        waitFor(() -> "2".equals(pref(COUNT)));
        // The expected order is the order in which the account's favorites collection holds the
        // two ids, not the order of the taps.
        assertEquals("[13, 1]", awa.favorites.toString());
    }

    @Test
    public void unmarkingInTheFavoritesListRemovesTheRowUntilItIsEmpty() throws Exception {
        ShopServer.Account awa = phone().register("Awa", "Libreville", "24107000001", "1234");
        awa.favorites.addAll(Arrays.asList(10, 12));
        loggedIn(awa);
        FavoritesList screen = start(FavoritesList.class);
        RecyclerView list = screen.findViewById(R.id.rvProducts);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        assertEquals("2 favorite products", header(list));

        click(card(list, "Confortex pillow 50 x 70"), R.id.lytFavorite);
        // The list holds two rows besides its products, a header at position 0 and one trailing
        // row, so one remaining favorite means 1 + 2 = 3 items.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("1 favorite product", header(list));
        assertEquals("[10]", awa.favorites.toString());
        assertEquals("1", pref(COUNT));
        // The removed pillow belongs to the Confortex tab, so that tab's update flag is set to
        // "1".
        assertEquals("1", pref(SharedPreferenceKeys.getUpdateFavoritesRequiredInConfortexTabKey()));

        click(card(list, "Confortex bath towel 70 x 140"), R.id.lytFavorite);
        // When the last favorite goes, the list is hidden and the no-data view takes its place.
        waitFor(() -> list.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tvNoDataFound).getVisibility());
        assertEquals("0", pref(COUNT));
    }

    @Test
    public void favoritesListFollowsTheServerAndTwoQuickUnmarksRemoveTheirOwnRows() throws Exception {
        ShopServer.Account awa = phone().register("Awa", "Libreville", "24107000001", "1234");
        awa.favorites.addAll(Arrays.asList(1, 10, 12, 5));
        loggedIn(awa);
        FavoritesList screen = start(FavoritesList.class);
        RecyclerView list = screen.findViewById(R.id.rvProducts);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        assertEquals("4 favorite products", header(list));

        // The account changes on the server only; getData() must re-fetch before the list shows 3
        // products, that is 3 + 2 = 5 items.
        awa.favorites.remove(5); // unmarked elsewhere, then the list is refreshed
        screen.getData();
        waitFor(() -> list.getAdapter().getItemCount() == 5);
        assertEquals("3 favorite products", header(list));

        // the second answer arrives after the first one has removed its row
        View first = card(list, "Perfect body lotion 400 ml"), last = card(list, "Confortex pillow 50 x 70");
        // The test waits until the server has dropped id 1, then waits 200 ms more so the first
        // answer has removed its row before the second tap. This checks that the second answer
        // removes the pillow row and not whatever row has moved into its old position.
        first.findViewById(R.id.lytFavorite).performClick();
        while (awa.favorites.contains(1)) Thread.sleep(20);
        Thread.sleep(200);
        last.findViewById(R.id.lytFavorite).performClick();
        waitFor(() -> "1".equals(pref(COUNT)) && list.getAdapter().getItemCount() == 3);
        assertEquals("1 favorite product", header(list));
        // Of lotion, pillow and towel, only the towel should remain, at row 1 below the header,
        // with row 2 being the trailing non-product row.
        assertEquals("Confortex bath towel 70 x 140", text(row(list, 1), R.id.tvProductName));
        assertNull(row(list, 2).findViewById(R.id.tvProductName));
    }

    @Test
    public void favoritesListOffersRetryWhenTheServerFails() throws Exception {
        loggedIn(phone().register("Awa", "Libreville", "24107000001", "1234"));
        // The list is opened twice: once with a 403 refusal and once with a 200 reply whose body
        // is "error". Both must lead to the retry view.
        serverAnswers(403, "refused");
        offersRetry(root(start(FavoritesList.class)));
        serverAnswers(200, "error");
        offersRetry(root(start(FavoritesList.class)));
    }

    private static String header(RecyclerView list) {
        // The header is the view at adapter position 0, which must already be laid out. Its count
        // and title are joined with a space, for example "2 favorite products".
        View v = list.getLayoutManager().findViewByPosition(0);
        return text(v, R.id.tvProductsCount) + " " + text(v, R.id.tvCountTitle);
    }

    private static int heart(View card) {
        // Robolectric records the resource id each drawable was created from, so the heart's state
        // is compared against the filled and outline mipmap ids.
        return shadowOf(((ImageView) card.findViewById(R.id.ivFavorite)).getDrawable()).getCreatedFromResId();
    }
}
