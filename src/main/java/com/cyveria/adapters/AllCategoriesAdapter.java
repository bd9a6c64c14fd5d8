/*
 * Shows a list of categories as rows, each with an icon, a localized name and a tap action.
 * onCreateViewHolder inflates category_item into an ItemViewHolder, and onBindViewHolder fills it
 * from the Category at that position. Picasso fetches the icon from the server, and the French or
 * English name is chosen from the device language. Tapping a row opens ProductsByCategory with
 * that category's name and id.
 */
package com.cyveria.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyveria.R;
import com.cyveria.classes.Category;
import com.cyveria.ui.ProductsByCategory;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Locale;

public class AllCategoriesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LayoutInflater mInflater;
    private List<Category> lstCategories;

    public AllCategoriesAdapter(Context context, List<Category> lstCategories) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.lstCategories = lstCategories;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // The row count follows the list held by reference; an empty list shows no rows.
        return lstCategories.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        return new ItemViewHolder(mInflater.inflate(R.layout.category_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {

        // Only ItemViewHolder instances are created, so this check always passes.
        if (holder instanceof AllCategoriesAdapter.ItemViewHolder) {

            ItemViewHolder itemHolder = (ItemViewHolder) holder;

            // each position has its own view type, equal to the position
            final int pos = getItemViewType(position);

            // pos always equals position, because getItemViewType returns the position unchanged.
            final Category category = lstCategories.get(pos);

            // The logo file name is appended to the thumbnail folder path; white fills the view
            // while loading and on error.
            Picasso.with(context).load("http://catalog.example/pm/android_app_api/client/category_icons/thumb/" + category.getCategory_logo()).error(R.color.white).placeholder(R.color.white).into(itemHolder.ivCategoryLogo);

            String lg = Locale.getDefault().getLanguage();
            String category_name;

            // Any language other than "fr", such as "de", gets the English name.
            if (!lg.toLowerCase().equals("fr")) {
                category_name = category.getCategory_en();
            } else {
                category_name = category.getCategory_fr();
            }

            itemHolder.tvCategoryName.setText(category_name);

            itemHolder.lytCategoryItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(context, ProductsByCategory.class);
                    i.putExtra("category_name", category_name);
                    // The id is sent as a String, so 12 arrives as "12".
                    i.putExtra("category_id", String.valueOf(category.getCategory_id()));
                    context.startActivity(i);
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so holders are pooled per position: 20 rows give 20
        // types.
        return position;
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout lytCategoryItem;
        ImageView ivCategoryLogo;
        TextView tvCategoryName;

        ItemViewHolder(View view) {
            super(view);
            lytCategoryItem = view.findViewById(R.id.lytCategoryItem);
            ivCategoryLogo = view.findViewById(R.id.ivCategoryLogo);
            tvCategoryName = view.findViewById(R.id.tvCategoryName);
        }
    }
}
