/*
 * Loads the signed-in user's favorite products from a server and lets the user copy the ones they
 * tick into the local cart database. onCreate wires the views and calls getData, which posts the
 * user id with Volley; a usable answer goes to showJSON, which rebuilds lstProducts with only
 * in-stock items, all pre-ticked, and passes them to the adapter. The order button walks
 * lstProducts, inserts each ticked reference that the cart lacks, and closes the screen only if
 * something was inserted. A storage-permission pair, checkWriteInternalStoragePermission and
 * onRequestPermissionsResult, share the request code field and a stored denial flag, and fall back
 * to a settings dialog.
 */
package com.cyveria.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cyveria.R;
import com.cyveria.adapters.OrderFavoritesAdapter;
import com.cyveria.classes.Category;
import com.cyveria.classes.Product;
import com.cyveria.data.DatabaseHelper;
import com.cyveria.data.SharedPreference;
import com.cyveria.data.SharedPreferenceKeys;
import com.cyveria.dialogs.ConfirmationDialog;
import com.cyveria.globals.GlobalFunctions;
import com.cyveria.utils.PermissionUtils;
import com.cyveria.utils.RecyclerViewPositionHelper;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderFavoriteProducts extends AppCompatActivity {

    /**
     * Request code passed to requestPermissions and compared in onRequestPermissionsResult; both
     * sides read this one field, so they stay matched while it keeps its value of 0.
     */
    private int WRITE_EXTERNAL_STORAGE = 0;
    private DatabaseHelper myDb;
    /**
     * Filled only by showJSON and read by the order click handler, so the order button sees the
     * items of the latest successful load.
     */
    private List<Product> lstProducts;
    private OrderFavoritesAdapter orderFavoritesAdapter;
    private TextView tvNoDataFound;
    private LinearLayout lytOrder;
    private RelativeLayout pbLoadingProducts;
    private RecyclerView rvFavoriteProducts;
    private SwipeRefreshLayout ProductsSwipeRefreshLayout;
    private LinearLayout lytNoInternetConnection;
    private ImageButton btnBackToTop;
    /**
     * Replaced with a new helper on every scroll event rather than built once.
     */
    private RecyclerViewPositionHelper mRecyclerViewHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_favorite_products);
        // Local cart store; the order handler queries it by product reference before inserting, so
        // each reference is stored at most once by this screen.
        myDb = new DatabaseHelper(getBaseContext());

        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvNoDataFound = findViewById(R.id.tvNoDataFound);

        pbLoadingProducts = findViewById(R.id.pbLoadingProducts);

        rvFavoriteProducts = findViewById(R.id.rvFavoriteProducts);
        // With no item animator, adapter updates redraw rows without the default change
        // animations.
        rvFavoriteProducts.setItemAnimator(null);
        ProductsSwipeRefreshLayout = findViewById(R.id.ProductsSwipeRefreshLayout);
        ProductsSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        lytNoInternetConnection = findViewById(R.id.lytNoInternetConnection);
        lytOrder = findViewById(R.id.lytOrder);
        TextView tvTapToRetry = findViewById(R.id.tvTapToRetry);
        btnBackToTop = findViewById(R.id.btnBackToTop);

        lstProducts = new ArrayList<>();

        //set adapter for recyclerview
        orderFavoritesAdapter = new OrderFavoritesAdapter(OrderFavoriteProducts.this, lstProducts);
        rvFavoriteProducts.setAdapter(orderFavoritesAdapter);
        rvFavoriteProducts.setLayoutManager(new LinearLayoutManager(OrderFavoriteProducts.this, RecyclerView.VERTICAL, false));
        // Called only after the adapter and layout manager are attached, because showJSON pushes
        // the parsed list straight into the adapter.
        getData();

        btnBackToTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rvFavoriteProducts.smoothScrollToPosition(0);
                btnBackToTop.setVisibility(View.GONE);
            }
        });

        findViewById(R.id.lytOrder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only rows actually inserted are counted; noProductSelected separately tells
                // "nothing ticked" apart from "everything ticked is already in the cart".
                int nbrOfAddedProduct = 0;
                boolean noProductSelected = true;
                for (int i = 0; i < lstProducts.size(); i++) {
                    Product favoriteProduct = lstProducts.get(i);

                    //if product checkboxe is selected
                    if (favoriteProduct.isChecked()) {
                        noProductSelected = false;

                        // References already in the cart are skipped. New rows get the product's
                        // fields, the literal 1, and the price a second time as the last value.
                        if (!myDb.checkIfRefExist(favoriteProduct.getReference())) {
                            boolean isProductInserted = myDb.insertData(favoriteProduct.getReference(),
                                    favoriteProduct.getDescription(),
                                    favoriteProduct.getUnits(),
                                    favoriteProduct.getFilename(),
                                    favoriteProduct.getPrice(),
                                    1,
                                    favoriteProduct.getPrice());

                            if (isProductInserted) {
                                nbrOfAddedProduct++;
                            }
                        }
                    }
                }

                // Example: three ticked, two already in the cart, one inserted, so the singular
                // toast shows and the screen closes. Nothing ticked gives NoProductsSelected.
                // Ticked items that are all in the cart give the already-found message, and the
                // screen stays open.
                if (nbrOfAddedProduct == 0) {
                    if (noProductSelected) {
                        Toast.makeText(getBaseContext(), getString(R.string.NoProductsSelected), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getBaseContext(), getString(R.string.TheProductsSelectedAreAlreadyFoundInYourCart), Toast.LENGTH_LONG).show();
                    }
                } else {
                    if (nbrOfAddedProduct == 1) {
                        Toast.makeText(getBaseContext(), getString(R.string.ProductAddedToYourCartSuccessfully), Toast.LENGTH_LONG).show();
                    } else {
                        // The plural message is formatted with the inserted count, e.g. 4 for four
                        // new rows.
                        Toast.makeText(getBaseContext(), getString(R.string.ProductsAddedToYourCartSuccessfully, nbrOfAddedProduct), Toast.LENGTH_LONG).show();
                    }

                    // The screen closes only when at least one row was inserted; otherwise the
                    // user stays to change the selection.
                    finish();
                }
            }
        });

        rvFavoriteProducts.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                mRecyclerViewHelper = RecyclerViewPositionHelper.createHelper(recyclerView);

                int position = mRecyclerViewHelper.findFirstVisibleItemPosition();
                Log.d("Position", String.valueOf(position));

                // Index 4 or more, that is from the fifth row on, shows the back-to-top button;
                // indices 0 to 3 hide it.
                if (position > 3) {
                    btnBackToTop.setVisibility(View.VISIBLE);
                } else {
                    btnBackToTop.setVisibility(View.GONE);
                }
            }
        });

        tvTapToRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a connection the tap does nothing, and the no-connection layout stays
                // visible.
                if (GlobalFunctions.checkInternetConnection(getBaseContext())) {
                    // The spinner is shown before reloading because getData only hides the
                    // no-connection layout and leaves the spinner as it is.
                    pbLoadingProducts.setVisibility(View.VISIBLE);
                    getData();
                }
            }
        });

        ProductsSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (GlobalFunctions.checkInternetConnection(getBaseContext())) {
                    getData();
                } else {
                    // The refresh indicator must be stopped by hand here, since no request is sent
                    // that could stop it later.
                    ProductsSwipeRefreshLayout.setRefreshing(false);
                    pbLoadingProducts.setVisibility(View.GONE);
                    rvFavoriteProducts.setVisibility(View.GONE);
                    lytNoInternetConnection.setVisibility(View.VISIBLE);
                }
            }
        });
    }//end onCreate()

    /**
     * Shows the latest favorites, starting by hiding the no-connection layout. Offline, it shows
     * that layout again at once. Online, the outcome comes back asynchronously to one of the
     * listeners below, and every failure path ends with the spinner and refresh indicator off and
     * the no-connection layout shown.
     */
    public void getData() {
        lytNoInternetConnection.setVisibility(View.GONE);

        if (GlobalFunctions.checkInternetConnection(getBaseContext())) {
            StringRequest stringRequest = new StringRequest(Request.Method.POST,
                    "https://api.example/pm/android_app_api/cyveria_client/getFavoritesList.php",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // An empty body or the literal text "error" counts as a failed load.
                            // The spinner gives way to the tap-to-retry layout.
                            if (!response.equals("") && !response.equals("error")) {
                                showJSON(response);
                            } else {
                                ProductsSwipeRefreshLayout.setRefreshing(false);
                                pbLoadingProducts.setVisibility(View.GONE);
                                lytNoInternetConnection.setVisibility(View.VISIBLE);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            ProductsSwipeRefreshLayout.setRefreshing(false);
                            pbLoadingProducts.setVisibility(View.GONE);
                            lytNoInternetConnection.setVisibility(View.VISIBLE);
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    // An empty stored user id is sent as "0", so the server always receives a
                    // user_id value.
                    Map<String, String> params = new Hashtable<String, String>();
                    String userId = SharedPreference.getData(OrderFavoriteProducts.this.getBaseContext(), SharedPreferenceKeys.getUserIDKey());
                    if (userId.equals("")) { userId = "0"; }
                    params.put("user_id", userId);
                    return params;
                }
            };

            stringRequest.setRetryPolicy(new RetryPolicy() {
                @Override
                public int getCurrentTimeout() {
                    // Each attempt may wait 10000 ms, that is 10 seconds, before Volley reports a
                    // timeout.
                    return 10000;
                }

                @Override
                public int getCurrentRetryCount() {
                    return 10000;
                }

                @Override
                public void retry(VolleyError error) throws VolleyError {
                    // give up on the first failure; the error listener reports it
                    throw error;
                }
            });

            // Every call to getData goes through the app-wide queue.
            GlobalFunctions.getRequestQueue(OrderFavoriteProducts.this).add(stringRequest);

        } else {
            ProductsSwipeRefreshLayout.setRefreshing(false);
            pbLoadingProducts.setVisibility(View.GONE);
            lytNoInternetConnection.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Expects a JSON object whose "products" array holds one object per favorite. Each entry
     * becomes a Product marked favorite and ticked, with a Category carrying only its id.
     */
    private void showJSON(String response) {
        // The list is emptied when the answer arrives, so that it is refilled from scratch instead
        // of appended to.
        lstProducts.clear();

        try {
            JSONObject jsonObj = new JSONObject(response);
            // A missing or non-array "products" key throws to the outer catch, which only stops
            // the refresh indicator and leaves the other views as they were.
            JSONArray jsonArray = jsonObj.getJSONArray("products");

            for (int i = 0; i < jsonArray.length(); i++) {
                Product product = new Product();

                try {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    product.setId(jsonObject.getInt("id"));
                    product.setReference(jsonObject.getString("reference"));
                    product.setDescription(GlobalFunctions.decodeStr(jsonObject.getString("description")));
                    product.setUnits(jsonObject.getString("units"));
                    product.setRayon(jsonObject.getString("rayon"));
                    // Price and stock arrive as strings and are parsed to int. Text such as "12.5"
                    // or "" throws NumberFormatException, which the inner catch handles.
                    product.setPrice(Integer.parseInt(jsonObject.getString("price")));
                    product.setFilename(jsonObject.getString("filename"));
                    product.setStock_qty(Integer.valueOf(jsonObject.getString("stock_qty")));
                    product.setFavorite(true);
                    product.setChecked(true);

                    Category category = new Category();
                    category.setCategory_id(Integer.parseInt(jsonObject.getString("category_id")));
                    product.setCategory(category);

                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                    ProductsSwipeRefreshLayout.setRefreshing(false);
                }

                //add only product that has stock
                if (product.getStock_qty() > 0) {
                    lstProducts.add(product);
                }
            }

            //if produts array is not empty
            if (lstProducts.size() > 0) {
                orderFavoritesAdapter.updateData(lstProducts);

                ProductsSwipeRefreshLayout.setRefreshing(false);
                pbLoadingProducts.setVisibility(View.GONE);
                tvNoDataFound.setVisibility(View.GONE);
                lytOrder.setVisibility(View.VISIBLE);
                rvFavoriteProducts.setVisibility(View.VISIBLE);

            } else {
                tvNoDataFound.setVisibility(View.VISIBLE);
                lytOrder.setVisibility(View.GONE);
                rvFavoriteProducts.setVisibility(View.GONE);
                ProductsSwipeRefreshLayout.setRefreshing(false);
                pbLoadingProducts.setVisibility(View.GONE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            ProductsSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Check if the sotrage permission is granted or not
     **/
    public boolean checkWriteInternalStoragePermission() {
        //check permission
        int permissionCheck = ContextCompat.checkSelfPermission(OrderFavoriteProducts.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Each denied path either asks for the permission or shows the settings dialog, and then
        // returns false.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) { //if Permission denied
            //check if Android OS is Marshmallow or higher
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //check if permission is permanently denied
                if (PermissionUtils.neverAskAgainSelected(OrderFavoriteProducts.this, "WRITE_EXTERNAL_STORAGE", Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    //call method to go to the application settings in order to enable the permission from there
                    showGoToSettingsDialog();
                } else { //if Permission denied but not permanently
                    //ask for permission request
                    ActivityCompat.requestPermissions(OrderFavoriteProducts.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            WRITE_EXTERNAL_STORAGE);
                }
            } else {
                //ask for permission request
                ActivityCompat.requestPermissions(OrderFavoriteProducts.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        WRITE_EXTERNAL_STORAGE);
            }
            // False is returned even while the system prompt is still open; the user's answer
            // arrives later in onRequestPermissionsResult, not here.
            return false;
        }
        return true;
    }

    /**
     * Redirect to the application settings in order to access manually to the required permission
     **/
    public void showGoToSettingsDialog() {
        //create the custom confirmation dialog
        ConfirmationDialog confirmationDialog = new ConfirmationDialog(this);

        //get the dialog message and convert it to spanned string
        String dialogMsg = getResources().getString(R.string.WriteExternalStoragePermissionMsg);
        confirmationDialog.setTitle(R.string.RequestPermissions);
        confirmationDialog.setMessage(GlobalFunctions.getSpannedText(dialogMsg)); //show spanned text for message

        // The dialog is created and shown first; the button listeners are attached to
        // confirmationDialog afterwards and dismiss this shown instance.
        final AlertDialog dialog = confirmationDialog.create();
        dialog.show();

        //set positive button to go to the app settings
        confirmationDialog.setPositiveButton(getString(R.string.GoToSettings), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //open application settings screen using intent
                Intent intent = new Intent();
                intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // A "package" URI with this app's package name makes the settings action open this
                // app's own details page.
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
                dialog.dismiss(); //dismiss the alert dialog
            }
        });

        //set negative button to close the dialog
        confirmationDialog.setNegativeButton(getString(R.string.Cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //dismiss the alert dialog
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for any other request code are ignored.
        if (requestCode == WRITE_EXTERNAL_STORAGE) {
            //check if permission is granted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                GlobalFunctions.showCenterToastMsg(getBaseContext(), getString(R.string.SharePermissionIsGarantedSuccessfully));
            } else {
                //record the denial so it can be checked later
                PermissionUtils.setShouldShowStatus(OrderFavoriteProducts.this, "WRITE_EXTERNAL_STORAGE", Manifest.permission.WRITE_EXTERNAL_STORAGE);

                GlobalFunctions.showCenterToastMsg(getBaseContext(), getString(R.string.AccessStorageDeniedMsg));
            }
        }
    }
}
