/*
 * Shows search suggestions in a RecyclerView, with one row for each StrResult followed by a single
 * footer row. ConvertDataToSortedList builds this mixed row list, and getItemViewType reads each
 * row's type. onCreateViewHolder and onBindViewHolder switch on that same type to pick the layout
 * and the binding. Tapping a result adds it to the search history table if its id is not already
 * there, then asks the hosting Search screen to show that id. Tapping the footer passes every
 * result id, joined by commas. The Context given to the constructor must be a Search, because both
 * click handlers cast it.
 */
package com.cyveria.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyveria.R;
import com.cyveria.classes.SearchFooterItem;
import com.cyveria.classes.SearchListItem;
import com.cyveria.classes.SearchResultItem;
import com.cyveria.classes.StrResult;
import com.cyveria.data.DatabaseHelper;
import com.cyveria.globals.GlobalFunctions;
import com.cyveria.ui.Search;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * lstProducts keeps the raw results so the footer can list their ids, while searchList holds
     * the rows actually displayed; updateData replaces both together.
     */
    private List<StrResult> lstProducts;
    private List<SearchListItem> searchList;
    private final LayoutInflater inflater;
    private DatabaseHelper myDb;
    /**
     * The query text placed in the footer label; updateData does not change it, so a refreshed
     * list keeps this query in its footer.
     */
    private String strSearch;

    public SearchAdapter(Context mContext, List<StrResult> lstStrResults, String strSearch) {
        inflater = LayoutInflater.from(mContext);
        this.mContext = mContext;
        this.myDb = new DatabaseHelper(mContext);
        this.lstProducts = lstStrResults;
        this.strSearch = strSearch;
        // Must run after mContext is assigned, because building the footer row reads a string
        // resource through it.
        this.searchList = ConvertDataToSortedList(lstProducts);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }

    /**
     * No sorting happens: result rows keep the input order and the footer always comes last. Three
     * results give four rows, positions 0-2 for results and 3 for the footer; an empty input still
     * gives one footer row.
     */
    private List<SearchListItem> ConvertDataToSortedList(List<StrResult> lstStrResults) {
        List<SearchListItem> lstSearchItems = new ArrayList<>();

        for (StrResult strResult : lstStrResults) {
            SearchResultItem searchResultItem = new SearchResultItem();
            searchResultItem.setStrResult(strResult);
            lstSearchItems.add(searchResultItem);
        }

        SearchFooterItem searchFooterItem = new SearchFooterItem();
        // Formats the SeeResultsFor resource with the query text as its argument.
        searchFooterItem.setSearchStr(mContext.getResources().getString(R.string.SeeResultsFor, strSearch));
        lstSearchItems.add(searchFooterItem);

        return lstSearchItems;
    }

    /**
     * Copies the incoming list so later changes to the caller's list cannot alter the footer's
     * ids, then rebuilds the rows and redraws everything.
     */
    public void updateData(List<StrResult> lstStrResults){
        lstProducts = new ArrayList<>(lstStrResults);
        searchList = ConvertDataToSortedList(lstProducts);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Any view type other than the two handled below leaves this null.
        RecyclerView.ViewHolder viewHolder = null;

        switch (viewType) {
            case SearchListItem.TYPE_RESULT:
                viewHolder = new ResultViewHolder(inflater.inflate(R.layout.search_result_item, parent, false));
                break;
            case SearchListItem.TYPE_FOOTER:
                viewHolder = new FooterViewHolder(inflater.inflate(R.layout.search_footer_item, parent, false));
                break;
        }

        return viewHolder;
    }

    /**
     * Looks up the views of one result row once, at creation, so binding does not search the view
     * hierarchy again.
     */
    private class ResultViewHolder extends RecyclerView.ViewHolder {

        LinearLayout lytStringResult;
        TextView tvStringResult;
        ImageView ivProductThumbnail;

        ResultViewHolder(View view) {
            super(view);

            lytStringResult = view.findViewById(R.id.lytStringResult);
            tvStringResult = view.findViewById(R.id.tvStringResult);
            ivProductThumbnail = view.findViewById(R.id.ivProductThumbnail);
        }
    }

    /**
     * Looks up the footer row's views once, at creation.
     */
    private class FooterViewHolder extends RecyclerView.ViewHolder {

        LinearLayout lytSearchFooter;
        TextView tvStringFooter;

        FooterViewHolder(View view) {
            super(view);

            lytSearchFooter = view.findViewById(R.id.lytSearchFooter);
            tvStringFooter = view.findViewById(R.id.tvStringFooter);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // The holder's view type matches the type of the row at this position, so each cast below
        // pairs a row with its own holder class.
        switch (holder.getItemViewType()) {
            case SearchListItem.TYPE_RESULT:
                SearchResultItem searchResultItem = (SearchResultItem) searchList.get(position);
                ResultViewHolder resultViewHolder = (ResultViewHolder) holder;

                StrResult strResult = searchResultItem.getStrResult();

                // Loads the thumbnail by appending the result's file name to a fixed image path;
                // the same color shows while loading and after a failure.
                Picasso.with(mContext)
                        .load("http://images.shop.example/pm/android_app_api/cyveria_client/img/" + strResult.getFilename())
                        .error(R.color.item_selected_background_color)
                        .placeholder(R.color.item_selected_background_color)
                        .into(resultViewHolder.ivProductThumbnail);

                resultViewHolder.tvStringResult.setText(GlobalFunctions.decodeStr(strResult.getStr()));

                resultViewHolder.lytStringResult.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Checks by product id before inserting, so tapping the same result again
                        // still leaves only one history row.
                        if (myDb.checkIfHistoryExist(String.valueOf(strResult.getId())) == false) {
                            myDb.insertHistory(String.valueOf(strResult.getId()), GlobalFunctions.decodeStr(strResult.getStr()));
                        }

                        ((Search) mContext).viewSearchResult(String.valueOf(strResult.getId()));
                    }
                });

                break;

            case SearchListItem.TYPE_FOOTER:
                SearchFooterItem searchFooterItem = (SearchFooterItem) searchList.get(position);
                FooterViewHolder footerViewHolder = (FooterViewHolder) holder;

                String strFooter = searchFooterItem.getSearchStr();
                footerViewHolder.tvStringFooter.setText(GlobalFunctions.getSpannedText(strFooter));

                footerViewHolder.lytSearchFooter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Comma-separated list of all result ids
                        StringBuilder results = new StringBuilder();
                        // The separator starts empty and becomes a comma after the first id, so
                        // ids 4, 9 and 12 become "4,9,12" with no leading or trailing comma.
                        String suffix = "";
                        for(int i=0;i< lstProducts.size();i++){
                            results.append(suffix).append(lstProducts.get(i).getId());
                            suffix = ",";
                        }

                        ((Search) mContext).viewSearchResult(results.toString());

                    }
                });
                break;
        }
    }

    @Override
    public int getItemCount() {
        // The count includes the footer row, so a list built from n results reports n + 1.
        return (searchList != null) ? searchList.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // This type decides which holder onCreateViewHolder builds for the position.
        return searchList.get(position).getType();
    }
}
