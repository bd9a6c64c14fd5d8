/*
 * Robolectric tests for the menu opened from the home screen's menu button and for the screens it
 * leads to. With an account signed in, the menu shows the profile, favorites and cart counts and
 * opens each entry. Signed out, every personal entry leads to Login. Other tests check the bonus
 * card's QR code by decoding it with ZXing, check that logout clears the cart, history and profile
 * preferences but keeps the device id, and check that About and Help show their text. The contact
 * entries must open the support chat in WhatsApp only when it is installed and a connection
 * exists.
 */
package com.cyveria.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.cyveria.R;
import com.cyveria.data.DatabaseHelper;
import com.cyveria.data.SharedPreference;
import com.cyveria.data.SharedPreferenceKeys;
import com.cyveria.stub.Phone;
import com.cyveria.stub.ShopServer;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static com.cyveria.Screens.*;
import static org.junit.Assert.*;

/** The menu and the screens it leads to. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /**
     * The exact chat link that both the menu's contact entry and the failed sign-up's report link
     * must open.
     */
    private static final String SUPPORT_CHAT = "https://wa.me/24101234567";

    /**
     * Registers the account on a fresh stub phone. It does not sign in, which is why contactUs
     * calls it just for the setup.
     */
    private ShopServer.Account ann() throws Exception {
        return phone().register("Ann", "Quartier Louis", "24161234567", "1234");
    }

    /** The home screen's menu button. */
    private static Menu menu() {
        // Each call builds a new Menu from the intent fired by the home screen's button, so it
        // re-reads the current cart and preference state.
        MainActivity home = start(MainActivity.class);
        click(home.getWindow().getDecorView(), R.id.btnMenu);
        return start(Menu.class, next(home));
    }

    /** Taps the entry and returns the intent it started. */
    private static Intent tap(Activity screen, int id) {
        // Returns null when the tap starts nothing, which several tests assert directly.
        click(screen.getWindow().getDecorView(), id);
        return next(screen);
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void loggedInMenuShowsTheProfileAndOpensEachEntry() throws Exception {
        loggedIn(ann());
        Menu menu = menu();
        View root = menu.getWindow().getDecorView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.lytMyProfile).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.lytLoginRegister).getVisibility());
        assertTrue(root.findViewById(R.id.lytMyQrCode).isShown());
        assertEquals("Ann", text(root, R.id.tvDisplayName));
        assertEquals("+241 61234567", text(root, R.id.tvMobileNumber));
        assertEquals("0", text(root, R.id.tvFavoritesCount));
        assertEquals("0", text(root, R.id.tvShoppingCart));

        // With an empty cart, the summary shows a dialog instead of opening Cart; with no
        // favorites, ordering them shows a toast and starts nothing.
        click(root, R.id.lytSummaryCart);
        View info = dialog().getWindow().getDecorView();
        assertEquals("Your order is empty", text(info, R.id.tv_message));
        click(info, R.id.btn_Ok);
        assertFalse(dialog().isShowing());
        click(root, R.id.tvOrderMyFavoritesNow);
        assertEquals("You have no favorite products", ShadowToast.getTextOfLatestToast());
        assertNull(next(menu));

        // This is one cart row with quantity 2 and total 7000, yet the cart count reads "1". The
        // count shown is the number of rows, not the quantity.
        new DatabaseHelper(context()).insertData("PF-100", "Perfect body lotion 400 ml", "Bottle", "pf100.jpg", 3500, 2, 7000);
        SharedPreference.setData(context(), SharedPreferenceKeys.getFavoritesItemsCountKey(), "2");
        menu = menu();
        root = menu.getWindow().getDecorView();
        assertEquals("2", text(root, R.id.tvFavoritesCount));
        assertEquals("1", text(root, R.id.tvShoppingCart));
        assertOpens(Cart.class, tap(menu, R.id.lytSummaryCart));
        assertOpens(OrderFavoriteProducts.class, tap(menu, R.id.tvOrderMyFavoritesNow));
        assertOpens(MyBonusCard.class, tap(menu, R.id.lytMyQrCode));
        assertOpens(MyProfile.class, tap(menu, R.id.lytMyProfile));
        assertOpens(FavoritesList.class, tap(menu, R.id.lytSummaryFavorites));
        assertOpens(FavoritesList.class, tap(menu, R.id.lytFavorites));
        assertOpens(EditShippingAddress.class, tap(menu, R.id.lytShippingAddress));
        assertOpens(About.class, tap(menu, R.id.lytAboutCyveRia));
        assertOpens(Help.class, tap(menu, R.id.lytMenuHelp));
        Intent invite = tap(menu, R.id.lytInviteFriends);
        assertEquals(Intent.ACTION_SEND, invite.getAction());
        assertEquals("Let's shop on the Cyveria app!\nhttps://play.google.com/store/apps/details?id=com.cyveria",
                invite.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void loggedOutMenuLeadsToLogin() throws Exception {
        phone();
        Menu menu = menu();
        View root = menu.getWindow().getDecorView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.lytLoginRegister).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.lytMyProfile).getVisibility());
        assertFalse(root.findViewById(R.id.lytMyQrCode).isShown());
        // Signed out, each of these six entries opens Login instead of its own screen.
        for (int id : new int[]{R.id.lytLoginRegister, R.id.lytSummaryFavorites, R.id.lytSummaryCart,
                R.id.tvOrderMyFavoritesNow, R.id.lytFavorites, R.id.lytShippingAddress})
            assertOpens(Login.class, tap(menu, id));
    }

    @Test
    public void bonusCardShowsNameNumberAndQrCodeOfTheNumber() throws Exception {
        loggedIn(ann());
        MyBonusCard card = start(MyBonusCard.class, tap(menu(), R.id.lytMyQrCode));
        View root = card.getWindow().getDecorView();
        assertEquals("Ann", text(root, R.id.tvDisplayName));
        assertEquals("+241 61234567", text(root, R.id.tvMobileNumber));
        assertEquals("Code: 24161234567", text(root, R.id.tvCodeNumber));
        Bitmap qr = ((BitmapDrawable) ((ImageView) root.findViewById(R.id.ivMyQR)).getDrawable()).getBitmap();
        // The bitmap's pixels are copied into an int array for RGBLuminanceSource. HybridBinarizer
        // and QRCodeReader then decode it, and the decoded text must be the full stored number.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        assertEquals("24161234567", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText());
    }

    @Test
    public void logoutClearsCartHistoryAndPreferencesButTheDeviceId() throws Exception {
        loggedIn(ann());
        // The device id is set to a known value, so the test can show that logout keeps it while
        // clearing the other preferences.
        SharedPreference.setData(context(), SharedPreferenceKeys.getUniqueIDKey(), "uuid-1");
        DatabaseHelper db = new DatabaseHelper(context());
        db.insertData("PF-100", "Perfect body lotion 400 ml", "Bottle", "pf100.jpg", 3500, 1, 3500);
        db.insertHistory("1", "Perfect body lotion 400 ml");

        MyProfile profile = start(MyProfile.class);
        Logout logout = start(Logout.class, tap(profile, R.id.tvLogout));
        assertEquals("+241 61234567", text(logout.getWindow().getDecorView(), R.id.tvMobileNumber));
        click(logout.getWindow().getDecorView(), R.id.btnLogout);

        assertEquals(0, db.getOrderItemsCount());
        assertEquals(0, db.getAllHistory().getCount());
        assertEquals("", pref(SharedPreferenceKeys.getUserIDKey()));
        assertEquals("", pref(SharedPreferenceKeys.getDisplayNameKey()));
        assertEquals("", pref(SharedPreferenceKeys.getMobileNumberKey()));
        assertEquals("uuid-1", pref(SharedPreferenceKeys.getUniqueIDKey()));
        assertTrue(logout.isFinishing());
        assertEquals("You are logged out", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutAndHelpShowTheirTextAndClose() throws Exception {
        phone();
        Menu menu = menu();
        assertShowsAndCloses(start(About.class, tap(menu, R.id.lytAboutCyveRia)), R.string.AboutText);
        assertShowsAndCloses(start(Help.class, tap(menu, R.id.lytMenuHelp)), R.string.HelpText);
    }

    private static void assertShowsAndCloses(Activity screen, int textId) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches views whose text contains the string; exactly one view must
        // show it.
        screen.getWindow().getDecorView().findViewsWithText(found, screen.getString(textId), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        click(screen.getWindow().getDecorView(), R.id.btnCancel);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void contactUsOpensTheSupportChatOnWhatsApp() throws Exception {
        ann();
        Menu menu = menu();
        // Without WhatsApp, the entry starts no intent and only shows a toast; after the stub
        // install, the same tap opens the chat.
        assertNull(tap(menu, R.id.lytContactUs));
        assertEquals("WhatsApp is not installed on this phone", ShadowToast.getTextOfLatestToast());
        Phone.installWhatsApp();
        assertChat(tap(menu, R.id.lytContactUs));

        // a failed sign-up (the number is taken) offers to report the problem
        Intent signUp = new Intent(context(), Initializing.class).putExtra("DISPLAY_NAME", "Bob")
                .putExtra("SHIPPING_ADDRESS", "Akanda").putExtra("MOBILE_NUMBER", "61234567").putExtra("PASSCODE", "5678");
        // Signing up with an eight-digit number already registered for Ann makes the sign-up fail,
        // which reveals the failed-registration layout with its report link.
        Initializing init = start(Initializing.class, signUp);
        waitFor(() -> init.lytRegistrationFailed.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, init.lytRegistrationFailed.getVisibility());
        assertChat(tap(init, R.id.tvReportThisProblem));

        online(false);
        // Offline, the contact entry starts nothing even though WhatsApp is installed, and shows
        // the unable-to-connect toast.
        assertNull(tap(menu, R.id.lytContactUs));
        assertEquals(context().getString(R.string.UnableToConnect), ShadowToast.getTextOfLatestToast());
    }

    private static void assertChat(Intent chat) {
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertEquals(SUPPORT_CHAT, chat.getDataString());
        // Setting the package restricts the view intent to the WhatsApp app instead of letting the
        // system choose a handler.
        assertEquals("com.whatsapp", chat.getPackage());
    }
}
