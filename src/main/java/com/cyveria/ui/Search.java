/*
 * Runs a live search screen. With an empty field it shows saved history read from the local
 * database, or a placeholder when there is none. Once the trimmed text passes two characters it
 * queries the API and shows matches in a RecyclerView. Tapping a history row or pressing Done
 * opens SearchResult with product ids. lstReference, rebuilt on every onResume, is what the text
 * watcher, the response callback and the clear action consult to choose between history and
 * placeholder, and doneKeyword ties a Done press to the reply for its keyword.
 */
package com.cyveria.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyveria.R;
import com.cyveria.adapters.HistoryArrayAdapter;
import com.cyveria.adapters.SearchAdapter;
import com.cyveria.classes.StrResult;
import com.cyveria.data.DatabaseHelper;
import com.cyveria.dialogs.ConfirmationDialog;
import com.cyveria.globals.ApiClient;
import com.cyveria.globals.ApiInterface;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Search extends AppCompatActivity {
    
    EditText etSearch;
    TextView tvClearHistory;
    ListView lvHistory;
    ProgressBar pbLoading;
    RelativeLayout rlSearchPhoto;
    RecyclerView rvResult;
    SearchAdapter searchAdapter;
    /**
     * History entries loaded in onResume. Their count alone decides whether an empty field shows
     * the history list or the placeholder.
     */
    ArrayList<StrResult> lstReference;
    HistoryArrayAdapter hAdapter;
    Context context;
    private ApiInterface apiInterface;
    private List<StrResult> lstResult;
    // the keyword whose results the Done key opens once they arrive
    private String doneKeyword;
    DatabaseHelper myDb;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_dialog);
        
        // The base context backs the database helper and the history adapter.
        context = getBaseContext();
        myDb = new DatabaseHelper(context);
        lvHistory = findViewById(R.id.lvHistory);
        tvClearHistory = findViewById(R.id.tvClearHistory);
        pbLoading = findViewById(R.id.pbLoading);
        rlSearchPhoto = findViewById(R.id.rlSearchPhoto);
        rvResult = findViewById(R.id.rvResult);
        
        rvResult.setItemAnimator(null);
        rvResult.setHasFixedSize(true);
        RecyclerView.LayoutManager lManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        rvResult.setLayoutManager(lManager);
        
        View listViewHeader = getLayoutInflater().inflate(R.layout.history_listview_header, null);
        // The header takes list position 0 and is not clickable. getItemAtPosition goes through
        // the header-aware adapter, so click positions are used as given.
        lvHistory.addHeaderView(listViewHeader, null, false);
        
        lvHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A history row opens SearchResult with just its own id, for example id 7 as "7".
                StrResult sResult = (StrResult) lvHistory.getItemAtPosition(position);
                String ids = String.valueOf(sResult.getId());
                viewSearchResult(ids);
            }
        });
        
        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        etSearch = findViewById(R.id.etSearch);
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String keyword = etSearch.getText().toString().trim();
                // An empty field swaps the results out for the history list or, when there is no
                // history, for the placeholder.
                if(keyword.equals("") || (keyword.length() == 0)) {
                    rvResult.setVisibility(View.GONE);
                    if(lstReference.size() > 0) {
                        lvHistory.setVisibility(View.VISIBLE);
                        rlSearchPhoto.setVisibility(View.GONE);
                    }
                    else {
                        lvHistory.setVisibility(View.GONE);
                        rlSearchPhoto.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    // One- and two-character keywords change nothing. From the third character on,
                    // every edit sends a new request: "ab" does nothing and "abc" fetches.
                    if(keyword.length() > 2) {
                        fetchSearchResult(keyword);
                    }
                }
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                // Repeats the empty-field check once the edit has been applied.
                if(etSearch.getText().toString().trim().equals("")) {
                    rvResult.setVisibility(View.GONE);
                    if(lstReference.size() > 0) {
                        lvHistory.setVisibility(View.VISIBLE);
                        rlSearchPhoto.setVisibility(View.GONE);
                    }
                    else {
                        lvHistory.setVisibility(View.GONE);
                        rlSearchPhoto.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the Done action is handled, and returning true consumes it; any other
                // action returns false and gets the default handling.
                if(actionId == EditorInfo.IME_ACTION_DONE) {
                    String keyword = etSearch.getText().toString();
                    if(keyword.equals("")) {
                        Toast toast = Toast.makeText(getBaseContext(), getString(R.string.PleaseEnterSomthingToSearch),
                                Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    else {
                        // The keyword is recorded before fetching so the response callback can
                        // recognise the matching reply and open it.
                        doneKeyword = etSearch.getText().toString().trim();
                        fetchSearchResult(doneKeyword);
                    }
                    handled = true;
                }
                return handled;
            }
        });
        
        findViewById(R.id.tvClearHistory).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfirmationDialog dialog = new ConfirmationDialog(Search.this);
                String message = getResources().getString(R.string.ClearHistoryConfirmation);

                dialog.setTitle(R.string.ClearHistory);
                dialog.setMessage(message);
                AlertDialog alertDialog = dialog.create();
                alertDialog.show();

                dialog.setPositiveButton(getString(R.string.Clear), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The rows are deleted from the database and the in-memory list is
                        // emptied, so later empty-field checks show the placeholder.
                        myDb.deleteAllHistory();
                        lstReference.clear();
                        hAdapter.notifyDataSetChanged();
                        lvHistory.setVisibility(View.GONE);
                        rlSearchPhoto.setVisibility(View.VISIBLE);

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
        });
    }
    
    public void fetchSearchResult(String key) {
        lvHistory.setVisibility(View.GONE);
        pbLoading.setVisibility(View.VISIBLE);
        // A new service interface is created from the Retrofit client on each call.
        apiInterface = ApiClient.getApiClient().create(ApiInterface.class);
        
        // fetch the results matching the key
        apiInterface.getSearchResults(key).enqueue(new Callback<List<StrResult>>() {
            @Override
            public void onResponse(Call<List<StrResult>> call, Response<List<StrResult>> response) {
                // body() is null for an unsuccessful HTTP status, and the id loop below guards
                // against that.
                lstResult = response.body();
                // display in recyclerview
                searchAdapter = new SearchAdapter(Search.this, lstResult, key);
                rvResult.setAdapter(searchAdapter);
                searchAdapter.notifyDataSetChanged();
                lvHistory.setVisibility(View.GONE);
                rvResult.setVisibility(View.VISIBLE);
                rlSearchPhoto.setVisibility(View.GONE);
                pbLoading.setVisibility(View.GONE);
                // A reply can arrive after the field has been cleared. This re-check puts the
                // history or the placeholder back instead of leaving old results on screen.
                if(etSearch.getText().toString().trim().equals("")) {
                    rvResult.setVisibility(View.GONE);
                    if(lstReference.size() > 0) {
                        lvHistory.setVisibility(View.VISIBLE);
                        rlSearchPhoto.setVisibility(View.GONE);
                    }
                    else {
                        lvHistory.setVisibility(View.GONE);
                        rlSearchPhoto.setVisibility(View.VISIBLE);
                    }
                }
                // The Done key opens the results of its own keyword, once they are here.
                if(key.equals(doneKeyword)) {
                    // Cleared first so that only one reply opens SearchResult. If typing and Done
                    // both fetched "shoe", whichever reply arrives first opens it and the other is
                    // only displayed.
                    doneKeyword = null;
                    String separator = "";
                    StringBuilder builder = new StringBuilder();
                    for(int i = 0; lstResult != null && i < lstResult.size(); i++) {
                        // Ids are joined with commas, so results 4, 9 and 12 give "4,9,12"; an
                        // empty or null list gives an empty string.
                        builder.append(separator).append(lstResult.get(i).getId());
                        separator = ",";
                    }
                    viewSearchResult(builder.toString());
                }
            }
            
            @Override
            public void onFailure(Call<List<StrResult>> call, Throwable t) {
                // Only the spinner is hidden. doneKeyword stays set, so a later successful reply
                // for the same keyword still opens SearchResult.
                pbLoading.setVisibility(View.GONE);
            }
        });
    }
    
    public void viewSearchResult(String ids) {
        Intent intent = new Intent(Search.this, SearchResult.class);
        intent.putExtra("product_ids", ids);
        startActivity(intent);
    }
    
    @Override
    public void onResume() {
        super.onResume();
    
        // Rebuilt on every resume so that history changes made while the screen was away show on
        // return.
        lstReference = new ArrayList<>();

        //Generate history
        Cursor historyResult = myDb.getAllHistory();
        while(historyResult.moveToNext()) {
            StrResult sResult = new StrResult();
            // Column 1 is parsed as the int id and column 2 is the text; Integer.parseInt throws
            // on a non-numeric value.
            sResult.setId(Integer.parseInt(historyResult.getString(1)));
            sResult.setStr(historyResult.getString(2));
            lstReference.add(sResult);
        }
        historyResult.close();

        // A new adapter is made on each resume and bound to the fresh list.
        hAdapter = new HistoryArrayAdapter(context, R.layout.history_item, lstReference);
        lvHistory.setAdapter(hAdapter);

        if(lstReference.size() > 0) {
            // History is shown only while the field is empty; otherwise the current views stay as
            // they are. With no entries the placeholder appears, and the result list's visibility
            // is left unchanged.
            if(etSearch.getText().toString().equals("")) {
                lvHistory.setVisibility(View.VISIBLE);
                rlSearchPhoto.setVisibility(View.GONE);
            }
        }
        else {
            lvHistory.setVisibility(View.GONE);
            rlSearchPhoto.setVisibility(View.VISIBLE);
        }
    }
}
