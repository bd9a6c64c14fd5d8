/*
 * Static helpers shared across screens: a cached Volley queue, network and package checks,
 * WhatsApp hand-offs, dialogs, price and phone formatting, and keyboard and toast control. The
 * request queue is the only state kept; it is created on first use and reused afterwards. All
 * price helpers go through one formatter, which the share helper also uses for its caption.
 */
package com.cyveria.globals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.cyveria.R;
import com.cyveria.classes.Product;
import com.cyveria.data.SharedPreferenceKeys;
import com.cyveria.dialogs.InfoDialog;
import com.cyveria.dialogs.ProgressDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class GlobalFunctions {

    // same support number as the passcode reset request
    private static final String SUPPORT_PHONE_NUMBER = "24101234567";

    private static RequestQueue requestQueue;

    // one queue for the whole app, so that its dispatcher threads are started only once
    public static synchronized RequestQueue getRequestQueue(Context context) {
        // Uses the application context so the cached queue holds no reference to the calling
        // activity; synchronized so two threads cannot both create a queue.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        return requestQueue;
    }

    public static boolean checkInternetConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, so being offline yields
        // false; a network that is still connecting also yields false.
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean AppInstalledOrNot(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void GoToWhatsAppChat(Context context) {
        // Targets the WhatsApp package with a chat URI for the support number. startActivity
        // throws ActivityNotFoundException when WhatsApp is absent, which AppInstalledOrNot can
        // check first. NEW_TASK lets a non-activity context start it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/" + SUPPORT_PHONE_NUMBER));
        intent.setPackage("com.whatsapp");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void ShareImageWithFriendsOnWhatsapp(Context context, Product product, ImageView imageView, int width, int height) {
        // Renders the ImageView's drawable into a new bitmap of the given size. Each side is
        // raised to at least 1 because createBitmap rejects zero, e.g. an unmeasured view passing
        // 0x0 gets a 1x1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        Drawable drawable = imageView.getDrawable();
        if (drawable != null) {
            // The drawable is the one the ImageView displays, so its bounds are saved and restored
            // around the off-screen draw; the on-screen image stays where it was.
            Rect bounds = drawable.copyBounds();
            drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            drawable.draw(new Canvas(bitmap));
            drawable.setBounds(bounds);
        }
        // insertImage saves the bitmap to the gallery, titled with the reference, and returns null
        // on failure, in which case only the text is shared.
        String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap,
                product.getReference(), product.getDescription());

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        if (path != null) intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
        // The caption is the description, a newline, then the price, e.g. "Soap\n990 FCFA".
        intent.putExtra(Intent.EXTRA_TEXT, product.getDescription() + "\n" + formatPrice(product.getPrice()));
        intent.setPackage("com.whatsapp");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void ShowInfoDialog(Context context, int messageId) {
        InfoDialog infoDialog = new InfoDialog(context);
        infoDialog.setMessage(messageId);
        // The OK listener needs the AlertDialog that show() returns, so the button is wired after
        // showing.
        final AlertDialog dialog = infoDialog.show();
        infoDialog.setOkButton(context.getString(R.string.Ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    // built but not shown: callers set it up and show it
    public static AlertDialog ShowProgressDialog(Activity activity, int messageId) {
        return new ProgressDialog(activity).setMessage(messageId).create();
    }

    public static String clearResponseFromBreakLines(String response) {
        return response.replace("\r", "").replace("\n", "");
    }

    public static void clearSharedPreferences(Context context) {
        context.getSharedPreferences(SharedPreferenceKeys.getPrefName(), Context.MODE_PRIVATE).edit().clear().apply();
    }

    public static String decodeStr(String str) {
        try {
            // Turns %XX escapes into UTF-8 text and '+' into a space. The catch only covers an
            // unknown charset name, which UTF-8 never is.
            return URLDecoder.decode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return str;
        }
    }

    // 12500 -> "12 500 FCFA"
    public static String formatPrice(int price) {
        return formatPriceWithoutCurrencyUnit(price) + " FCFA";
    }

    public static String formatPriceSmall(int price) {
        return formatPrice(price);
    }

    // 12500 -> "12 500"
    public static String formatPriceWithoutCurrencyUnit(int price) {
        // Default-locale symbols with the grouping separator forced to a space. "#,##0" groups by
        // three with no decimals, e.g. 1250000 gives "1 250 000" and -500 gives "-500".
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setGroupingSeparator(' ');
        return new DecimalFormat("#,##0", symbols).format(price);
    }

    public static Spanned getSpannedText(String text) {
        return Html.fromHtml(text);
    }

    public static void hideSoftKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showSoftKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    // "24161234567" or "61234567" -> "+241 61234567"
    public static String internationalFormatMobileNumber(Context context, String mobileNumber) {
        // Non-digits are stripped first, so "+241 61 23 45 67" becomes "24161234567" before the
        // prefix check. Only numbers longer than 8 digits lose a leading 241, so an 8-digit number
        // starting with 241 keeps it.
        String digits = mobileNumber.replaceAll("[^0-9]", "");
        if (digits.length() > 8 && digits.startsWith("241")) digits = digits.substring(3);
        return "+241 " + digits;
    }

    public static void showCenterToastMsg(Context context, String msg) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
