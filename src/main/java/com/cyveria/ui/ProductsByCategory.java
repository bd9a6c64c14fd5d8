/*
 * Shows the products of one category, whose id and name arrive as intent extras, in a vertical
 * list loaded from a server. onCreate wires the views and makes the first getData call. getData
 * posts the category and user id with Volley and hands a usable body to showJSON, which rebuilds
 * the shared product list and switches between the list, no-data, loading and no-connection views.
 * Pull-to-refresh and the tap-to-retry text call getData again with the same category id, and a
 * back-to-top button follows the scroll position. The class can also check and request the storage
 * write permission, with a dialog that leads to the app's settings page.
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
import com.cyveria.adapters.ProductsByCategoryAdapter;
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

public class ProductsByCategory extends AppCompatActivity {

    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult acts only on results
     * that carry this same value.
     */
    private int WRITE_EXTERNAL_STORAGE = 0;
    private RecyclerView rvProducts;
    private TextView tvNoDataFound;
    private RelativeLayout pbLoadingProducts;
    /**
     * The single list the adapter is built on; showJSON clears and refills this same instance on
     * every parsed response.
     */
    private List<Product> lstProducts;
    private ProductsByCategoryAdapter productsByCategoryAdapter;
    private SwipeRefreshLayout ProductsSwipeRefreshLayout;
    private LinearLayout lytNoInternetConnection;
    private ImageButton btnBackToTop;
    /**
     * Rebuilt on each scroll event from the RecyclerView handed to the listener, so it stays null
     * until the first scroll.
     */
    private RecyclerViewPositionHelper mRecyclerViewHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.products_by_category);

        //Cancel
        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView tvActionBarTitle = findViewById(R.id.tvActionBarTitle);
        tvActionBarTitle.setText(getIntent().getStringExtra("category_name"));

        // Final so that the retry, refresh and request callbacks below can reuse it; every reload
        // asks for this same category.
        final String category_id = getIntent().getStringExtra("category_id");

        tvNoDataFound = findViewById(R.id.tvNoDataFound);
        pbLoadingProducts = findViewById(R.id.pbLoadingProducts);
        rvProducts = findViewById(R.id.rvProducts);
        // With no item animator, rows are redrawn without change animations when showJSON refills
        // the list.
        rvProducts.setItemAnimator(null);
        ProductsSwipeRefreshLayout = findViewById(R.id.ProductsSwipeRefreshLayout);
        ProductsSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        lytNoInternetConnection = (LinearLayout) findViewById(R.id.lytNoInternetConnection);
        TextView tvTapToRetry = (TextView) findViewById(R.id.tvTapToRetry);
        btnBackToTop = findViewById(R.id.btnBackToTop);

        lstProducts = new ArrayList<>();
        // The adapter is given the same list instance that showJSON later clears and fills.
        productsByCategoryAdapter = new ProductsByCategoryAdapter(this, lstProducts);

        rvProducts.setAdapter(productsByCategoryAdapter);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rvProducts.setLayoutManager(mLayoutManager);
        // The first load starts only after the adapter and layout manager are attached, so its
        // response fills a list that is ready to show.
        getData(category_id);

        btnBackToTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rvProducts.smoothScrollToPosition(0);
                // Hidden at once rather than waiting for onScrolled to report a first position of
                // 3 or less during the smooth scroll.
                btnBackToTop.setVisibility(View.GONE);
            }
        });

        rvProducts.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                mRecyclerViewHelper = RecyclerViewPositionHelper.createHelper(recyclerView);
                int firstVisiblePosition = mRecyclerViewHelper.findFirstVisibleItemPosition();
                Log.d("Position" ,String.valueOf(firstVisiblePosition));
                // Uses the first visible adapter position: at position 4, the fifth row at the
                // top, the button appears; at 3 or less it is hidden.
                if (firstVisiblePosition > 3){
                    btnBackToTop.setVisibility(View.VISIBLE);
                } else {
                    btnBackToTop.setVisibility(View.GONE);
                }
            }
        });

        tvTapToRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When still offline the tap does nothing and the no-connection layout stays
                // visible; when online the loading overlay is shown before the reload.
                if (GlobalFunctions.checkInternetConnection(getBaseContext())) {
                    pbLoadingProducts.setVisibility(View.VISIBLE);
                    getData(category_id);
                }
            }
        });

        ProductsSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // When offline no request will stop the refresh spinner, so it is stopped
                        // here, and the list is hidden so that only the no-connection layout
                        // shows.
                        if (GlobalFunctions.checkInternetConnection(getBaseContext())) {
                            getData(category_id);
                        } else {
                            ProductsSwipeRefreshLayout.setRefreshing(false);
                            pbLoadingProducts.setVisibility(View.GONE);
                            rvProducts.setVisibility(View.GONE);
                            lytNoInternetConnection.setVisibility(View.VISIBLE);
                        }
                    }
                }
        );
    }


    /**
     * Loads the products for category_id and drives the views; the result arrives later on the
     * response or error listener. The no-connection layout is hidden first and shown again by any
     * failure path: offline, an empty or "error" body, or a Volley error. Each failure path also
     * stops the refresh spinner and hides the loading overlay.
     */
    public void getData(String category_id) {
        lytNoInternetConnection.setVisibility(View.GONE);
        if (GlobalFunctions.checkInternetConnection(getBaseContext())) {
            StringRequest stringRequest = new StringRequest(Request.Method.POST,
                    "https://shop.example/pm/android_app_api/cyveria_client/getProductsByCategory.php",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // The server reports failure with either an empty body or the literal
                            // text error; only other bodies are parsed.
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
                    })
                    //START PARAMS_TO_SEND
            {
                @Override
                protected Map<String, String> getParams() {
                    // Hashtable refuses null values, so a null category_id or user id throws here
                    // instead of being sent as an empty field.
                    Map<String, String> paramsToSend = new Hashtable<String, String>();
                    paramsToSend.put("category", category_id);
                    String user_id = SharedPreference.getData(getBaseContext(), SharedPreferenceKeys.getUserIDKey());
                    // An empty stored user id is sent as "0", so the user_id field always carries
                    // a value.
                    paramsToSend.put("user_id", (user_id.equals("")) ? "0" : user_id);
                    return paramsToSend;
                }
            }; //Finish PARAMS_TO_SEND

            // Each attempt times out after 10000 ms; because retry rethrows, the retry count
            // returned here never leads to a second attempt.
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

            RequestQueue requestQueue = GlobalFunctions.getRequestQueue(this);
            requestQueue.add(stringRequest);
        } else {
            ProductsSwipeRefreshLayout.setRefreshing(false);
            pbLoadingProducts.setVisibility(View.GONE);
            lytNoInternetConnection.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Parses a body of the form {"products":[...]} into Product objects, each with its Category,
     * and then updates the views. Apart from id, numeric fields arrive as strings and are parsed
     * with Integer. The list is cleared first, so a refresh replaces the rows instead of appending
     * to them.
     */
    private void showJSON(String response) {
        lstProducts.clear();

        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray myProductsArray = jsonObject.getJSONArray("products");
            Product localProduct;
            for (int i = 0; i < myProductsArray.length(); i++) {
                localProduct = new Product();
                // A product whose fields fail to parse is still added below, holding whatever the
                // setters stored before the failure; for that row only the refresh spinner is
                // stopped.
                try {
                    JSONObject jsonObj = myProductsArray.getJSONObject(i);
                    localProduct.setId(jsonObj.getInt("id"));
                    localProduct.setReference(jsonObj.getString("reference"));
                    localProduct.setDescription(GlobalFunctions.decodeStr(jsonObj.getString("description")));
                    localProduct.setUnits(jsonObj.getString("units"));
                    localProduct.setRayon(jsonObj.getString("rayon"));
                    localProduct.setPrice(Integer.parseInt(jsonObj.getString("price")));
                    localProduct.setFilename(jsonObj.getString("filename"));
                    localProduct.setStock_qty(Integer.valueOf(jsonObj.getString("stock_qty")));
                    // Example: "1" sets favorite, while "0" or "2" both leave it false.
                    if (Integer.parseInt(jsonObj.getString("is_favorite")) == 1) {
                        localProduct.setFavorite(true);
                    } else {
                        localProduct.setFavorite(false);
                    }
                    Category localCategory = new Category();
                    localCategory.setCategory_id(Integer.parseInt(jsonObj.getString("category_id")));
                    localCategory.setCategory_en(jsonObj.getString("category_en"));
                    localCategory.setCategory_fr(jsonObj.getString("category_fr"));
                    localCategory.setCategory_logo(jsonObj.getString("category_logo"));
                    localProduct.setCategory(localCategory);
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                    ProductsSwipeRefreshLayout.setRefreshing(false);
                }
                lstProducts.add(localProduct);
            }

            // An empty products array shows the no-data text in place of the list.
            if (lstProducts.size() > 0) {
                productsByCategoryAdapter.updateData(lstProducts);
                ProductsSwipeRefreshLayout.setRefreshing(false);
                pbLoadingProducts.setVisibility(View.GONE);
                tvNoDataFound.setVisibility(View.GONE);
                rvProducts.setVisibility(View.VISIBLE);
            } else {
                tvNoDataFound.setText(getString(R.string.NoDataFound));
                tvNoDataFound.setVisibility(View.VISIBLE);
                rvProducts.setVisibility(View.GONE);
                ProductsSwipeRefreshLayout.setRefreshing(false);
                pbLoadingProducts.setVisibility(View.GONE);
            }

        } catch (JSONException e) {
            // Reached when the body is not a JSON object or has no products array; only the
            // refresh spinner is stopped, and the other views keep their current visibility.
            e.printStackTrace();
            ProductsSwipeRefreshLayout.setRefreshing(false);
        }
    }


    /**
     * Returns true only when the storage write permission is already granted. Otherwise it either
     * shows the settings dialog, when PermissionUtils reports that the user chose never to be
     * asked again, or starts a runtime request whose outcome arrives later in
     * onRequestPermissionsResult. It returns false in both cases, so callers must not go on after
     * false.
     */
    public boolean checkWriteInternalStoragePermission() {
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // The never-ask-again state is checked only on API 23 and later; on older versions the
            // request is made directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //22= lollipop ,23 = Mashmallow
                if (PermissionUtils.neverAskAgainSelected(this, "WRITE_EXTERNAL_STORAGE", Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showGoToSettingsDialog();
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_STORAGE);
                }
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_STORAGE);
            }
            return false;
        }
        return true;
    }

    /**
     * Explains why storage access is needed and offers to open this app's system settings page,
     * where the permission can still be granted after a never-ask-again denial. The buttons are
     * attached after the dialog is shown, and both close it through the captured alertDialog.
     */
    public void showGoToSettingsDialog() {
        ConfirmationDialog dialog = new ConfirmationDialog(this);
        String msg = getResources().getString(R.string.WriteExternalStoragePermissionMsg);
        dialog.setTitle(R.string.RequestPermissions);
        dialog.setMessage(GlobalFunctions.getSpannedText(msg));
        final AlertDialog alertDialog = dialog.create();
        alertDialog.show();
        dialog
                .setPositiveButton(getString(R.string.GoToSettings), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // A package URI with this app's package name makes
                        // ACTION_APPLICATION_DETAILS_SETTINGS open this app's own details page.
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                        alertDialog.dismiss();
                    }
                });
        dialog
                .setNegativeButton(getString(R.string.Cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for any other request code are ignored.
        if (requestCode == WRITE_EXTERNAL_STORAGE) {
            // An empty grantResults array counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                GlobalFunctions.showCenterToastMsg(getBaseContext(), getString(R.string.SharePermissionIsGarantedSuccessfully));
            } else {
                // Records the denial under the same "WRITE_EXTERNAL_STORAGE" key that
                // neverAskAgainSelected reads in checkWriteInternalStoragePermission.
                PermissionUtils.setShouldShowStatus(this, "WRITE_EXTERNAL_STORAGE", Manifest.permission.WRITE_EXTERNAL_STORAGE);
                GlobalFunctions.showCenterToastMsg(getBaseContext(), getString(R.string.AccessStorageDeniedMsg));
            }
        }
    }

}
