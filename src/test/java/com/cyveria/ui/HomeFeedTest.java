/*
 * Robolectric tests for the home feed on tab 0 of MainActivity and for the five brand tabs that
 * follow it in the ViewPager. The tests check how rows are grouped under category titles, the
 * slider image of each list, where the feed's menu rows and brand tiles lead, offline retry, pull
 * to refresh, the back-to-top button, the retry view on server errors, and that two overlapping
 * loads do not duplicate rows. Shared helpers read a list's category grouping into a compact
 * string, find a tab's fragment view, and simulate a user pull on a SwipeRefreshLayout.
 */
package com.cyveria.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.cyveria.R;
import com.cyveria.stub.ShopServer;
import com.daimajia.slider.library.SliderLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static com.cyveria.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The home feed (MainActivity tab 0) and the five brand tabs. */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {

    @Test
    public void feedShowsProductsUnderTheirCategoriesAndItsMenusLeadOn() throws Exception {
        ShopServer server = phone();
        MainActivity main = start(MainActivity.class);
        RecyclerView feed = main.findViewById(R.id.rvProducts);
        waitFor(() -> feed.getChildCount() > 0);

        // Six categories with three products each give 6 × 4 = 24 rows. These come after three
        // leading rows (slider, menu, brands) and before one trailing row, which matches the 28
        // items checked in the offline test.
        assertEquals("Perfect=3 Abc=3 Nucos=3 Confortex=3 Home care=3 Hair=3", groups(feed));
        assertTrue(slide(feed).contains("/feeds_slide/"));
        // Hair is the sixth category, so its title sits at row 3 + 5 × 4 = 23 and its first
        // product at row 24.
        assertEquals("Hair shampoo argan 300 ml", text(row(feed, 24), R.id.tvProductName));

        click(row(feed, 23), R.id.tvSeeAll);
        Intent seeAll = next(main);
        assertEquals(ProductsByCategory.class.getName(), seeAll.getComponent().getClassName());
        assertEquals("Hair", seeAll.getStringExtra("category_name"));
        assertEquals("13", seeAll.getStringExtra("category_id"));

        View menu = row(feed, 1);
        click(menu, R.id.lytAllCategories);
        assertOpens(main, AllCategories.class);
        click(menu, R.id.lytIdentifyAddress);
        assertOpens(main, Login.class);
        // Once an account is signed in, the same identify-address entry leads to
        // EditShippingAddress instead of Login.
        loggedIn(server.register("Ada", "Rue 1", "24101020304", "1234"));
        click(menu, R.id.lytIdentifyAddress);
        assertOpens(main, EditShippingAddress.class);
        click(menu, R.id.lytHelp);
        assertOpens(main, Help.class);
        click(menu, R.id.lytAbout);
        assertOpens(main, About.class);

        View brands = row(feed, 2);
        ViewPager pager = main.findViewById(R.id.viewPager);
        // Tiles are listed in pager order: tile i must switch the ViewPager to page i + 1, since
        // page 0 is the feed itself.
        int[] tiles = {R.id.lytPerfectBrand, R.id.lytAbcBrand, R.id.lytHairBrand, R.id.lytNucosBrand, R.id.lytConfortexBrand};
        for (int i = 0; i < tiles.length; i++) {
            click(brands, tiles[i]);
            assertEquals(i + 1, pager.getCurrentItem());
        }
    }

    @Test
    public void feedRetriesWhenOfflineRefreshesOnPullAndGoesBackToTop() throws Exception {
        phone();
        online(false);
        MainActivity main = start(MainActivity.class);
        // With no connection at start, the feed tab shows its no-connection view until a retry
        // succeeds.
        View tab = tab(main, 0);
        RecyclerView feed = tab.findViewById(R.id.rvProducts);
        View noConnection = tab.findViewById(R.id.lytNoInternetConnection);
        assertEquals(View.VISIBLE, noConnection.getVisibility());

        online(true);
        click(tab, R.id.tvTapToRetry);
        waitFor(() -> feed.getChildCount() > 0);
        assertEquals(View.GONE, noConnection.getVisibility());
        assertEquals(28, feed.getAdapter().getItemCount());

        SwipeRefreshLayout swipe = tab.findViewById(R.id.productsSwipeRefreshLayout);
        pull(swipe);
        waitFor(() -> !swipe.isRefreshing());
        assertFalse(swipe.isRefreshing());
        assertEquals("Perfect=3 Abc=3 Nucos=3 Confortex=3 Home care=3 Hair=3", groups(feed));

        View toTop = tab.findViewById(R.id.btnBackToTop);
        // Scrolling down to row 20 reveals the back-to-top button; tapping it must bring row 0
        // back into view and hide the button again.
        feed.scrollToPosition(20);
        waitFor(() -> toTop.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, toTop.getVisibility());
        toTop.performClick();
        waitFor(() -> feed.findViewHolderForAdapterPosition(0) != null);
        assertNotNull(feed.findViewHolderForAdapterPosition(0));
        assertEquals(View.GONE, toTop.getVisibility());

        online(false);
        pull(swipe);
        // An offline pull ends the spinner at once and swaps the list for the no-connection view.
        assertFalse(swipe.isRefreshing());
        assertEquals(View.VISIBLE, noConnection.getVisibility());
        assertEquals(View.GONE, feed.getVisibility());
    }

    @Test
    public void brandTabsShowTheirProductsUnderTheirSlider() throws Exception {
        phone();
        MainActivity main = start(MainActivity.class);
        ViewGroup tabs = main.findViewById(R.id.lytTabs);
        int[] lists = {R.id.rvPerfectProducts, R.id.rvAbcProducts, R.id.rvHairBeauty, R.id.rvNucosProducts, R.id.rvConfortexProducts};
        String[] brands = {"Perfect", "Abc", "Hair", "Nucos", "Confortex"};
        for (int i = 0; i < lists.length; i++) {
            // Tab strip child 0 is the feed, so brand i is child i + 1. The lists and brands
            // arrays follow the same order as the tiles in the first test.
            tabs.getChildAt(i + 1).performClick();
            RecyclerView list = main.findViewById(lists[i]);
            waitFor(() -> list.getChildCount() > 0);
            assertEquals(brands[i] + "=3", groups(list));
            // The slider URL path must contain the brand's lowercase name, for example
            // "/abc_slide/".
            assertTrue(slide(list).contains("/" + brands[i].toLowerCase() + "_slide/"));
        }
    }

    @Test
    public void feedAndBrandTabsOfferRetryWhenTheServerFails() throws Exception {
        phone();
        for (int status : new int[]{403, 200}) {
            serverAnswers(status, status == 200 ? "" : "refused"); // 403 is refused, not retried for ever; 200 "" is an empty reply
            MainActivity main = start(MainActivity.class);
            ViewGroup tabs = main.findViewById(R.id.lytTabs);
            // All six tabs, the feed included, must show the retry view for both failing answers.
            for (int i = 0; i < 6; i++) {
                tabs.getChildAt(i).performClick();
                offersRetry(tab(main, i));
            }
        }
    }

    @Test
    public void twoLoadsAtOnceShowEachProductOnce() throws Exception {
        phone();
        MainActivity main = start(MainActivity.class);
        ViewGroup tabs = main.findViewById(R.id.lytTabs);
        int[] lists = {R.id.rvProducts, R.id.rvPerfectProducts, R.id.rvAbcProducts, R.id.rvHairBeauty, R.id.rvNucosProducts, R.id.rvConfortexProducts};
        int[] swipes = {R.id.productsSwipeRefreshLayout, R.id.perfectProductsSwipeRefreshLayout, R.id.abcProductsSwipeRefreshLayout,
                R.id.hairBeautySwipeRefreshLayout, R.id.srlNucosProducts, R.id.srlConfortexProducts};
        String[] shown = {"Perfect=3 Abc=3 Nucos=3 Confortex=3 Home care=3 Hair=3", "Perfect=3", "Abc=3", "Hair=3", "Nucos=3", "Confortex=3"};
        for (int i = 0; i < lists.length; i++) {
            tabs.getChildAt(i).performClick();
            RecyclerView list = main.findViewById(lists[i]);
            waitFor(() -> list.getChildCount() > 0);
            SwipeRefreshLayout swipe = main.findViewById(swipes[i]);
            // Two pulls back to back start two loads on the same list. If rows were duplicated, a
            // count would read "=6" instead of "=3".
            pull(swipe);
            pull(swipe);
            waitFor(() -> !swipe.isRefreshing());
            Thread.sleep(300); // the second answer too
            // Runs main-looper tasks queued within the next 100 ms, so that answers posted to the
            // UI thread are applied before the grouping is read.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            assertEquals(shown[i], groups(list));
        }
    }

    /** Each category title of a list with the number of product rows under it. */
    private static String groups(RecyclerView list) {
        // Worked example: "Perfect", three product rows, then "Abc". The first title adds no
        // prefix because the count is 0, the three products raise the count to 3, and the next
        // title appends "=3 Abc". After the loop, the last group's count is appended, giving
        // "Perfect=3 Abc=3". Rows with neither a title nor a product name are skipped.
        StringBuilder s = new StringBuilder();
        int products = 0;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            if (row.findViewById(R.id.tvCategoryTitle) != null) {
                s.append(products > 0 ? "=" + products + " " : "").append(text(row, R.id.tvCategoryTitle));
                products = 0;
            } else if (row.findViewById(R.id.tvProductName) != null) {
                products++;
            }
        }
        return s.append("=").append(products).toString();
    }

    private static View tab(MainActivity main, int position) {
        // Finds the fragment by the "android:switcher:<pager id>:<position>" tag under which
        // FragmentPagerAdapter registers its pages, then returns that page's view.
        return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + position).getView();
    }

    private static String slide(RecyclerView list) {
        // Row 0 of each list holds the SliderLayout; the URL of its currently shown slide tells
        // which brand's images were loaded.
        return ((SliderLayout) row(list, 0).findViewById(R.id.slider)).getCurrentSlider().getUrl();
    }

    private static void assertOpens(Activity from, Class<?> screen) {
        assertEquals(screen.getName(), next(from).getComponent().getClassName());
    }

    /** What a pull on the list does: the spinner shows and the listener runs. */
    private static void pull(SwipeRefreshLayout swipe) throws Exception {
        // Calling setRefreshing(true) from code does not call the refresh listener, so the private
        // mListener field is read by reflection and invoked directly. This fails if the library
        // renames that field or if no listener has been set.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }
}
