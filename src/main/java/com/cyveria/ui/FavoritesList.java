/*
 * Shows the user's favorite products in a vertical list, loaded from the server by a POST request
 * keyed on the stored user id. onCreate finds the views, builds the adapter over lstProducts and
 * calls getData once, and the retry text and swipe-to-refresh call getData again. getData checks
 * connectivity and then either posts the request or shows the no-connection layout. A usable
 * response goes to showJSON, which refills lstProducts and switches between the list and the empty
 * message. The permission methods ask for storage write access on demand and open the app settings
 * when PermissionUtils reports that prompts were refused for good.
 */
package com.cyveria.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.cyveria.adapters.ProductsWithTopCountAdapter;
import com.cyveria.classes.Category;
import com.cyveria.classes.Product;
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

public class FavoritesList extends AppCompatActivity {


    private RecyclerView rvProducts;
    /**
     * The same instance is passed to the adapter's constructor and later to updateData; showJSON
     * clears and refills it in place rather than replacing it.
     */
    private List<Product> lstProducts;
    private ProductsWithTopCountAdapter productsWithTopCountAdapter;
    private SwipeRefreshLayout ProductsSwipeRefreshLayout;
    private TextView tvNoDataFound;
    private RelativeLayout pbLoadingProducts;
    /**
     * Rebuilt from the RecyclerView on every onScrolled call and read only there.
     */
    private RecyclerViewPositionHelper mRecyclerViewHelper;
    private ImageButton btnBackToTop;

    private LinearLayout lytNoInternetConnection;
    /**
     * Request code for the storage permission prompt, value 0; onRequestPermissionsResult matches
     * on it.
     */
    private int WRITE_EXTERNAL_STORAGE = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favorites_list);
        this.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        /* tvNoDataFound */
        tvNoDataFound = findViewById(R.id.tvNoDataFound);

        /* progress loading view */
        pbLoadingProducts = findViewById(R.id.pbLoadingProducts);

        rvProducts = findViewById(R.id.rvProducts);
        // With no item animator, list changes from updateData appear without change animations.
        rvProducts.setItemAnimator(null);
        ProductsSwipeRefreshLayout = findViewById(R.id.ProductsSwipeRefreshLayout);
        ProductsSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));

        /* NoInternetConnection layout */
        lytNoInternetConnection = findViewById(R.id.lytNoInternetConnection);
        TextView tvTapToRetry = findViewById(R.id.tvTapToRetry);

        /* back to top button */
        btnBackToTop = findViewById(R.id.btnBackToTop);

        lstProducts = new ArrayList<>();
        // The adapter exists over the still-empty list before getData runs, so the list has an
        // adapter from the start.
        productsWithTopCountAdapter = new ProductsWithTopCountAdapter(this, lstProducts, "FAVORITE");

        rvProducts.setAdapter(productsWithTopCountAdapter);
        rvProducts.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        getData();

        /*back to top button */
        btnBackToTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is hidden at once; onScrolled recomputes its visibility as the smooth
                // scroll moves.
                rvProducts.smoothScrollToPosition(0);
                btnBackToTop.setVisibility(View.GONE);
            }
        });

        /* add OnScrollListener to rvProducts */
        rvProducts.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                mRecyclerViewHelper = RecyclerViewPositionHelper.createHelper(recyclerView);
                int position = mRecyclerViewHelper.findFirstVisibleItemPosition();
                Log.d("Position", String.valueOf(position));
                // Example: a first visible index of 4 shows the button and an index of 3 or less
                // hides it, so it appears only once at least four rows are above the screen; an
                // index of -1 on an empty list also hides it.
                if (position > 3) {
                    btnBackToTop.setVisibility(View.VISIBLE);
                } else {
                    btnBackToTop.setVisibility(View.GONE);
                }
            }

        });

        /* try to connect to internet again */
        tvTapToRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the device is still offline nothing changes and the no-connection layout
                // stays on screen.
                boolean InternetConnectionState = GlobalFunctions.checkInternetConnection(getBaseContext());
                if (InternetConnectionState) {
                    // getData never shows the progress view itself, so it is made visible here
                    // before the reload.
                    pbLoadingProducts.setVisibility(View.VISIBLE);
                    /* get data again from the server */
                    getData();
                }
            }

        });

        /* swipe refresh */
        ProductsSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                boolean InternetConnectionState = GlobalFunctions.checkInternetConnection(getBaseContext());
                // When online, the refresh indicator keeps spinning until a getData or showJSON
                // path calls setRefreshing(false).
                if (InternetConnectionState) {
                    getData();
                } else {
                    // Offline: stop the spinner and swap the list for the no-connection layout,
                    // matching getData's own offline branch.
                    ProductsSwipeRefreshLayout.setRefreshing(false);
                    pbLoadingProducts.setVisibility(View.GONE);
                    rvProducts.setVisibility(View.GONE);
                    lytNoInternetConnection.setVisibility(View.VISIBLE);
                }
            }

        });


    }


    /**
     * Switches to the empty-state message and leaves the progress and refresh views as they are.
     */
    public void showEmptyFavoriteList() {
        tvNoDataFound.setVisibility(View.VISIBLE);
        rvProducts.setVisibility(View.GONE);
    }

    /**
     * Hides the no-connection layout first so each retry starts clean; every failure path below
     * makes it visible again and stops both loading indicators.
     */
    public void getData() {
        lytNoInternetConnection.setVisibility(View.GONE);
        boolean InternetConnectionState = GlobalFunctions.checkInternetConnection(getBaseContext());
        if (InternetConnectionState) {
            StringRequest stringRequest = new StringRequest(Request.Method.POST,
                    "https://shop.example/pm/android_app_api/cyveria_client/getFavoritesList.php",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // An empty body and the literal text error both count as failure and
                            // lead to the no-connection layout rather than the empty message.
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
                    Map<String, String> params = new Hashtable<>();
                    String userID = SharedPreference.getData(getBaseContext(), SharedPreferenceKeys.getUserIDKey());
                    // An empty stored user id is sent as 0, so the request always carries a
                    // user_id value.
                    if (userID.equals("")) {
                        userID = "0";
                    }
                    params.put("user_id", userID);
                    return params;
                }
            };
            // Each attempt waits up to 10000 ms. Because retry always rethrows, Volley stops after
            // the first failure and calls the error listener, and the count returned below brings
            // no extra attempts.
            stringRequest.setRetryPolicy(new RetryPolicy() {
                @Override
                public int getCurrentTimeout() {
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
            GlobalFunctions.getRequestQueue(this).add(stringRequest);
        } else {
            ProductsSwipeRefreshLayout.setRefreshing(false);
            pbLoadingProducts.setVisibility(View.GONE);
            lytNoInternetConnection.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Expects an object holding a products array. The list is cleared first, so a refresh replaces
     * the items instead of appending to them.
     */
    private void showJSON(String response) {
        lstProducts.clear();

        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray result = jsonObject.getJSONArray("products");

            for (int i = 0; i < result.length(); i++) {
                Product product = new Product();
                try {
                    JSONObject jo = result.getJSONObject(i);
                    product.setId(jo.getInt("id"));
                    product.setReference(jo.getString("reference"));
                    product.setDescription(GlobalFunctions.decodeStr(jo.getString("description")));
                    product.setUnits(jo.getString("units"));
                    product.setRayon(jo.getString("rayon"));
                    // Numeric fields arrive as JSON strings and are parsed here; for example
                    // "price":"1500" becomes 1500.
                    product.setPrice(Integer.parseInt(jo.getString("price")));
                    product.setFilename(jo.getString("filename"));
                    product.setStock_qty(Integer.valueOf(jo.getString("stock_qty")));

                    // Every item here comes from the favorites request, so each one is marked
                    // favorite without reading a field for it.
                    product.setFavorite(true);

                    /* set category */
                    Category category = new Category();
                    category.setCategory_id(Integer.parseInt(jo.getString("category_id")));
                    product.setCategory(category);

                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                    ProductsSwipeRefreshLayout.setRefreshing(false);
                }
                lstProducts.add(product);
            }
            // An empty products array ends in the else branch below, which shows the empty-state
            // message instead of a blank list.
            if (lstProducts.size() > 0) {
                productsWithTopCountAdapter.updateData(lstProducts);
                ProductsSwipeRefreshLayout.setRefreshing(false);
                pbLoadingProducts.setVisibility(View.GONE);
                tvNoDataFound.setVisibility(View.GONE);
                rvProducts.setVisibility(View.VISIBLE);
            } else {
                tvNoDataFound.setVisibility(View.VISIBLE);
                rvProducts.setVisibility(View.GONE);
                ProductsSwipeRefreshLayout.setRefreshing(false);
                pbLoadingProducts.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ProductsSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Returns true only when write access is already granted. Otherwise it starts a system prompt,
     * or the settings dialog when neverAskAgainSelected reports true, and returns false, so the
     * outcome of a prompt arrives later in onRequestPermissionsResult.
     */
    public boolean checkWriteInternalStoragePermission() {
        boolean state;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Below API 23 permissions are granted at install, so the never-ask check runs only
            // from M upward and older versions go straight to requestPermissions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (PermissionUtils.neverAskAgainSelected(FavoritesList.this, "WRITE_EXTERNAL_STORAGE", Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showGoToSettingsDialog();
                } else {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            WRITE_EXTERNAL_STORAGE);
                }
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        WRITE_EXTERNAL_STORAGE);
            }
            state = false;
        } else {
            state = true;
        }
        return state;
    }

    /**
     * The buttons are attached after show(). Both close the dialog through the AlertDialog
     * returned by create().
     */
    public void showGoToSettingsDialog() {
        final ConfirmationDialog confirmationDialog = new ConfirmationDialog(FavoritesList.this);
        String WriteExternalStoragePermissionMsg = this.getResources().getString(R.string.WriteExternalStoragePermissionMsg);
        confirmationDialog.setTitle(R.string.RequestPermissions);
        confirmationDialog.setMessage(GlobalFunctions.getSpannedText(WriteExternalStoragePermissionMsg));
        final AlertDialog dialog = confirmationDialog.create();
        dialog.show();
        confirmationDialog.setPositiveButton(getString(R.string.GoToSettings), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Take user to settings to manually grant permissions
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // Builds a URI of the form package:<this app's package name>, which the app
                // details settings screen needs to open this app's page.
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        confirmationDialog.setNegativeButton(getString(R.string.Cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == WRITE_EXTERNAL_STORAGE) {
            // An empty grantResults array, as when the prompt is dismissed, is treated as a
            // denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                GlobalFunctions.showCenterToastMsg(getBaseContext(), getString(R.string.SharePermissionIsGarantedSuccessfully));
            } else {
                // Records the denial under the same key string that
                // checkWriteInternalStoragePermission passes to neverAskAgainSelected.
                PermissionUtils.setShouldShowStatus(FavoritesList.this, "WRITE_EXTERNAL_STORAGE", Manifest.permission.WRITE_EXTERNAL_STORAGE);
                GlobalFunctions.showCenterToastMsg(getBaseContext(), getString(R.string.AccessStorageDeniedMsg));
            }
        }
    }


}
