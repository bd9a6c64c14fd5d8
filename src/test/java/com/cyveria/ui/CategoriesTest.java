/*
 * Checks the categories list and the products of one category against the stub server. The list
 * shows categories in server order, and a tap opens ProductsByCategory with the category's name
 * and id. The category screen shows a count row above its products, with singular and no-data
 * wording. Both screens show the retry layout when offline and when the server fails, and
 * tap-to-retry reloads them once the phone is back online.
 */
package com.cyveria.ui;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cyveria.R;
import com.cyveria.adapters.ProductsByCategoryAdapter;
import com.cyveria.classes.Category;
import com.cyveria.classes.Product;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.cyveria.Screens.*;
import static org.junit.Assert.*;

/** The list of all categories and the products of one category. */
@RunWith(RobolectricTestRunner.class)
public class CategoriesTest {

    @Test
    public void allCategoriesListsEachCategoryAndATapOpensIt() throws Exception {
        phone();
        AllCategories screen = start(AllCategories.class);
        RecyclerView list = screen.findViewById(R.id.rvCategories);
        // Waits for laid-out children rather than adapter items, so rows are on screen before they
        // are read.
        waitFor(() -> list.getChildCount() > 0);

        assertEquals(Arrays.asList("Perfect", "Abc", "Nucos", "Confortex", "Home care", "Hair"), names(list, R.id.tvCategoryName));
        // Row 4 is Home care, the fifth name, so the intent carries its name and id "5".
        click(row(list, 4), R.id.lytCategoryItem);
        Intent open = next(screen);
        assertEquals(ProductsByCategory.class.getName(), open.getComponent().getClassName());
        assertEquals("Home care", open.getStringExtra("category_name"));
        assertEquals("5", open.getStringExtra("category_id"));
    }

    @Test
    public void productsOfACategoryUnderTheirCount() throws Exception {
        phone();
        ProductsByCategory screen = start(ProductsByCategory.class, category("Home care", "5"));
        RecyclerView list = screen.findViewById(R.id.rvProducts);
        waitFor(() -> list.getChildCount() > 0);

        assertEquals("Home care", text(screen.getWindow().getDecorView(), R.id.tvActionBarTitle));
        // Row 0 is the count row and holds no product name, which is why names() skips it below.
        View count = row(list, 0);
        assertEquals("3", text(count, R.id.tvProductsCount));
        assertEquals("products found in this category", text(count, R.id.tvCountTitle));
        assertEquals(Arrays.asList("Dish soap lemon 1 l", "Floor cleaner pine 2 l", "Laundry powder 1 kg"), names(list, R.id.tvProductName));
    }

    @Test
    public void countSaysProductForOneAndNoDataFoundForNone() throws Exception {
        phone();
        // Id "99" has no products, so the screen shows the no-data text instead of a list.
        ProductsByCategory screen = start(ProductsByCategory.class, category("None", "99"));
        View root = screen.getWindow().getDecorView();
        waitFor(() -> root.findViewById(R.id.tvNoDataFound).getVisibility() == View.VISIBLE);
        assertEquals("No data found", text(root, R.id.tvNoDataFound));

        RecyclerView list = screen.findViewById(R.id.rvProducts);
        // A bare Product with an empty Category is enough for the adapter to bind. With one
        // product, the count row shows "1" and the singular wording.
        Product one = new Product();
        one.setCategory(new Category());
        list.setAdapter(new ProductsByCategoryAdapter(screen, Collections.singletonList(one)));
        View count = row(list, 0);
        assertEquals("1", text(count, R.id.tvProductsCount));
        assertEquals("product found in this category", text(count, R.id.tvCountTitle));
    }

    @Test
    public void listsOfferRetryWhenOffline() throws Exception {
        phone();
        // Clears the active network, so both screens show the retry layout once they start.
        online(false);
        AllCategories categories = start(AllCategories.class);
        ProductsByCategory products = start(ProductsByCategory.class, category("Hair", "13"));
        View[] screens = {categories.getWindow().getDecorView(), products.getWindow().getDecorView()};
        for (View screen : screens)
            assertEquals(View.VISIBLE, screen.findViewById(R.id.lytNoInternetConnection).getVisibility());

        online(true);
        for (View screen : screens) {
            // After coming back online, tapping retry must load the list and hide the retry
            // layout.
            click(screen, R.id.tvTapToRetry);
            // screens[0] is the categories screen; the other is the product list.
            RecyclerView list = screen.findViewById(screen == screens[0] ? R.id.rvCategories : R.id.rvProducts);
            waitFor(() -> list.getChildCount() > 0);
            assertTrue(list.getChildCount() > 0);
            assertEquals(View.GONE, screen.findViewById(R.id.lytNoInternetConnection).getVisibility());
        }
    }

    @Test
    public void categoryOffersRetryWhenTheServerFails() throws Exception {
        phone();
        serverAnswers(403, "refused"); // refused: the request is not retried for ever
        offersRetry(root(start(ProductsByCategory.class, category("Hair", "13"))));
        // A 200 reply whose body is "error" also counts as failed.
        serverAnswers(200, "error");
        offersRetry(root(start(ProductsByCategory.class, category("Hair", "13"))));
    }

    /**
     * Builds an intent with the two extras the category screen reads.
     */
    private static Intent category(String name, String id) {
        return new Intent(context(), ProductsByCategory.class).putExtra("category_name", name).putExtra("category_id", id);
    }

    /** The text of the given view in each row of a list that has it. */
    private static List<String> names(RecyclerView list, int id) {
        // Uses row(), so rows below the window are read from a freshly bound holder.
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            if (row.findViewById(id) != null) names.add(text(row, id));
        }
        return names;
    }
}
