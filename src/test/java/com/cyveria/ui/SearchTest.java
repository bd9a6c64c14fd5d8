/*
 * Robolectric tests for product search against the stub server's catalog. Three or more typed
 * characters fill a suggestion list whose last row opens all results. Tapping a suggestion, that
 * footer or the keyboard's Done opens SearchResult with a comma-separated product_ids extra.
 * Chosen products go into the local history database, which is shown when the field is empty and
 * cleared after a confirmation. SearchResult is also tested alone with ids passed in, including
 * removing a favorite and the retry offered on a refused or empty answer. The row helpers idle the
 * main looper so the lists lay out their children before they are read.
 */
package com.cyveria.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyveria.R;
import com.cyveria.data.DatabaseHelper;
import com.cyveria.data.SharedPreferenceKeys;
import com.cyveria.stub.ShopServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static com.cyveria.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The search screen and the search results screen. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Test
    public void searchShowsResultsFromThreeCharactersAndOpensThem() throws Exception {
        phone();
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.btnSearch).performClick();
        Search search = start(Search.class, next(main));
        EditText field = search.findViewById(R.id.etSearch);
        RecyclerView results = search.findViewById(R.id.rvResult);
        assertEquals(View.VISIBLE, search.findViewById(R.id.rlSearchPhoto).getVisibility());

        // Done with an empty field only shows a toast.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Please enter something to search", ShadowToast.getTextOfLatestToast());
        // Two characters do not start a search, so no progress bar shows.
        field.setText("ha");
        assertEquals(View.GONE, search.findViewById(R.id.pbLoading).getVisibility());

        field.setText("hai");
        waitFor(() -> results.getVisibility() == View.VISIBLE);
        // Three product rows plus the footer, which sits at index 3.
        assertEquals(4, results.getAdapter().getItemCount());
        assertEquals("Hair shampoo argan 300 ml", text(row(results, 0), R.id.tvStringResult));
        assertEquals("See all results for hai", text(row(results, 3), R.id.tvStringFooter));

        click(row(results, 0), R.id.lytStringResult);
        // A suggestion opens the results of its own id and records it in history.
        assertEquals("16", opened(search));
        assertTrue(new DatabaseHelper(context()).checkIfHistoryExist("16"));
        click(row(results, 3), R.id.lytSearchFooter);
        // The footer opens all three ids found for the keyword.
        assertEquals("16,17,18", opened(search));
        // Done with the same keyword opens the same ids; the start is not immediate, hence the
        // wait.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
        assertEquals("16,17,18", opened(search));

        // Done right after typing opens the results of this keyword, not of the last one answered
        field.setText("soap");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
        // The ids 4 and 13 belong to the new keyword.
        assertEquals("4,13", opened(search));
    }

    @Test
    public void historyOpensItsProductAndIsClearedAfterConfirmation() throws Exception {
        phone();
        new DatabaseHelper(context()).insertHistory("18", "Hair pomade coconut 150 g");
        Search search = start(Search.class);
        ListView history = search.findViewById(R.id.lvHistory);
        EditText field = search.findViewById(R.id.etSearch);
        field.setText("soap");
        // Typing hides history and shows results; emptying the field brings history back at once.
        waitFor(() -> history.getVisibility() == View.GONE && search.findViewById(R.id.rvResult).getVisibility() == View.VISIBLE);
        field.setText("");
        assertEquals(View.VISIBLE, history.getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.rvResult).getVisibility());

        // Row 0 of history is the header holding the clear control, so tapping it opens nothing;
        // the stored entry is row 1.
        tap(history, row(history, 0));
        assertNull(next(search));
        View row = row(history, 1);
        assertEquals("Hair pomade coconut 150 g", text(row, R.id.tvReferenceHistory));
        tap(history, row);
        assertEquals("18", opened(search));

        click(row(history, 0), R.id.tvClearHistory);
        assertEquals("Clear history", text(dialog().getWindow().getDecorView(), R.id.tv_title));
        click(dialog().getWindow().getDecorView(), R.id.btn_positive);
        // Confirming empties the history table, hides the list and shows the placeholder photo
        // again.
        assertEquals(0, new DatabaseHelper(context()).getAllHistory().getCount());
        assertEquals(View.GONE, history.getVisibility());
        assertEquals(View.VISIBLE, search.findViewById(R.id.rlSearchPhoto).getVisibility());
    }

    @Test
    public void searchResultShowsTheProductsOfTheIds() throws Exception {
        phone();
        Activity screen = start(SearchResult.class, new Intent(context(), SearchResult.class).putExtra("product_ids", "16,17,18"));
        RecyclerView list = screen.findViewById(R.id.rvProducts);
        waitFor(() -> list.getAdapter().getItemCount() > 0);

        // Row 0 is a header with the count; products follow from row 1 in the order of the ids.
        assertEquals("3", text(row(list, 0), R.id.tvProductsCount));
        assertEquals("results found", text(row(list, 0), R.id.tvCountTitle));
        assertEquals("Hair shampoo argan 300 ml", text(row(list, 1), R.id.tvProductName));
        // The price is shown with a space as thousands separator.
        assertEquals("3 000", text(row(list, 1), R.id.tvUnitPrice));
        assertEquals("Hair conditioner shea 300 ml", text(row(list, 2), R.id.tvProductName));
        assertEquals("Hair pomade coconut 150 g", text(row(list, 3), R.id.tvProductName));
    }

    @Test
    public void searchResultOffersRetryWhenTheServerFailsAndKeepsAnUnmarkedFavorite() throws Exception {
        ShopServer.Account awa = phone().register("Awa", "Libreville", "24107000001", "1234");
        awa.favorites.add(16);
        loggedIn(awa);
        Intent ids = new Intent(context(), SearchResult.class).putExtra("product_ids", "16,17,18");
        Activity screen = start(SearchResult.class, ids);
        RecyclerView list = screen.findViewById(R.id.rvProducts);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        // Tapping the heart on the favorite removes it on the server and sets the stored favorites
        // count to "0"; the product stays listed at row 1.
        click(card(list, "Hair shampoo argan 300 ml"), R.id.lytFavorite);
        waitFor(() -> "0".equals(pref(SharedPreferenceKeys.getFavoritesItemsCountKey())));
        assertTrue(awa.favorites.isEmpty());
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("Hair shampoo argan 300 ml", text(row(list, 1), R.id.tvProductName));

        // A 403 and an empty 200 answer each lead to the retry offer on a freshly started screen.
        serverAnswers(403, "refused");
        offersRetry(root(start(SearchResult.class, ids)));
        serverAnswers(200, "");
        offersRetry(root(start(SearchResult.class, ids)));
    }

    /**
     * Asserts that the next screen is SearchResult and returns the ids it was given.
     */
    private static String opened(Activity search) {
        Intent intent = next(search);
        assertEquals(SearchResult.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("product_ids");
    }

    /** The row at this position, scrolled into view. */
    private static View row(RecyclerView list, int position) {
        // A RecyclerView only has views for positions laid out on screen, so it is scrolled there
        // and the looper idled briefly before the lookup.
        list.scrollToPosition(position);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** A finger's tap on the left edge of this row of the list. */
    private static void tap(ListView list, View row) {
        long t = SystemClock.uptimeMillis();
        // A down and up at x 1, one pixel below the row's top and 50 ms apart, form a click that
        // ListView turns into an item click; idling 500 ms lets it run.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, row.getTop() + 1, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, row.getTop() + 1, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * getChildAt indexes the children on screen, so position matches the adapter position only
     * while the list is unscrolled.
     */
    private static View row(ListView list, int position) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
        return list.getChildAt(position);
    }
}
