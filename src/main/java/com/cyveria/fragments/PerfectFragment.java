/*
 * Lists the products of one fixed category in a pull-to-refresh RecyclerView, with retry when
 * offline and a back-to-top shortcut. onCreateView wires the views and captures the user ID known
 * at that moment, builds a BrandAdapter over an empty product list and starts the first fetch.
 * getData sends a POST with the category and user ID. Its success callback passes a non-error body
 * to showJSON, which refills the shared list, updates the adapter and the visible state, and
 * resets this tab's favorites-update flag. onResume uses the stored user ID and that flag to
 * decide whether to fetch again or only re-push the list it already has.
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
 * getData, showJSON and onResume all depend on fields that only onCreateView assigns, so none of
 * them can run before the view has been created.
 */
public class PerfectFragment extends Fragment implements FragmentInterface {

    //Variables
    private String DEFAULT_USER_ID;

    //Context
    private Context mContext;

    //Views
    private TextView tvNoDataFound, tvTapToRetry;
    private RelativeLayout pbLoadingProducts;
    private RecyclerView rvPerfectProducts;
    private BrandAdapter brandAdapter;
    private SwipeRefreshLayout perfectProductsSwipeRefreshLayout;
    private LinearLayout lytNoInternetConnection;
    private ImageButton btnBackToTop;

    //Others
    private RecyclerViewPositionHelper mRecyclerViewHelper;
    /**
     * The same list object the adapter was built with. showJSON empties and refills it in place,
     * then passes it to updateData.
     */
    private List<Product> lstProducts;
    /**
     * Posted unchanged as the "category" parameter of every product request from getData.
     */
    private int category = 1;

    public PerfectFragment()
    {

    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Both preference values are read again on every resume, so changes made in other screens
        // since the last visit are taken into account.
        String mUserID = SharedPreference.getData(mContext, SharedPreferenceKeys.getUserIDKey());
        String mUpdateFavorites = SharedPreference.getData(mContext, SharedPreferenceKeys.getUpdateFavoritesRequiredInPerfectTabKey());
        // A fetch happens if the user was signed out at view creation and is signed in now
        // (creation value "", current value "7"), or if this tab's update flag is "1".
        // DEFAULT_USER_ID changes only when onCreateView runs again, so after a sign-in each
        // resume refetches until the view is recreated.
        if((DEFAULT_USER_ID.equals("") && !mUserID.equals("")) || mUpdateFavorites.equals("1"))
        {
            getData();
        }
        else
        {
            // Nothing changed, so no request is sent. The adapter is handed the current list
            // again.
            brandAdapter.updateData(lstProducts);
        }

    }//END public void onResume()

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // mContext is taken from the inflated view first, because the preference read, the adapter
        // and the getData call below all need it.
        View rootView = inflater.inflate(R.layout.fragment_perfect, container, false);

        //Context
        mContext = rootView.getContext();

        //INIT VIEWS
        tvNoDataFound = rootView.findViewById(R.id.tvNoDataFound);
        pbLoadingProducts = rootView.findViewById(R.id.pbLoadingProducts);
        rvPerfectProducts = rootView.findViewById(R.id.rvPerfectProducts);
        // Removing the item animator makes updateData redraw rows immediately, without change
        // animations.
        rvPerfectProducts.setItemAnimator(null);
        perfectProductsSwipeRefreshLayout = rootView.findViewById(R.id.perfectProductsSwipeRefreshLayout);
        perfectProductsSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        lytNoInternetConnection = rootView.findViewById(R.id.lytNoInternetConnection);
        tvTapToRetry = rootView.findViewById(R.id.tvTapToRetry);
        btnBackToTop = rootView.findViewById(R.id.btnBackToTop);

        //GET USER ID
        DEFAULT_USER_ID = SharedPreference.getData(mContext, SharedPreferenceKeys.getUserIDKey());

        //LIST OF PRODUCTS
        lstProducts = new ArrayList<>();

        //ADAPTER
        brandAdapter = new BrandAdapter(mContext, lstProducts,
                "http://api.example/pm/android_app_api/cyveria_client/perfect_slide/");
        rvPerfectProducts.setAdapter(brandAdapter);
        rvPerfectProducts.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));

        // Starts loading as soon as the views are wired. The progress overlay keeps whatever
        // visibility the layout gives it.
        getData();

        btnBackToTop.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                rvPerfectProducts.smoothScrollToPosition(0);
                btnBackToTop.setVisibility(View.GONE);
            }
        });

        rvPerfectProducts.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A fresh helper wraps the RecyclerView on every scroll event. Its first visible
                // index drives the button: at 4 or above it is shown, and at 3 or below it is
                // hidden, so it appears once four full rows have scrolled past.
                mRecyclerViewHelper = RecyclerViewPositionHelper.createHelper(recyclerView);
                int position = mRecyclerViewHelper.findFirstVisibleItemPosition();
                Log.d("Position", String.valueOf(position));
                if(position > 3)
                {
                    btnBackToTop.setVisibility(View.VISIBLE);
                }
                else
                {
                    btnBackToTop.setVisibility(View.GONE);
                }
            }
        });

        tvTapToRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The retry tap is ignored without a connection. With one, the overlay is shown
                // before the request so the user sees loading feedback.
                if(GlobalFunctions.checkInternetConnection(mContext)){
                    //Showing Progress bar
                    pbLoadingProducts.setVisibility(View.VISIBLE);
                    //Getting Data
                    getData();
                }
            }
        });

        perfectProductsSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Online refreshes leave the spinner running until a callback in getData stops it.
                // Offline refreshes stop it immediately and replace the list with the offline
                // layout.
                if (GlobalFunctions.checkInternetConnection(mContext)) {
                    getData(); //HIDE SWIPE REFRESH LAYOUT (ON RESPONSE)
                } else {
                    perfectProductsSwipeRefreshLayout.setRefreshing(false);
                    pbLoadingProducts.setVisibility(View.GONE);
                    rvPerfectProducts.setVisibility(View.GONE);
                    lytNoInternetConnection.setVisibility(View.VISIBLE);
                }
            }
        });

        //END LISTENERS

        return rootView;

    }//END public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)

    /**
     * Part of FragmentInterface. The body is empty, so becoming visible triggers no work here.
     */
    @Override
    public void fragmentBecameVisible()
    {

    }//END public void fragmentBecameVisible()

    /**
     * Public, so code outside this fragment can request a reload. It assumes onCreateView has
     * already run, because it touches the views and mContext set there. The work is asynchronous:
     * the Volley queue from GlobalFunctions delivers the outcome to the listeners below.
     */
    public void getData() {
        //Hiding No Internet Connection Layout
        lytNoInternetConnection.setVisibility(View.GONE);
        //Check Internet Connection
        boolean connected = GlobalFunctions.checkInternetConnection(mContext);
        if (connected) {
            //Getting Data from Server
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/pm/android_app_api/cyveria_client/getProductsByCategory.php",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // The server signals failure with an empty body or the plain text
                            // "error". Both lead to the offline layout, the same outcome as a
                            // transport error.
                            if (!response.equals("") && !response.equals("error")) {
                                //Showing JSON
                                showJSON(response);
                            } else {
                                //Stopping Refresh Animation
                                perfectProductsSwipeRefreshLayout.setRefreshing(false);
                                pbLoadingProducts.setVisibility(View.GONE);
                                lytNoInternetConnection.setVisibility(View.VISIBLE);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    //Stopping Refresh Animation
                    perfectProductsSwipeRefreshLayout.setRefreshing(false);
                    pbLoadingProducts.setVisibility(View.GONE);
                    lytNoInternetConnection.setVisibility(View.VISIBLE);
                }
            }) {
                // Evaluated when Volley encodes the POST body, so it sends the user ID stored at
                // that moment. An empty ID becomes "0".
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new Hashtable<String, String>();
                    //Adding parameters to the request
                    params.put("category", String.valueOf(category));
                    String mUserID = SharedPreference.getData(mContext, SharedPreferenceKeys.getUserIDKey());
                    params.put("user_id", mUserID.equals("") ? "0" : mUserID);

                    return params;
                }
            };

            //Setting retry policy
            stringRequest.setRetryPolicy(new RetryPolicy()
            {
                @Override
                public int getCurrentTimeout()
                {
                    // The per-attempt timeout is 10000 ms, so a silent server produces an error
                    // after about 10 seconds.
                    return 10000;
                }

                @Override
                public int getCurrentRetryCount()
                {
                    return 10000;
                }

                @Override
                public void retry(VolleyError error) throws VolleyError {
                    // give up on the first failure; the error listener reports it
                    throw error;
                }
            });

            //Adding request to request queue
            RequestQueue requestQueue = GlobalFunctions.getRequestQueue(mContext);
            requestQueue.add(stringRequest);
        } else {
            //Stopping Refresh Animation
            perfectProductsSwipeRefreshLayout.setRefreshing(false);
            
            pbLoadingProducts.setVisibility(View.GONE);
            //Showing No Internet Connection Layout
            lytNoInternetConnection.setVisibility(View.VISIBLE);
        }

    }//END getData()

    /**
     * The list is emptied before parsing starts. A body without a parsable "products" array jumps
     * to the outer catch, which stops the spinner but does not call updateData.
     */
    private void showJSON(String response) {
        //Clearing List
        lstProducts.clear();

        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray result = jsonObject.getJSONArray("products");
            for (int i = 0; i < result.length(); i++)
            {
                Product item = new Product();
                try {
                    JSONObject object = result.getJSONObject(i);
                    item.setId(object.getInt("id"));
                    item.setReference(object.getString("reference"));
                    // Text fields are copied as given, except the description, which goes through
                    // GlobalFunctions.decodeStr. Price, stock and category ID are strings parsed
                    // to int, so "3.5" raises NumberFormatException and the inner catch takes it.
                    item.setDescription(GlobalFunctions.decodeStr(object.getString("description")));
                    item.setUnits(object.getString("units"));
                    item.setRayon(object.getString("rayon"));
                    item.setPrice(Integer.parseInt(object.getString("price")));
                    item.setFilename(object.getString("filename"));
                    item.setStock_qty(Integer.valueOf(object.getString("stock_qty")));
                    // Only the integer 1 sets the favorite mark. Values such as 0 or 5 clear it,
                    // and a non-numeric value goes to the inner catch.
                    if(Integer.parseInt(object.getString("is_favorite")) == 1)
                    {
                        item.setFavorite(true);
                    }
                    else
                    {
                        item.setFavorite(false);
                    }
                    // Declared inside the try block, this Category hides the int field of the same
                    // name for the rest of the block.
                    Category category = new Category();
                    category.setCategory_id(Integer.parseInt(object.getString("category_id")));
                    category.setCategory_en(object.getString("category_en"));
                    category.setCategory_fr(object.getString("category_fr"));
                    category.setCategory_logo(object.getString("category_logo"));

                    item.setCategory(category);
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                    //Stopping Refresh Animation
                    perfectProductsSwipeRefreshLayout.setRefreshing(false);
                }
                // An item is added for every array entry, including entries whose parsing threw
                // partway through. Two entries always yield two items.
                lstProducts.add(item);
            }

            // The no-data text appears only when the server returned an empty "products" array.
            // Any entry at all leads to the list branch.
            if (lstProducts.size() > 0) {
                //Updating Data
                brandAdapter.updateData(lstProducts);

                //Stopping Refresh Animation
                perfectProductsSwipeRefreshLayout.setRefreshing(false);

                //Hiding Progress Bar
                pbLoadingProducts.setVisibility(View.GONE);

                //Showing RecyclerView List
                tvNoDataFound.setVisibility(View.GONE);
                rvPerfectProducts.setVisibility(View.VISIBLE);

            } else {
                //HIDING THE LIST LAYOUT AND PROGRESS BAR AND SHOWING NO DATA FOUND TEXT VIEW
                tvNoDataFound.setText(mContext.getString(R.string.NoDataFound));
                tvNoDataFound.setVisibility(View.VISIBLE);
                rvPerfectProducts.setVisibility(View.GONE);
                //Stopping Refresh Animation
                perfectProductsSwipeRefreshLayout.setRefreshing(false);
                pbLoadingProducts.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            //Stopping Refresh Animation
            perfectProductsSwipeRefreshLayout.setRefreshing(false);
        }
        // Reached after success and after a caught parse error alike. The favorites flag is
        // therefore always reset to "0" once a response body reaches showJSON.
        SharedPreference.setData(mContext, SharedPreferenceKeys.getUpdateFavoritesRequiredInPerfectTabKey(), "0");
    }
}
