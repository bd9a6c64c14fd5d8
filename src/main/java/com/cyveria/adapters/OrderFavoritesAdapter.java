/*
 * Lists favorite products for ordering, with a header giving how many there are, plus each
 * product's price, stock state and a check mark the user can toggle. ConvertToSortedList turns the
 * Product list into typed row entries. getItemViewType reads each entry's type, onCreateViewHolder
 * picks the layout from it, and onBindViewHolder fills the header and product rows. An empty
 * product list leaves the rows null, so nothing shows, not even the header. The checked state
 * lives on the Product objects themselves, so it survives rebinding.
 */
package com.cyveria.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyveria.R;
import com.cyveria.classes.CategoryItem;
import com.cyveria.classes.EndListItem;
import com.cyveria.classes.FeedsListItem;
import com.cyveria.classes.Product;
import com.cyveria.classes.ProductItem;
import com.cyveria.globals.GlobalFunctions;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows are a count header at position 0, one row per product, then an end row.
 */
public class OrderFavoritesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Built from the constructor's context and used for every row layout.
     */
    private final LayoutInflater inflater;
    private Context context;
    /**
     * Null while there are no products; getItemCount then returns 0.
     */
    private List<FeedsListItem> productsList;
    private List<Product> lstProducts;

    /**
     * The list passed in is kept as given, while updateData keeps a copy.
     */
    public OrderFavoritesAdapter(Context context, List<Product> lstProducts) {
        inflater = LayoutInflater.from(context);
        this.lstProducts = lstProducts;
        if (!this.lstProducts.isEmpty()) {
            productsList = ConvertToSortedList(lstProducts);
        }
        this.context = context;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }

    /**
     * Replaces the products and notifies the RecyclerView. The old row count is taken first
     * because getItemCount reads the list that is about to change. Example: going from 3 to 4
     * products changes 5 rows to 6, so everything is redrawn; swapping 3 products for 3 others
     * keeps 5 rows and notifies rows 1 to 4.
     */
    public void updateData(List<Product> lstProducts) {
        int oldCount = getItemCount();
        // A copy, so later changes to the caller's list do not alter the stored list.
        this.lstProducts = new ArrayList<>(lstProducts);
        if (!this.lstProducts.isEmpty()) {
            productsList = ConvertToSortedList(lstProducts);
        } else {
            productsList = null;
        }
        // A new number of rows redraws them all, the header's count included.
        if (getItemCount() != oldCount) {
            notifyDataSetChanged();
            return;
        }
        // Else every row from 1 to the last one is notified. The header at position 0 is not
        // notified again.
        for (int i = 1; i < getItemCount(); i++) {
            notifyItemChanged(i);
        }
    }

    /**
     * Always puts the header entry first and the end entry last, so N products give N + 2 rows.
     */
    private List<FeedsListItem> ConvertToSortedList(List<Product> prods) {
        List<FeedsListItem> lst = new ArrayList<>();

        lst.add(new CategoryItem());

        for (Product p : prods) {
            ProductItem pi = new ProductItem();
            pi.setProduct(p);
            lst.add(pi);
        }
        lst.add(new EndListItem());
        return lst;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for a view type other than the three handled.
        RecyclerView.ViewHolder vh = null;
        switch (viewType) {
            case FeedsListItem.TYPE_CATEGORY: // item count header
                View v1 = inflater.inflate(R.layout.favorite_count_item, parent, false);
                vh = new ItemCountViewHolder(v1);
                break;
            case FeedsListItem.TYPE_PRODUCT: // product
                View v2 = inflater.inflate(R.layout.favorite_product_item, parent, false);
                vh = new ProductViewHolder(v2);
                break;
            case FeedsListItem.TYPE_END: // end of list
                View v3 = inflater.inflate(R.layout.end_list_item, parent, false);
                vh = new EndViewHolder(v3);
                break;
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        int type = holder.getItemViewType();

        switch (type) {
            case FeedsListItem.TYPE_CATEGORY: // item count header
                ItemCountViewHolder itemCountVH = (ItemCountViewHolder) holder;
                // Subtracts the header and end rows, e.g. 5 rows mean 3 products. One product
                // picks the singular string; any other count is passed into the plural string as
                // its format argument.
                int itemsCount = getItemCount() - 2;
                if (itemsCount == 1) {
                    itemCountVH.tvFavoriteCountMsg.setText(context.getResources().getString(R.string.ThereIsFavoriteProductAvailableInStockNow));
                } else {
                    itemCountVH.tvFavoriteCountMsg.setText(context.getResources().getString(R.string.ThereIsFavoritesProductsAvailableInStockNow,itemsCount));
                }
                break;
            case FeedsListItem.TYPE_PRODUCT: // product
                // position indexes productsList directly, header included, so product rows start
                // at 1.
                ProductItem productItem = (ProductItem) productsList.get(position);
                final ProductViewHolder productViewHolder = (ProductViewHolder) holder;
                final Product p = productItem.getProduct();
                Picasso.with(context).load("http://images.example/android_app_api/client/img/" + p.getFilename()).error(R.drawable.default_camera_photo).placeholder(R.drawable.default_camera_photo).into(productViewHolder.ivProductThumbnail);
                productViewHolder.tvProductName.setText(p.getDescription());
                productViewHolder.tvUnitPrice.setText(GlobalFunctions.formatPriceWithoutCurrencyUnit(p.getPrice()));
                // A stock quantity above zero shows the green in-stock label and icon; zero or
                // below shows the red out-of-stock label and icon.
                if (p.getStock_qty()>0) {
                    productViewHolder.tvAvailableInStock.setText(context.getResources().getString(R.string.AvailableInStock));
                    productViewHolder.tvAvailableInStock.setTextColor(context.getResources().getColor(R.color.colorDarkGreen));
                    productViewHolder.tvAvailableInStock.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_available_in_stock, 0, 0, 0);
                    productViewHolder.tvAvailableInStock.setCompoundDrawablePadding(10);
                } else {
                    productViewHolder.tvAvailableInStock.setText(context.getResources().getString(R.string.OutOfStock));
                    productViewHolder.tvAvailableInStock.setTextColor(context.getResources().getColor(R.color.pm_red));
                    productViewHolder.tvAvailableInStock.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_out_of_stock, 0, 0, 0);
                    productViewHolder.tvAvailableInStock.setCompoundDrawablePadding(10);
                }
                // The icon is set from the Product on every bind, so a recycled view shows that
                // product's state.
                if (p.isChecked()) {
                    productViewHolder.ivCheckStatus.setImageResource(R.mipmap.ic_checked);
                } else {
                    productViewHolder.ivCheckStatus.setImageResource(R.mipmap.ic_unchecked);
                }

                //toggle check on click item
                productViewHolder.lytProductItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Flips the flag on the Product and updates the icon directly, without
                        // notifying the adapter.
                        if (p.isChecked()) {
                            p.setChecked(false);
                            productViewHolder.ivCheckStatus.setImageResource(R.mipmap.ic_unchecked);
                        } else {
                            p.setChecked(true);
                            productViewHolder.ivCheckStatus.setImageResource(R.mipmap.ic_checked);
                        }
                    }
                });
                break;

        }
    }

    /**
     * Holds the header row's message view, filled with the product count on bind.
     */
    private class ItemCountViewHolder extends RecyclerView.ViewHolder {
        TextView tvFavoriteCountMsg;

        ItemCountViewHolder(View itemView) {
            super(itemView);
            tvFavoriteCountMsg = (TextView) itemView.findViewById(R.id.tvFavoriteCountMsg);
        }
    }


    /**
     * Holds the views of one product row, looked up once when the row is created.
     */
    private class ProductViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout lytProductItem;
        ImageView ivProductThumbnail, ivCheckStatus;
        TextView tvProductName, tvUnitPrice, tvAvailableInStock;

        ProductViewHolder(View itemView) {
            super(itemView);
            lytProductItem = (RelativeLayout) itemView.findViewById(R.id.lytProductItem);
            ivProductThumbnail = (ImageView) itemView.findViewById(R.id.ivProductThumbnail);
            ivCheckStatus = (ImageView) itemView.findViewById(R.id.ivCheckStatus);
            tvProductName = (TextView) itemView.findViewById(R.id.tvProductName);
            tvUnitPrice = (TextView) itemView.findViewById(R.id.tvUnitPrice);
            tvAvailableInStock = (TextView) itemView.findViewById(R.id.tvAvailableInStock);
        }
    }

    /**
     * Has no content to bind; onBindViewHolder has no case for TYPE_END.
     */
    private class EndViewHolder extends RecyclerView.ViewHolder {
        EndViewHolder(View itemView) {
            super(itemView);
        }
    }


    @Override
    public int getItemCount() {
        return productsList != null ? productsList.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The entry's own type decides which of the three layouts onCreateViewHolder inflates.
        return productsList.get(position).getType();
    }


}
