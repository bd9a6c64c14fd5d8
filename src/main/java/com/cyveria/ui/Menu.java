/*
 * Builds the account menu screen. onCreate sets each row to open another screen. fillProfileInfo
 * runs on every onResume and reloads the user's details from shared preferences and the order item
 * count from the database. Several click handlers test the cached USER_ID and FAVORITES_COUNT
 * fields, so they reflect the state read at the last resume. An empty user id sends those handlers
 * to Login instead of the requested screen.
 */
package com.cyveria.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.cyveria.R;
import com.cyveria.data.DatabaseHelper;
import com.cyveria.data.SharedPreference;
import com.cyveria.data.SharedPreferenceKeys;
import com.cyveria.globals.GlobalFunctions;

public class Menu extends AppCompatActivity
{
    /**
     * Database helper used both for the cart badge count and to decide whether the cart screen may
     * open.
     */
    DatabaseHelper myDb;

    RelativeLayout lytLoginRegister;
    RelativeLayout lytMyProfile;

    TextView tvDisplayName;
    TextView tvMobileNumber;
    TextView tvFavoritesCount;
    TextView tvShoppingCart;

    /**
     * Copies of stored profile values, refreshed by fillProfileInfo; an empty USER_ID means no one
     * is signed in.
     */
    String USER_ID;
    String DISPLAY_NAME;
    String MOBILE_NUMBER;
    String IS_VERIFIED;
    String FAVORITES_COUNT;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu);

        myDb = new DatabaseHelper(this);

        lytLoginRegister = (RelativeLayout)findViewById(R.id.lytLoginRegister);
        lytMyProfile = (RelativeLayout)findViewById(R.id.lytMyProfile);
        tvDisplayName = (TextView) findViewById(R.id.tvDisplayName);
        tvMobileNumber = (TextView) findViewById(R.id.tvMobileNumber);
        tvFavoritesCount = (TextView) findViewById(R.id.tvFavoritesCount);
        tvShoppingCart = (TextView) findViewById(R.id.tvShoppingCart);

        // Defaults so the click handlers compare against non-null strings before the first
        // onResume; FAVORITES_COUNT starts as "0" because a handler parses it as an integer.
        USER_ID = "";
        DISPLAY_NAME = "";
        MOBILE_NUMBER = "";
        IS_VERIFIED = "";
        FAVORITES_COUNT = "0";

        findViewById(R.id.lytMyQrCode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(Menu.this, MyBonusCard.class);
                startActivity(i);

            }
        });

        lytMyProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(Menu.this, MyProfile.class);
                startActivity(i);
            }
        });

        lytLoginRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(Menu.this, Login.class);
                startActivity(i);
            }
        });

        findViewById(R.id.lytSummaryFavorites).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i;

                // Favorites need an account, so a signed-out user is sent to Login instead.
                if (USER_ID.equals(""))
                    i = new Intent(Menu.this, Login.class);
                else
                    i = new Intent(Menu.this, FavoritesList.class);

                startActivity(i);

            }
        });
        findViewById(R.id.lytSummaryCart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i;

                // Reads the user id straight from shared preferences rather than from the cached
                // USER_ID field.
                if (SharedPreference.getData(getBaseContext(), SharedPreferenceKeys.getUserIDKey()).equals(""))
                {
                    i = new Intent(Menu.this, Login.class);
                    startActivity(i);

                }
                else
                {
                    i = new Intent(Menu.this, Cart.class);

                    // The cart opens only when the database holds at least one order item; with
                    // zero items an info dialog is shown and no screen starts.
                    int totalItems = myDb.getOrderItemsCount();

                    if (totalItems > 0)
                        startActivity(i);
                    else
                        GlobalFunctions.ShowInfoDialog(Menu.this, R.string.YourOrderIsEmpty);
                }
            }
        });


        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        findViewById(R.id.tvOrderMyFavoritesNow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i;

                if (USER_ID.equals(""))
                {
                    i = new Intent(Menu.this, Login.class);
                    startActivity(i);
                }
                else
                {
                    // An empty stored count was turned into "0" by fillProfileInfo, so a user with
                    // no favorites count gets the toast instead of the order screen.
                    if (Integer.parseInt(FAVORITES_COUNT) > 0)
                    {
                        i = new Intent(Menu.this, OrderFavoriteProducts.class);
                        startActivity(i);
                    }
                    else
                        Toast.makeText(getBaseContext(), R.string.NoFavoritesProducts, Toast.LENGTH_LONG).show();
                }
            }
        });

        findViewById(R.id.lytContactUs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Connectivity is checked first; only with a connection does it test whether the
                // WhatsApp package is installed before opening the chat.
                if (!GlobalFunctions.checkInternetConnection(getBaseContext()))
                    Toast.makeText(getBaseContext(), R.string.UnableToConnect, Toast.LENGTH_LONG).show();
                else
                {
                    if (GlobalFunctions.AppInstalledOrNot(getBaseContext(),"com.whatsapp"))
                        GlobalFunctions.GoToWhatsAppChat(getBaseContext());
                    else
                        Toast.makeText(getBaseContext(), getString(R.string.WhatsAppNotInstalled), Toast.LENGTH_LONG).show();
                }

            }
        });

        findViewById(R.id.lytShippingAddress).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i;

                if (USER_ID.equals(""))
                    i = new Intent(Menu.this, Login.class);
                else
                    i = new Intent(Menu.this, EditShippingAddress.class);

                startActivity(i);
            }
        });

        findViewById(R.id.lytAboutCyveRia).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(Menu.this, About.class);
                startActivity(i);
            }
        });

        findViewById(R.id.lytMenuHelp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(Menu.this, Help.class);
                startActivity(i);
            }
        });

        findViewById(R.id.lytFavorites).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i;

                if (USER_ID.equals(""))
                    i = new Intent(Menu.this, Login.class);
                else
                    i = new Intent(Menu.this, FavoritesList.class);

                startActivity(i);
            }
        });

        findViewById(R.id.lytInviteFriends).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The shared text is the localized invitation line, a newline, then the store
                // listing address; ACTION_SEND with type text/plain lets the system offer any app
                // that accepts plain text.
                String ShareTitle = getString(R.string.LetShopOnCyveRiaApp) + "\n";
                String ShareContent = ShareTitle + "https://play.google.com/store/apps/details?id=com.cyveria";

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_TEXT, ShareContent);
                intent.setType("text/plain");
                startActivity(intent);
            }
        });

    }

    /**
     * Rereads all profile values and shows one of two headers: signed in gets the display name and
     * the number formatted by GlobalFunctions, signed out gets the login row.
     */
    public void fillProfileInfo()
    {
        USER_ID = SharedPreference.getData(getBaseContext(), SharedPreferenceKeys.getUserIDKey());
        DISPLAY_NAME = SharedPreference.getData(getBaseContext(), SharedPreferenceKeys.getDisplayNameKey());
        MOBILE_NUMBER = SharedPreference.getData(getBaseContext(), SharedPreferenceKeys.getMobileNumberKey());
        IS_VERIFIED = SharedPreference.getData(getBaseContext(), SharedPreferenceKeys.getAccountVerificationKey());
        FAVORITES_COUNT = SharedPreference.getData(getBaseContext(), SharedPreferenceKeys.getFavoritesItemsCountKey());

        if (!USER_ID.equals(""))
        {
            lytLoginRegister.setVisibility(View.GONE);
            lytMyProfile.setVisibility(View.VISIBLE);
            tvDisplayName.setText(DISPLAY_NAME);
            tvMobileNumber.setText(GlobalFunctions.internationalFormatMobileNumber(getBaseContext(), MOBILE_NUMBER));
        }
        else
        {
            lytMyProfile.setVisibility(View.GONE);
            lytLoginRegister.setVisibility(View.VISIBLE);
        }

        // Only a stored flag of exactly "1" puts the verified icon at the right end of the number,
        // with 10 px padding; any other value clears the drawables so an icon from an earlier
        // resume does not remain.
        if (IS_VERIFIED.equals("1")) {
            Drawable img = getResources().getDrawable(R.mipmap.ic_verified);
            tvMobileNumber.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);
            tvMobileNumber.setCompoundDrawablePadding(10);
        } else {
            tvMobileNumber.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }


        // An empty stored count is normalized to "0" both on screen and in the field, since the
        // order-favorites handler parses that field.
        if (FAVORITES_COUNT.equals(""))
        {
            FAVORITES_COUNT = "0";
            tvFavoritesCount.setText("0");
        }
        else
            tvFavoritesCount.setText(FAVORITES_COUNT);

        // The cart badge shows the current database count, for example 3 order items display as
        // "3".
        int totalItems = myDb.getOrderItemsCount();
        tvShoppingCart.setText(String.valueOf (totalItems));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshing here rather than in onCreate picks up changes made in Login, MyProfile or the
        // cart when the user comes back to this screen.
        fillProfileInfo();
    }


}
