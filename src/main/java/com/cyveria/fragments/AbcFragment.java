/*
 * Shows a vertical list of products that the server returns for category 2, with pull-to-refresh,
 * a tap-to-retry link, a back-to-top button and separate views for empty results and lost
 * connection. onCreateView binds the views and listeners, builds the adapter over lstProducts and
 * starts the first getData call. getData posts the category and user id through the shared Volley
 * queue, and its response listener hands the body to showJSON, which refills lstProducts and
 * switches which views are visible. onResume fetches again when a user id has appeared since the
 * view was built or when this tab's favorites flag reads "1"; showJSON writes "0" back after each
 * parse.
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
 * The FragmentInterface method is left empty, so loading is driven only by the lifecycle callbacks
 * and the user's gestures.
 */
public class AbcFragment extends Fragment implements FragmentInterface {

    /**
     * Taken from the inflated root in onCreateView and still null before it, while every
     * preference read, connectivity check and request-queue call below uses it.
     */
    private Context mContext;

    private RelativeLayout pbLoadingProducts;
    private RecyclerView rvAbcProducts;
    private SwipeRefreshLayout abcProductsSwipeRefreshLayout;
    private LinearLayout lytNoInternetConnection;
    private TextView tvTapToRetry;
    private ImageButton btnBackToTop;

    private RecyclerViewPositionHelper mRecyclerViewHelper;
    /**
     * The user id as it was when the view was built; it is assigned only in onCreateView, and
     * onResume compares the current id against it.
     */
    private String DEFAULT_USER_ID;

    /**
     * Sent unchanged as the "category" POST parameter on every request from this tab.
     */
    private int category = 2;
    /**
     * The same list instance is given to the adapter at construction, and showJSON clears and
     * refills it in place before calling updateData.
     */
    private List<Product> lstProducts;
    private BrandAdapter brandAdapter;
    private TextView tvNoDataFound;

    @Override
    public void fragmentBecameVisible() {

    }

    @Override
    public void onResume() {
        super.onResume();

        //check if there is a user connected
        String userId = SharedPreference.getData(mContext, SharedPreferenceKeys.getUserIDKey());
        // The flag key is specific to this tab, so a favorites change flagged for another tab does
        // not trigger a fetch here.
        String isUpdateRequired = SharedPreference.getData(mContext, SharedPreferenceKeys.getUpdateFavoritesRequiredInAbcTabKey());

        //Update the data from server if a user connected or if the favorites have been modified
        if ((DEFAULT_USER_ID.equals("") && !userId.equals("")) || isUpdateRequired.equals("1")) {
            getData();
        }else {
            // No network call on this path; the adapter is handed the list it already holds so
            // that rows are bound again.
            brandAdapter.updateData(lstProducts);
        }

    }

    /**
     * Android recreates fragments through a public no-argument constructor, so this one must stay
     * and take no arguments.
     */
    public AbcFragment() {

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_abc, container, false);

        // Stored before anything else because the preference read and getData further down both
        // need a Context.
        mContext = root.getContext();

        //no data available view
        tvNoDataFound = root.findViewById(R.id.tvNoDataFound);

        pbLoadingProducts = root.findViewById(R.id.pbLoadingProducts);


        rvAbcProducts = root.findViewById(R.id.rvAbcProducts); //RecyclerView

        // Turning off item animations makes updateData redraw rows in place without animating
        // them.
        rvAbcProducts.setItemAnimator(null);

        abcProductsSwipeRefreshLayout = root.findViewById(R.id.abcProductsSwipeRefreshLayout);
        // Tints the pull-to-refresh spinner with the app's primary color.
        abcProductsSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        lytNoInternetConnection = root.findViewById(R.id.lytNoInternetConnection);
        tvTapToRetry = root.findViewById(R.id.tvTapToRetry);

        btnBackToTop = root.findViewById(R.id.btnBackToTop);

        //get connected user id
        DEFAULT_USER_ID = SharedPreference.getData(mContext, SharedPreferenceKeys.getUserIDKey());

        lstProducts = new ArrayList<>();

        //Get data and bind the RecyclerView using the adapter.
        brandAdapter = new BrandAdapter(mContext, lstProducts, "http://shop.example/pm/android_app_api/cyveria_client/abc_slide/");
        // The adapter is attached while the list is still empty; rows appear once showJSON refills
        // the list and calls updateData.
        rvAbcProducts.setAdapter(brandAdapter);

        //Create a LayoutManager and set it to the RecyclerView
        rvAbcProducts.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));

        //get data from the server
        getData();

        //Back To Top button listener
        btnBackToTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rvAbcProducts.smoothScrollToPosition(0);
                // Hidden at once; during the smooth scroll the scroll listener sets its visibility
                // again from the first visible position.
                btnBackToTop.setVisibility(View.GONE);
            }
        });


        //RecyclerView onScroll Listener
        rvAbcProducts.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The helper is rebuilt from the RecyclerView on every scroll callback, so the
                // field only ever holds the latest one.
                mRecyclerViewHelper = RecyclerViewPositionHelper.createHelper(recyclerView);
                int position = mRecyclerViewHelper.findFirstVisibleItemPosition();
                Log.d("Position", String.valueOf(position));

                // The button shows once the first visible row is index 4 or later: at index 4 it
                // is visible, at index 3 it is hidden.
                if (position > 3) {
                    btnBackToTop.setVisibility(View.VISIBLE);
                } else {
                    btnBackToTop.setVisibility(View.GONE);
                }
            }
        });

        // TapToRetry  button
        tvTapToRetry.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When offline the tap does nothing, and the no-connection layout stays on screen.
                if (GlobalFunctions.checkInternetConnection(mContext))
                {
                    // The full-screen loader is shown before fetching; showJSON or one of
                    // getData's failure branches hides it again.
                    pbLoadingProducts.setVisibility(View.VISIBLE);
                    getData();
                }
            }
        });


        // SwipeRefreshLayout
        abcProductsSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (GlobalFunctions.checkInternetConnection(mContext))
                {
                    getData();
                }
                else
                {
                    // When a pull happens offline the list is hidden as well, and it is shown
                    // again only after showJSON receives at least one product.
                    abcProductsSwipeRefreshLayout.setRefreshing(false);
                    pbLoadingProducts.setVisibility(View.GONE);
                    rvAbcProducts.setVisibility(View.GONE);
                    lytNoInternetConnection.setVisibility(View.VISIBLE);
                }
            }
        });


        return root;
    }



    private void getData() {

        // Hidden first so that each failure branch below can show it again, while a successful
        // response leaves it hidden.
        lytNoInternetConnection.setVisibility(View.GONE);

        if (GlobalFunctions.checkInternetConnection(mContext))
        {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://shop.example/pm/android_app_api/cyveria_client/getProductsByCategory.php",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            // A body that is exactly "" or "error" is treated like a network
                            // failure; any other text goes to showJSON, which catches parse errors
                            // itself.
                            if (!response.equals("") && !response.equals("error"))
                            {
                                showJSON(response);
                            }
                            else
                            {
                                abcProductsSwipeRefreshLayout.setRefreshing(false);
                                pbLoadingProducts.setVisibility(View.GONE);
                                lytNoInternetConnection.setVisibility(View.VISIBLE);
                            }

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Reached for Volley failures such as timeouts or HTTP errors; it
                            // resets the same three views as an empty body does.
                            abcProductsSwipeRefreshLayout.setRefreshing(false);
                            pbLoadingProducts.setVisibility(View.GONE);
                            lytNoInternetConnection.setVisibility(View.VISIBLE);
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    // Volley calls this when it builds the POST body, so the user id is read at
                    // send time rather than when the request is created.
                    Map<String, String> params = new Hashtable<>();

                    params.put("category", String.valueOf(category));

                    String user_id = SharedPreference.getData(mContext, SharedPreferenceKeys.getUserIDKey());
                    // A missing user is sent as "0": with no stored id the body carries category
                    // "2" and user_id "0".
                    params.put("user_id", (user_id.equals("")) ? "0" :user_id);


                    return params;
                }
            };

            // Each attempt may take up to 10000 ms, since Volley timeouts are in milliseconds; the
            // retry count of 10000 never produces a retry because retry() rethrows.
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

            //Adding request to request queue
            GlobalFunctions.getRequestQueue(mContext).add(stringRequest);
        }
        else
        {
            // No request is queued offline; the spinners stop and the no-connection layout shows,
            // while the list keeps whatever it held before.
            abcProductsSwipeRefreshLayout.setRefreshing(false);
            pbLoadingProducts.setVisibility(View.GONE);
            lytNoInternetConnection.setVisibility(View.VISIBLE);
        }

    }



    /**
     * Rebuilds lstProducts from a JSON object holding a "products" array, shows the list or the
     * no-data view, and then sets this tab's favorites flag back to "0", which happens even when
     * parsing fails.
     */
    private void showJSON(String json) {
        //Clear the products list before reloading it
        lstProducts.clear();

        try {
            Product obj;
            JSONObject jsonData = new JSONObject(json);
            // A body without a "products" array throws here and lands in the outer catch, after
            // the list has already been cleared.
            JSONArray jsonArray = jsonData.getJSONArray("products");

            for (int i = 0; i < jsonArray.length(); i++) {
                obj = new Product();
                // Each entry gets its own try, so one bad entry does not stop the ones after it
                // from being read.
                try {
                    JSONObject jo = jsonArray.getJSONObject(i);

                    obj.setId(jo.getInt("id"));
                    obj.setReference(jo.getString("reference"));
                    obj.setDescription(GlobalFunctions.decodeStr(jo.getString("description")));
                    obj.setUnits(jo.getString("units"));
                    obj.setRayon(jo.getString("rayon"));
                    // Price and stock arrive as strings and are parsed as ints; a value such as
                    // "12.5" or "" throws NumberFormatException.
                    obj.setPrice(Integer.parseInt(jo.getString("price")));
                    obj.setFilename(jo.getString("filename"));
                    obj.setStock_qty(Integer.valueOf(jo.getString("stock_qty")));

                    // A parsed value of 1 marks the product as a favorite, while 0 or any other
                    // integer leaves it unmarked.
                    if (Integer.parseInt(jo.getString("is_favorite")) == 1)
                        obj.setFavorite(true);
                    else
                        obj.setFavorite(false);


                    //Category
                    Category category = new Category();
                    // Each product gets its own Category object, built from the category fields
                    // carried by the same entry.
                    category.setCategory_id(Integer.parseInt(jo.getString("category_id")));
                    category.setCategory_en(jo.getString("category_en"));
                    category.setCategory_fr(jo.getString("category_fr"));
                    category.setCategory_logo(jo.getString("category_logo"));

                    //Category object has to be added to product's related data
                    obj.setCategory(category);

                } catch (JSONException | NumberFormatException e) {
                    // A bad field stops reading of this entry only: setters already called keep
                    // their values, the later ones are skipped, and the object is still added
                    // below.
                    e.printStackTrace();
                    abcProductsSwipeRefreshLayout.setRefreshing(false);
                }
                //Add product object to the product's list object
                lstProducts.add(obj);
            }

            // Any entry, even a partly filled one, counts here, so only an empty "products" array
            // reaches the no-data branch.
            if (lstProducts.size() > 0)
            {

                brandAdapter.updateData(lstProducts);
                abcProductsSwipeRefreshLayout.setRefreshing(false);
                pbLoadingProducts.setVisibility(View.GONE);
                tvNoDataFound.setVisibility(View.GONE);
                //View products list
                rvAbcProducts.setVisibility(View.VISIBLE);
            }
            else
            {
                // An empty array shows the no-data message in place of the list and stops both
                // loaders.
                tvNoDataFound.setText(mContext.getString(R.string.NoDataFound));
                tvNoDataFound.setVisibility(View.VISIBLE);
                rvAbcProducts.setVisibility(View.GONE);
                abcProductsSwipeRefreshLayout.setRefreshing(false);
                pbLoadingProducts.setVisibility(View.GONE);
            }


        } catch (JSONException e) {
            // When the outer JSON cannot be read only the pull spinner is stopped; the list was
            // already cleared above and the adapter is not called again.
            e.printStackTrace();
            abcProductsSwipeRefreshLayout.setRefreshing(false);
        }

        //After receiving data from server must change the value of isUpdateFavoritesRequired to 0
        SharedPreference.setData(mContext, SharedPreferenceKeys.getUpdateFavoritesRequiredInAbcTabKey(), "0");
    }
}
