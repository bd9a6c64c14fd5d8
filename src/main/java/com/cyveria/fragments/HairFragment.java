/*
 * Lists the products of one fixed category in a vertical RecyclerView with pull-to-refresh,
 * back-to-top and tap-to-retry controls. onCreateView wires the views, wraps lstProducts in a
 * BrandAdapter, registers the listeners and calls getData once. getData sends the category and
 * user id as a POST through the shared Volley queue, and showJSON turns a usable reply into
 * Product objects and decides which of the list, no-data text, spinner or offline panel is shown.
 * onResume refetches only when a user id appeared after view creation or the stored refresh flag
 * reads "1", and showJSON sets that flag back to "0".
 */
package com.cyveria.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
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
import com.cyveria.adapters.BrandAdapter;
import com.cyveria.classes.Category;
import com.cyveria.classes.Product;
import com.cyveria.data.SharedPreference;
import com.cyveria.data.SharedPreferenceKeys;
import com.cyveria.globals.GlobalFunctions;
import com.cyveria.interfaces.FragmentInterface;
import com.cyveria.utils.RecyclerViewPositionHelper;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class HairFragment extends Fragment implements FragmentInterface {
    private Context mContext;

    /**
     * Owned by this fragment and shared with brandAdapter from construction; showJSON empties and
     * refills it on each successful response.
     */
    private List<Product> lstProducts;

    private BrandAdapter brandAdapter;

    private ImageButton btnBackToTop;

    private SwipeRefreshLayout hairBeautySwipeRefreshLayout;
    private RecyclerView rvHairBeauty;
    private RecyclerViewPositionHelper mRecyclerViewHelper;
    private LinearLayout lytNoInternetConnection;
    private TextView tvTapToRetry;
    private TextView tvNoDataFound;
    private RelativeLayout pbLoadingProducts;

    /**
     * Posted as the "category" parameter, so it selects which products this tab receives.
     */
    private int category = 13;
    /**
     * User id read once when the view is created; it serves as the baseline for the check in
     * onResume.
     */
    private String DEFAULT_USER_ID;

    public HairFragment() {
        // Required empty public constructor
    }

    /**
     * The fragment lifecycle calls this after onCreateView, so the fields it reads already hold
     * the view's adapter, list and baseline id.
     */
    @Override
    public void onResume() {
        super.onResume();
        String user_id = SharedPreference.getData(mContext, SharedPreferenceKeys.getUserIDKey());

        String update_favorites =  SharedPreference.getData(mContext, SharedPreferenceKeys.getUpdateFavoritesRequiredInHairTabKey());

        // Refetches when the baseline id was empty and the current one is not (for example "" then
        // "12"), or when the flag equals "1"; otherwise the cached list is reused.
        if((DEFAULT_USER_ID.equals("") && !user_id.equals(""))  || update_favorites.equals("1"))
        {
            getData();
        }
        else {
            // The cached products are handed to the adapter again so the rows reflect the current
            // list without a network call.
            brandAdapter.updateData(lstProducts);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_hair, container, false);

        // Taken from the inflated view and used by all listeners and requests, so it is set before
        // anything else needs it.
        mContext = view.getContext();

        tvNoDataFound = view.findViewById(R.id.tvNoDataFound);
        pbLoadingProducts = view.findViewById(R.id.pbLoadingProducts);
        rvHairBeauty = view.findViewById(R.id.rvHairBeauty);
        // With the animator removed, updateData redraws rows without item change animations.
        rvHairBeauty.setItemAnimator(null);

        hairBeautySwipeRefreshLayout = view.findViewById(R.id.hairBeautySwipeRefreshLayout);
        hairBeautySwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        lytNoInternetConnection = view.findViewById(R.id.lytNoInternetConnection);
        tvTapToRetry = view.findViewById(R.id.tvTapToRetry);
        btnBackToTop = view.findViewById(R.id.btnBackToTop);

        // Read before the first fetch; onResume compares later reads against this value.
        DEFAULT_USER_ID = SharedPreference.getData(mContext, SharedPreferenceKeys.getUserIDKey());

        lstProducts = new ArrayList<>();

        // The adapter gets lstProducts itself, so showJSON's changes land in the list it was built
        // with.
        brandAdapter = new BrandAdapter(mContext, lstProducts, "http://shop.example/pm/android_app_api/store_client/hair_slide/");
        rvHairBeauty.setAdapter(brandAdapter);
        rvHairBeauty.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));

        // First load begins once all views and the adapter exist; the listeners are attached right
        // after.
        getData();

        btnBackToTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rvHairBeauty.smoothScrollToPosition(0);
                btnBackToTop.setVisibility(View.GONE);
            }
        });

        rvHairBeauty.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // A helper is made anew from the scrolled RecyclerView on each scroll callback.
                mRecyclerViewHelper = RecyclerViewPositionHelper.createHelper(recyclerView);

                int pos = mRecyclerViewHelper.findFirstVisibleItemPosition();
                Log.d("Position", String.valueOf(pos));

                // The button appears once the first visible index is 4 or more and hides at 3 or
                // less.
                if(pos > 3){
                    btnBackToTop.setVisibility(View.VISIBLE);
                }
                else {
                    btnBackToTop.setVisibility(View.GONE);
                }
            }
        });

        tvTapToRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean checkInternetConnection = GlobalFunctions.checkInternetConnection(mContext);

                // A tap while offline does nothing; with a connection the spinner is shown before
                // the fetch.
                if (checkInternetConnection) {
                    pbLoadingProducts.setVisibility(View.VISIBLE);
                    getData();
                }
            }
        });

        hairBeautySwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                boolean isNetworkConnected = GlobalFunctions.checkInternetConnection(mContext);

                if(isNetworkConnected){
                    getData();
                }
                else{
                    // When offline, the refresh ends right away and the list is replaced by the
                    // offline panel, and no request is made.
                    hairBeautySwipeRefreshLayout.setRefreshing(false);
                    pbLoadingProducts.setVisibility(View.GONE);
                    rvHairBeauty.setVisibility(View.GONE);
                    lytNoInternetConnection.setVisibility(View.VISIBLE);
                }
            }
        });

        return view;
    }

    /**
     * Sends one POST for this tab. A usable reply goes to showJSON; a Volley error, an empty body
     * or the text "error" ends in the same state as being offline: spinners stopped and the
     * offline panel shown.
     */
    private void getData() {
        // Cleared before checking the connection so the panel disappears during a retry; each
        // failure branch shows it again.
        lytNoInternetConnection.setVisibility(View.GONE);
        boolean isNetworkConnected = GlobalFunctions.checkInternetConnection(mContext);

        if(isNetworkConnected){

            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://shop.example/pm/android_app_api/store_client/getProductsByCategory.php", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    // An empty body and the literal "error" are both handled as failures rather
                    // than parsed.
                    if(!response.equals("") && !response.equals("error")){
                        showJSON(response);
                    }
                    else {
                        hairBeautySwipeRefreshLayout.setRefreshing(false);
                        pbLoadingProducts.setVisibility(View.GONE);
                        lytNoInternetConnection.setVisibility(View.VISIBLE);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    hairBeautySwipeRefreshLayout.setRefreshing(false);
                    pbLoadingProducts.setVisibility(View.GONE);
                    lytNoInternetConnection.setVisibility(View.VISIBLE);
                }
            }){
                // Built by Volley when the body is encoded, so a user id stored after getData was
                // called is still picked up.
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new Hashtable<String, String>();
                    params.put("category", String.valueOf(category));

                    String user_id = SharedPreference.getData(mContext, SharedPreferenceKeys.getUserIDKey());
                    // A missing user id is sent as "0".
                    params.put("user_id", user_id.equals("") ? "0": user_id);
                    return params;
                }

            };

            // Every attempt uses a 10000 ms timeout.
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

            // Queued on the shared queue from GlobalFunctions; the listeners above handle the
            // outcome.
            RequestQueue requestQueue = GlobalFunctions.getRequestQueue(mContext);
            requestQueue.add(stringRequest);
        }
        else {
            hairBeautySwipeRefreshLayout.setRefreshing(false);
            pbLoadingProducts.setVisibility(View.GONE);
            lytNoInternetConnection.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Turns the reply into Product objects in lstProducts, then shows the list or the no-data
     * text. Bad fields in one element are caught per element so the loop moves on to the next one.
     * If the whole reply is not a JSON object with a "products" array, the outer catch only stops
     * the refresh spinner.
     */
    private void showJSON(String response) {
        // Emptied first so the new reply replaces the previous products rather than adding to
        // them.
        lstProducts.clear();


        try {
            JSONObject jsonObject = new JSONObject(response);

            JSONArray productsJSONArray = jsonObject.getJSONArray("products");

            for (int i = 0; i < productsJSONArray.length(); i++){

                Product product = new Product();

                try {
                    JSONObject productJSON = productsJSONArray.getJSONObject(i);

                    product.setId(productJSON.getInt("id"));
                    product.setReference(productJSON.getString("reference"));
                    product.setDescription(GlobalFunctions.decodeStr(productJSON.getString("description")));
                    product.setUnits(productJSON.getString("units"));
                    product.setRayon(productJSON.getString("rayon"));
                    // Numeric fields arrive as strings and are parsed as ints; text such as "abc"
                    // throws NumberFormatException, caught below with the JSON errors.
                    product.setPrice(Integer.parseInt(productJSON.getString("price")));
                    product.setFilename(productJSON.getString("filename"));
                    product.setStock_qty(Integer.valueOf(productJSON.getString("stock_qty")));

                    int isFavoriteProduct = Integer.parseInt(productJSON.getString("is_favorite"));

                    // Only the value 1 counts as a favorite; any other number sets it to false.
                    if(isFavoriteProduct == 1){
                        product.setFavorite(true);
                    }
                    else{
                        product.setFavorite(false);
                    }

                    Category category = new Category();
                    category.setCategory_id(Integer.parseInt(productJSON.getString("category_id")));
                    category.setCategory_en(productJSON.getString("category_en"));
                    category.setCategory_fr(productJSON.getString("category_fr"));
                    category.setCategory_logo(productJSON.getString("category_logo"));

                    product.setCategory(category);

                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                    hairBeautySwipeRefreshLayout.setRefreshing(false);
                }

                lstProducts.add(product);
            }

            // Zero parsed elements lead to the else branch, which hides the list and shows the
            // no-data text.
            if(lstProducts.size() > 0){
                brandAdapter.updateData(lstProducts);
                hairBeautySwipeRefreshLayout.setRefreshing(false);
                pbLoadingProducts.setVisibility(View.GONE);
                tvNoDataFound.setVisibility(View.GONE);
                rvHairBeauty.setVisibility(View.VISIBLE);
            }
            else{
                tvNoDataFound.setText(mContext.getString(R.string.NoDataFound));
                tvNoDataFound.setVisibility(View.VISIBLE);
                rvHairBeauty.setVisibility(View.GONE);
                hairBeautySwipeRefreshLayout.setRefreshing(false);
                pbLoadingProducts.setVisibility(View.GONE);
            }


        } catch (JSONException e) {
            e.printStackTrace();
            hairBeautySwipeRefreshLayout.setRefreshing(false);
        }

        // Reached after both successful and failed parses, so onResume will not refetch on the
        // next resume unless the flag is set to "1" again or the user id condition holds.
        SharedPreference.setData(mContext, SharedPreferenceKeys.getUpdateFavoritesRequiredInHairTabKey(), "0");
    }

    /**
     * No action is taken when this tab becomes visible.
     */
    @Override
    public void fragmentBecameVisible() {
    }
}
