/*
 * Shows the products whose ids arrive in the "product_ids" intent extra, fetched in one POST
 * request and listed vertically. onCreate wires the views and calls getData. getData's listeners
 * either pass the response body to showJSON, which rebuilds the shared lstProducts list and hands
 * it to the adapter, or switch the screen to the retry layout. Swipe-to-refresh and tap-to-retry
 * both rerun getData with the same ids. A separate write-storage permission flow runs through
 * checkWriteInternalStoragePermission, showGoToSettingsDialog and onRequestPermissionsResult.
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

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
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

public class SearchResult extends AppCompatActivity {

    /**
     * Backing list shared with the adapter; showJSON clears and refills this same instance on each
     * load, then passes it to updateData.
     */
    private List<Product> lstProducts;
    private ProductsWithTopCountAdapter searchResultAdapter;

    private TextView tvNoDataFound;
    private RelativeLayout pbLoadingProducts;
    private RecyclerView rvProducts;
    private SwipeRefreshLayout ProductsSwipeRefreshLayout;
    private LinearLayout lytNoInternetConnection;
    private ImageButton btnBackToTop;
    /**
     * Rebuilt on every scroll event from the current RecyclerView and used only to read the first
     * visible position.
     */
    private RecyclerViewPositionHelper mRecyclerViewHelper;

    /**
     * Request code for the storage permission; onRequestPermissionsResult matches on it, so it
     * must equal the value given to requestPermissions.
     */
    private int WRITE_EXTERNAL_STORAGE = 0;
    /**
     * Kept so refresh and retry resend the same request without rereading the intent.
     */
    String PRODUCT_IDS = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);      //call the onCreate function of the base class.
        setContentView(R.layout.products_by_category);   //set the layout.
        findViewById(R.id.btnCancel).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        finish();
                    }
                });
        ((TextView)findViewById(R.id.tvActionBarTitle)).setText(getString(R.string.SearchResults));

        PRODUCT_IDS = getIntent().getStringExtra("product_ids");

        tvNoDataFound = (TextView) findViewById(R.id.tvNoDataFound);
        pbLoadingProducts = (RelativeLayout) findViewById(R.id.pbLoadingProducts);
        rvProducts = (RecyclerView) findViewById(R.id.rvProducts);
        // With no item animator, replacing the whole data set in showJSON redraws rows without
        // change animations.
        rvProducts.setItemAnimator(null);
        ProductsSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.ProductsSwipeRefreshLayout);
        ProductsSwipeRefreshLayout.setColorSchemeColors(
                getResources().getColor(R.color.colorPrimary)
        );
        lytNoInternetConnection = (LinearLayout) findViewById(R.id.lytNoInternetConnection);
        TextView tvTapToRetry = (TextView) findViewById(R.id.tvTapToRetry);
        btnBackToTop = (ImageButton) findViewById(R.id.btnBackToTop);

        lstProducts = new ArrayList<>();

        // The adapter receives the same list instance that showJSON later fills; the "SEARCH" tag
        // is passed through as given.
        searchResultAdapter = new ProductsWithTopCountAdapter(SearchResult.this, lstProducts, "SEARCH");
        rvProducts.setAdapter(searchResultAdapter);
        rvProducts.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        getData(PRODUCT_IDS);

        btnBackToTop.setOnClickListener(new View.OnClickListener() {
            public void onClick(View lBtn) {
                rvProducts.smoothScrollToPosition(0);
                // Hidden at once, though onScrolled can show it again while the first visible
                // index is still above 3 during the smooth scroll.
                btnBackToTop.setVisibility(View.GONE);
            }
        });

        rvProducts.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);

                mRecyclerViewHelper = RecyclerViewPositionHelper.createHelper(rv);
                int visibleItemPosition = mRecyclerViewHelper.findFirstVisibleItemPosition();

                Log.d("Position", String.valueOf(visibleItemPosition));

                // Shown once the first visible row has index 4 or more: index 4 shows it and index
                // 3 hides it.
                if(visibleItemPosition > 3){
                    btnBackToTop.setVisibility(View.VISIBLE);
                }else{
                    btnBackToTop.setVisibility(View.GONE);
                }

            }
        });



        tvTapToRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When offline the tap does nothing and the no-connection layout stays; when
                // online the spinner shows before getData, which hides that layout.
                if (GlobalFunctions.checkInternetConnection(getBaseContext())) {

                    pbLoadingProducts.setVisibility(View.VISIBLE);
                    getData(PRODUCT_IDS);
                }
            }
        });

        ProductsSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (GlobalFunctions.checkInternetConnection(getBaseContext())) {

                    // The refresh indicator stays on until showJSON or one of getData's failure
                    // paths turns it off.
                    getData(PRODUCT_IDS);
                } else {
                    // Offline: stop the indicator and replace the list with the no-connection
                    // layout.
                    ProductsSwipeRefreshLayout.setRefreshing(false);
                    pbLoadingProducts.setVisibility(View.GONE);
                    rvProducts.setVisibility(View.GONE);
                    lytNoInternetConnection.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Sends one POST with the ids and the stored user id. Success goes to showJSON, while an empty
     * or "error" body, a network error or no connection all end in the same state: refresh off,
     * spinner hidden, retry layout shown.
     */
    public void getData(final String product_ids) {
        // Cleared first so a retry starts from a clean screen; each failure path below shows it
        // again.
        lytNoInternetConnection.setVisibility(View.GONE);

        if (GlobalFunctions.checkInternetConnection(getBaseContext())) {

            StringRequest stringRequest = new StringRequest(Request.Method.POST,
                    "https://shop.example/pm/android_app_api/cyveria_client/getProductsByIds.php",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // An empty body or the literal text "error" counts as failure: the
                            // spinner gives way to the tap-to-retry layout.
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
                            // Reached on timeout or HTTP failure, after the single attempt the
                            // retry policy allows.
                            ProductsSwipeRefreshLayout.setRefreshing(false);
                            pbLoadingProducts.setVisibility(View.GONE);
                            lytNoInternetConnection.setVisibility(View.VISIBLE);
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new Hashtable<String, String>();
                    params.put("product_ids", product_ids);
                    // A missing login is stored as an empty string and sent as "0", so the request
                    // always carries a user_id field.
                    String user_id = SharedPreference.getData(getBaseContext(), SharedPreferenceKeys.getUserIDKey());
                    params.put("user_id", (user_id.equals("")) ? "0" : user_id);
                    return params;
                }
            };

            // Each attempt waits 10 seconds; retry rethrows, so Volley makes no further attempt
            // and the error listener runs.
            RetryPolicy retryPolicy = new RetryPolicy() {
                @Override
                public int getCurrentTimeout() {
                    return 10000; // in milliseconds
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
            };

            stringRequest.setRetryPolicy(retryPolicy);

            // Shared queue from GlobalFunctions; the request runs asynchronously and Volley
            // delivers its listeners on the main thread.
            RequestQueue requestQueue = GlobalFunctions.getRequestQueue(SearchResult.this);
            requestQueue.add(stringRequest);

        } else {
            ProductsSwipeRefreshLayout.setRefreshing(false);
            pbLoadingProducts.setVisibility(View.GONE);
            lytNoInternetConnection.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Expects an object with a "products" array. The price, stock_qty, is_favorite and category_id
     * fields arrive as strings and must hold integer text. Otherwise Integer.parseInt throws
     * NumberFormatException, which the catch around each product handles like a missing field.
     */
    private void showJSON(String json) {
        // Cleared before parsing, so a response that fails to parse leaves the list empty.
        lstProducts.clear();

        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray jsonArray = jsonObject.getJSONArray("products");

            // A product whose fields fail to parse is still added below, carrying whatever was set
            // before the failing field; for example a non-integer price leaves id, reference,
            // description, units and rayon set and the later fields unset.
            for (int i = 0; i < jsonArray.length(); i++) {
                Product object = new Product();
                try {
                    JSONObject jo = jsonArray.getJSONObject(i);

                    object.setId(jo.getInt("id"));
                    object.setReference(jo.getString("reference"));
                    // Only the description passes through GlobalFunctions.decodeStr; the other
                    // strings are kept as received.
                    object.setDescription(GlobalFunctions.decodeStr(jo.getString("description")));
                    object.setUnits(jo.getString("units"));
                    object.setRayon(jo.getString("rayon"));
                    object.setPrice(Integer.parseInt(jo.getString("price")));
                    object.setFilename(jo.getString("filename"));
                    object.setStock_qty(Integer.valueOf(jo.getString("stock_qty")));
                    // Only text that parses to 1, such as "1" or "01", marks a favorite; "0" or
                    // any other integer does not.
                    boolean is_favorite = Integer.parseInt(jo.getString("is_favorite")) == 1;
                    if(is_favorite){
                        object.setFavorite(true);
                    }else{
                        object.setFavorite(false);
                    }

                    // Only the category id is filled in; other Category fields stay unset.
                    Category category = new Category();
                    category.setCategory_id(Integer.parseInt(jo.getString("category_id")));

                    object.setCategory(category);

                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                    ProductsSwipeRefreshLayout.setRefreshing(false);
                }

                lstProducts.add(object);
            }
            // A non-empty list shows the rows; an empty "products" array shows the no-data text in
            // place of the list.
            if(lstProducts.size() > 0){
                searchResultAdapter.updateData(lstProducts);
                ProductsSwipeRefreshLayout.setRefreshing(false);
                pbLoadingProducts.setVisibility(View.GONE);
                tvNoDataFound.setVisibility(View.GONE);
                rvProducts.setVisibility(View.VISIBLE);
            }else{
                tvNoDataFound.setText(getString(R.string.NoDataFound));
                tvNoDataFound.setVisibility(View.VISIBLE);
                rvProducts.setVisibility(View.GONE);
                ProductsSwipeRefreshLayout.setRefreshing(false);
                pbLoadingProducts.setVisibility(View.GONE);
            }


        } catch (JSONException e) {
            // A body without a valid "products" array ends here: the indicator stops, and the
            // other views keep their current visibility.
            e.printStackTrace();
            ProductsSwipeRefreshLayout.setRefreshing(false);
        }
    }



    /**
     * Returns true only when the permission is already granted. Otherwise it starts either the
     * system prompt or the settings dialog and returns false at once, and the outcome of the
     * prompt arrives later in onRequestPermissionsResult.
     */
    public boolean checkWriteInternalStoragePermission() {
        int result = ContextCompat.checkSelfPermission(SearchResult.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            // From Android 6.0 on, a user who chose not to be asked again is sent to the settings
            // dialog, because the system prompt would not appear.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (PermissionUtils.neverAskAgainSelected(SearchResult.this, "WRITE_EXTERNAL_STORAGE",
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showGoToSettingsDialog();
                } else {
                    ActivityCompat.requestPermissions(SearchResult.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        WRITE_EXTERNAL_STORAGE);
                }
            } else {
                // Before Android 6.0 there is no never-ask-again state to check, so the request is
                // made directly.
                ActivityCompat.requestPermissions(SearchResult.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        WRITE_EXTERNAL_STORAGE);
            }

            return false;
        }
    }

    /**
     * Offers to open this app's system settings page, where the permission can be granted by hand;
     * either button dismisses the dialog.
     */
    public void showGoToSettingsDialog() {
        final ConfirmationDialog dialog = new ConfirmationDialog(SearchResult.this);
        String strMsg = getResources().getString(R.string.WriteExternalStoragePermissionMsg);
        dialog.setTitle(R.string.RequestPermissions);
        dialog.setMessage(GlobalFunctions.getSpannedText(strMsg));

        final AlertDialog alertDialog = dialog.create();
        alertDialog.show();

        dialog.setPositiveButton(getString(R.string.GoToSettings), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // A "package" URI naming this app selects its details page in Settings.
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);

                alertDialog.dismiss();
            }
        });
        dialog.setNegativeButton(getString(R.string.Cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        if (requestCode == WRITE_EXTERNAL_STORAGE) {
            // An empty result array, which the system returns when the request is interrupted, is
            // treated as a denial.
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                GlobalFunctions.showCenterToastMsg(getBaseContext(),
                        getString(R.string.SharePermissionIsGarantedSuccessfully));
            } else {
                // Records the denial under the same key that neverAskAgainSelected is queried
                // with, so a later check can decide whether to show the settings dialog.
                PermissionUtils.setShouldShowStatus(SearchResult.this,
                        "WRITE_EXTERNAL_STORAGE", Manifest.permission.WRITE_EXTERNAL_STORAGE);
                GlobalFunctions.showCenterToastMsg(getBaseContext(),
                        getString(R.string.AccessStorageDeniedMsg));
            }
        }
    }
}
