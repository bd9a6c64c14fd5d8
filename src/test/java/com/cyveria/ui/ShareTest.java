/*
 * Robolectric tests for sharing a product from its card. With storage granted and WhatsApp
 * installed, each listing screen sends an ACTION_SEND to the WhatsApp package with the name, the
 * price and a picture stream. share waits for the list, taps the card's share button and checks
 * that intent, including that the picture URI opens through the content resolver. The second test
 * covers the dialog that sends a missing WhatsApp to its store page, the storage permission
 * request, the denial toast and the dialog shown on the next try.
 */
package com.cyveria.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cyveria.R;
import com.cyveria.stub.Phone;
import com.cyveria.stub.ShopServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;

import static com.cyveria.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Sharing a product on WhatsApp from a product card. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    @Test
    public void homeCardSharesTheProductOnWhatsApp() throws Exception {
        phone();
        // Storage is granted before the tap, so the share goes straight to WhatsApp.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        Phone.installWhatsApp();
        MainActivity main = start(MainActivity.class);
        Intent send = share(main, main.findViewById(R.id.rvProducts), "Confortex bed sheet double");
        assertEquals("image/*", send.getType());
        // The text is the name, a line break, then the price with its currency.
        assertEquals("Confortex bed sheet double\n12 500 FCFA", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void withoutWhatsAppOffersTheInstallAndWithoutStorageAsksForIt() throws Exception {
        phone();
        MainActivity main = start(MainActivity.class);
        RecyclerView feed = main.findViewById(R.id.rvProducts);
        waitFor(() -> feed.getAdapter().getItemCount() > 0);
        View card = card(feed, "Hair pomade coconut 150 g");

        // Without WhatsApp the share shows an install dialog before any permission request.
        click(card, R.id.lytShare);
        assertEquals("WhatsApp is not installed on this phone", text(dialog().getWindow().getDecorView(), R.id.tv_title));
        click(dialog().getWindow().getDecorView(), R.id.btn_positive);
        assertEquals("market://details?id=com.whatsapp", next(main).getDataString());

        Phone.installWhatsApp();
        click(card, R.id.lytShare);
        // With WhatsApp but no storage grant, the share asks for the permission.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, next(main).getAction());
        assertArrayEquals(new String[]{STORAGE}, shadowOf(main).getLastRequestedPermission().requestedPermissions);
        // The denial is delivered by calling the result method directly with request code 0.
        main.onRequestPermissionsResult(0, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Storage access denied: products cannot be shared.", ShadowToast.getTextOfLatestToast());
        // After a denial, the next tap shows an explanation dialog instead of asking again.
        click(card, R.id.lytShare);
        assertEquals("Permission needed", text(dialog().getWindow().getDecorView(), R.id.tv_title));
    }

    @Test
    public void brandCategorySearchAndFavoritesCardsShareOnWhatsApp() throws Exception {
        ShopServer.Account awa = phone().register("Awa", "Libreville", "24107000001", "1234");
        awa.favorites.add(9);
        loggedIn(awa);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        Phone.installWhatsApp();
        MainActivity main = start(MainActivity.class);
        // Switching to tab 1 shows the list used next.
        main.goToTab(1);
        share(main, main.findViewById(R.id.rvPerfectProducts), "Perfect shower gel 250 ml");
        Activity category = start(ProductsByCategory.class, new Intent(context(), ProductsByCategory.class)
                .putExtra("category_id", "2").putExtra("category_name", "Abc"));
        share(category, category.findViewById(R.id.rvProducts), "Abc baby soap 3 x 90 g");
        Activity search = start(SearchResult.class, new Intent(context(), SearchResult.class).putExtra("product_ids", "7,8"));
        share(search, search.findViewById(R.id.rvProducts), "Nucos toothbrush soft");
        // FavoritesList lists the signed-in account's favorite, product 9.
        Activity favorites = start(FavoritesList.class);
        share(favorites, favorites.findViewById(R.id.rvProducts), "Nucos mouthwash 500 ml");
    }

    /**
     * Asserts the send intent's action, target package, text start and readable picture, then
     * returns it for further checks.
     */
    private static Intent share(Activity screen, RecyclerView list, String name) throws InterruptedException, IOException {
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        click(card(list, name), R.id.lytShare);
        Intent send = next(screen);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.whatsapp", send.getPackage());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(name + "\n"));
        Uri picture = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotNull(picture);
        // Opening the stream shows the URI points at readable content, not only that an extra was
        // attached.
        try (InputStream in = context().getContentResolver().openInputStream(picture)) {
            assertNotNull(in);
        }
        return send;
    }
}
