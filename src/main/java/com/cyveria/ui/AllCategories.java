/*
 * Shows the category list. onCreate wires the views and an adapter over a list this activity owns,
 * then getData posts a Volley request whose response showJSON parses into that same list. A
 * loading spinner, a no-data text and a no-connection panel with a retry link are toggled to match
 * each outcome. The list object is never replaced; it is cleared and refilled in place, and the
 * adapter is then notified.
 */
package com.cyveria.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cyveria.R;
import com.cyveria.adapters.AllCategoriesAdapter;
import com.cyveria.classes.Category;
import com.cyveria.globals.GlobalFunctions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllCategories extends AppCompatActivity {

    private RecyclerView rvCategories;
    private TextView tvNoDataFound;
    private RelativeLayout pbLoadingCategories;
    private LinearLayout lytNoInternetConnection;
    private List<Category> lstCategories;
    private AllCategoriesAdapter allCategoriesAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.all_categories);

        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvNoDataFound = findViewById(R.id.tvNoDataFound);
        pbLoadingCategories = findViewById(R.id.pbLoadingCategories);
        rvCategories = findViewById(R.id.rvCategories);
        lytNoInternetConnection = findViewById(R.id.lytNoInternetConnection);

        lstCategories = new ArrayList<>();
        allCategoriesAdapter = new AllCategoriesAdapter(this, lstCategories);
        rvCategories.setAdapter(allCategoriesAdapter);
        rvCategories.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        getData();

        findViewById(R.id.tvTapToRetry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry tap reloads only when a connection is present; otherwise it does
                // nothing.
                if (GlobalFunctions.checkInternetConnection(getBaseContext())) {
                    // Shows the spinner again because a failed load hid it.
                    pbLoadingCategories.setVisibility(View.VISIBLE);
                    getData();
                }
            }
        });
    }

    public void getData() {
        // Hides any earlier no-connection panel before trying again.
        lytNoInternetConnection.setVisibility(View.GONE);
        if (GlobalFunctions.checkInternetConnection(getBaseContext())) {
            // A POST with no body parameters. Volley runs both listeners on the main thread, so
            // they may touch views.
            StringRequest stringRequest = new StringRequest(Request.Method.POST,
                    "http://shop.example/pm/android_app_api/cyveria_client/getCategories.php",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            showJSON(response);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Every Volley failure, whether a timeout or a server error, is shown
                            // as the no-connection panel.
                            pbLoadingCategories.setVisibility(View.GONE);
                            lytNoInternetConnection.setVisibility(View.VISIBLE);
                        }
                    });

            stringRequest.setRetryPolicy(new RetryPolicy() {
                @Override
                public int getCurrentTimeout() {
                    // Each attempt waits up to 10 seconds.
                    return 10000;
                }

                @Override
                public int getCurrentRetryCount() {
                    return 10000;
                }

                @Override
                public void retry(VolleyError error) throws VolleyError {
                    // Rethrowing ends the request on its first failure, so the error listener runs
                    // without any retry.
                    throw error;
                }
            });

            RequestQueue requestQueue = GlobalFunctions.getRequestQueue(this);
            requestQueue.add(stringRequest);
        } else {
            // Offline before sending: no request is made and the retry panel is shown.
            pbLoadingCategories.setVisibility(View.GONE);
            lytNoInternetConnection.setVisibility(View.VISIBLE);
        }
    }

    private void showJSON(String response) {
        // Cleared first so a retry does not append a second copy of the categories.
        lstCategories.clear();
        try {
            // Expects {"categories": [...]} with string fields. category_id arrives as text and is
            // parsed to an int, e.g. "7" becomes 7.
            JSONArray categoriesArray = new JSONObject(response).getJSONArray("categories");
            for (int i = 0; i < categoriesArray.length(); i++) {
                JSONObject jsonObj = categoriesArray.getJSONObject(i);
                Category category = new Category();
                category.setCategory_id(Integer.parseInt(jsonObj.getString("category_id")));
                category.setCategory_en(jsonObj.getString("category_en"));
                category.setCategory_fr(jsonObj.getString("category_fr"));
                category.setCategory_logo(jsonObj.getString("category_logo"));
                lstCategories.add(category);
            }
        } catch (JSONException e) {
            // A JSON error stops the loop; categories parsed before it stay in the list and are
            // still shown.
            e.printStackTrace();
        }

        allCategoriesAdapter.notifyDataSetChanged();
        pbLoadingCategories.setVisibility(View.GONE);
        // An empty result, whether from an empty array or a parse error on the first item, shows
        // the no-data text in place of the list.
        tvNoDataFound.setVisibility(lstCategories.size() > 0 ? View.GONE : View.VISIBLE);
        rvCategories.setVisibility(lstCategories.size() > 0 ? View.VISIBLE : View.GONE);
    }
}
