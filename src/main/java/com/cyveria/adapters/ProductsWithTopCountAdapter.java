/*
 * Shows a list of products as a RecyclerView, framed by a header row at the top that shows the
 * product count and an end-marker row at the bottom. The flat row list is built by
 * ConvertToSortedList; getItemViewType reads each row's type to pick the layout and holder in
 * onCreateViewHolder and the binding branch in onBindViewHolder. Each product row takes its added
 * state from the local database and its favorite state from the product flag and the stored user
 * id. Its click handlers insert or delete database rows, share the thumbnail, or send a favorite
 * add/remove POST whose reply updates the product, the stored favorites count and productsList.
 * The listType string ("FAVORITE" or "SEARCH") picks the header wording and which hosting activity
 * the context is cast to.
 */
package com.cyveria.adapters;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cyveria.R;
import com.cyveria.classes.CategoryItem;
import com.cyveria.classes.EndListItem;
import com.cyveria.classes.FeedsListItem;
import com.cyveria.classes.Product;
import com.cyveria.classes.ProductItem;
import com.cyveria.data.DatabaseHelper;
import com.cyveria.data.SharedPreference;
import com.cyveria.data.SharedPreferenceKeys;
import com.cyveria.dialogs.ConfirmationDialog;
import com.cyveria.globals.GlobalFunctions;
import com.cyveria.ui.FavoritesList;
import com.cyveria.ui.Login;
import com.cyveria.ui.SearchResult;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class ProductsWithTopCountAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used for resources, preferences, sounds, dialogs and starting activities; the share and
     * empty-list paths also cast it to the hosting activity, so it must be that activity and not
     * an application context.
     */
    private Context context;
    private final LayoutInflater inflater;
    /**
     * Raw products as last supplied; binding never reads this list, only productsList built from
     * it.
     */
    private List<Product> lstProducts;
    /**
     * Rows actually displayed: header at index 0, products in input order, end marker last. Null
     * when the adapter was given no products, which makes getItemCount return 0.
     */
    private List<FeedsListItem> productsList;
    /**
     * Local store checked at bind time and written by the add/remove control; a row counts as
     * added when its product reference exists here.
     */
    private DatabaseHelper myDb;
    /**
     * Expected to be "FAVORITE" or "SEARCH"; compared with equals in the header text, the share
     * permission check and the favorite-removal handling.
     */
    private String TYPE;
    /**
     * data must not be null because isEmpty is called on it; with an empty list productsList stays
     * null and nothing is displayed.
     */
    public ProductsWithTopCountAdapter(Context context, List<Product> data, String listType){
        inflater = LayoutInflater.from(context);
        this.lstProducts = data;
        this.TYPE = listType;

        if(!this.lstProducts.isEmpty())
            productsList = ConvertToSortedList(this.lstProducts);

        this.context = context;
        myDb = new DatabaseHelper(context);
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
     * Replaces the rows and picks the cheapest refresh: a full refresh when the row count changed,
     * otherwise per-row changes.
     */
    public void updateData(List<Product> data){
        // Must be read before productsList is rebuilt, since getItemCount reflects the current
        // list.
        int oldCount = getItemCount();
        // Keeps its own copy, but the rows below are built from the argument itself.
        lstProducts = new ArrayList<>(data);
        if(!lstProducts.isEmpty())
            productsList = ConvertToSortedList(data);
        else
            productsList = null;

        // Example: 3 products (5 rows) replaced by 4 products (6 rows) differ in count, so every
        // row is refreshed at once.
        if(getItemCount() != oldCount){
            notifyDataSetChanged();
            return;
        }

        // Same row count means the header's number is unchanged, so the loop starts at 1 and skips
        // it; for 5 rows it refreshes positions 1 to 4, including the end marker.
        for (int i = 1; i < getItemCount(); i++)
            notifyItemChanged(i);
    }

    // Wraps the products with a count header at the top and an end marker at the bottom
    private List<FeedsListItem> ConvertToSortedList(List<Product> data){
        // Keeps input order without sorting; e.g. two products give [header, product, product,
        // end], size 4, so the row count is always product count plus 2.
        List<FeedsListItem> orderedData = new ArrayList<>();
        orderedData.add(new CategoryItem());
        for (Product product: data) {
            ProductItem productItem = new ProductItem();
            productItem.setProduct(product);
            orderedData.add(productItem);
        }
        orderedData.add(new EndListItem());

        return orderedData;
    }

    @Nullable
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Stays null for a view type other than the three that ConvertToSortedList creates.
        RecyclerView.ViewHolder viewHolder = null;

        switch (viewType){
            // products count header
            case FeedsListItem.TYPE_CATEGORY:
                View itemView = inflater.inflate(R.layout.product_count_item, parent, false);
                viewHolder = new ItemCountViewHolder(itemView);
                break;

            // product
            case FeedsListItem.TYPE_PRODUCT:
                View productView = inflater.inflate(R.layout.product_item_horizental, parent, false);
                viewHolder = new ProductViewHolder(productView);
                break;

            // end of list
            case FeedsListItem.TYPE_END:
                View endView = inflater.inflate(R.layout.end_list_item, parent, false);
                viewHolder = new EndViewHolder(endView);
                break;

        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Branches on the holder's type, which getItemViewType set from productsList at this
        // position.
        switch (holder.getItemViewType()){

            case FeedsListItem.TYPE_CATEGORY: {
                ItemCountViewHolder viewHolder = (ItemCountViewHolder) holder;
                // Subtracts the header and end-marker rows; e.g. 5 rows means 3 products, and
                // exactly 1 selects the singular wording below.
                int productsCount = getItemCount() - 2;
                viewHolder.tvProductsCount.setText(String.valueOf(productsCount));
                if(TYPE.equals("FAVORITE")) {
                    if(productsCount == 1)
                        viewHolder.tvCountTitle.setText(context.getResources().getString(R.string.FavoriteProduct));
                    else
                        viewHolder.tvCountTitle.setText(context.getResources().getString(R.string.FavoriteProducts));
                }
                else if(TYPE.equals("SEARCH")){
                    if(productsCount == 1)
                        viewHolder.tvCountTitle.setText(context.getResources().getString(R.string.ResultFound));
                    else
                        viewHolder.tvCountTitle.setText(context.getResources().getString(R.string.ResultsFound));
                }
                break;
            }

            case FeedsListItem.TYPE_PRODUCT: {
                // Position indexes productsList directly because the header already occupies index
                // 0 there, so no offset is needed.
                final ProductItem productItem = (ProductItem) productsList.get(position);
                final ProductViewHolder productHolder = (ProductViewHolder) holder;
                final Product p = productItem.getProduct();
                Picasso
                        .with(context)
                        .load("http://shop.example/pm/android_app_api/cyveria_client/img/" + p.getFilename())
                        .error(R.drawable.default_camera_photo)
                        .placeholder(R.drawable.default_camera_photo)
                        .into(productHolder.ivProductThumbnail);

                productHolder.tvProductName.setText(p.getDescription());
                productHolder.tvUnitPrice.setText(GlobalFunctions.formatPriceWithoutCurrencyUnit(p.getPrice()));

                // A stock quantity of zero or less hides the add control, so out-of-stock products
                // cannot be inserted from this row.
                if (p.getStock_qty() > 0) {
                    productHolder.tvAvailableInStock.setText(context.getResources().getString(R.string.AvailableInStock));
                    productHolder.tvAvailableInStock.setTextColor(context.getResources().getColor(R.color.colorDarkGreen));
                    productHolder.tvAvailableInStock.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_available_in_stock, 0, 0, 0);
                    productHolder.tvAvailableInStock.setCompoundDrawablePadding(10);
                    productHolder.lytAdd.setVisibility(View.VISIBLE);
                } else {
                    productHolder.tvAvailableInStock.setText(context.getResources().getString(R.string.OutOfStock));
                    productHolder.tvAvailableInStock.setTextColor(context.getResources().getColor(R.color.pm_red));
                    productHolder.tvAvailableInStock.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_out_of_stock, 0, 0, 0);
                    productHolder.tvAvailableInStock.setCompoundDrawablePadding(10);
                    productHolder.lytAdd.setVisibility(View.GONE);
                }

                // The tag mirrors the database state and is reset on each bind, so a recycled view
                // never keeps the previous product's ADD/ADDED tag; the click handler reads this
                // tag to choose insert or delete.
                if (myDb.checkIfRefExist(p.getReference())) {
                    productHolder.ivAdd.setImageResource(R.mipmap.ic_added);
                    productHolder.ivAdd.setTag("ADDED");
                } else {
                    productHolder.ivAdd.setImageResource(R.mipmap.ic_add);
                    productHolder.ivAdd.setTag("ADD");
                }

                // An empty stored user id counts as logged out, and the outline icon is shown
                // whatever the product's favorite flag says.
                if (SharedPreference.getData(context, SharedPreferenceKeys.getUserIDKey()).equals("") || !p.isFavorite())
                    productHolder.ivFavorite.setImageResource(R.mipmap.ic_favorit);
                else
                    productHolder.ivFavorite.setImageResource(R.mipmap.ic_favorit_fill);


                // Handlers are reattached on every bind and capture this row's product and holder,
                // replacing those of any earlier product the view showed.
                productHolder.lytAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (productHolder.ivAdd.getTag().equals("ADD")) {
                            // Inserts with quantity 1, so the last argument repeats the unit price
                            // as the line total; the icon and tag change only if the insert
                            // reports success.
                            boolean isInserted = myDb.insertData(p.getReference(), p.getDescription(), p.getUnits(), p.getFilename(), p.getPrice(), 1, p.getPrice());

                            if (isInserted) {
                                productHolder.ivAdd.setImageResource(R.mipmap.ic_added);
                                productHolder.ivAdd.setTag("ADDED");
                                // The player releases itself when playback completes, so each
                                // click creates and frees its own instance.
                                MediaPlayer pmSound = MediaPlayer.create(context, R.raw.pop);
                                pmSound.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                pmSound.setOnCompletionListener(MediaPlayer::release);
                                pmSound.start();
                            }
                        } else {
                            // Icon and tag fall back to ADD only if at least one row was deleted;
                            // otherwise the row keeps showing ADDED.
                            int deletedRows = myDb.deleteData(p.getReference());

                            if (deletedRows > 0) {
                                productHolder.ivAdd.setImageResource(R.mipmap.ic_add);
                                productHolder.ivAdd.setTag("ADD");
                            }
                        }
                    }
                });

                productHolder.lytShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Sharing needs the app with the checked package name installed; otherwise
                        // a dialog explains that it is required.
                        if (GlobalFunctions.AppInstalledOrNot(context, "com.whatsapp")) {
                            // Asks the hosting activity, chosen by TYPE, for storage permission;
                            // sharing runs only when that check returns true.
                            if (TYPE.equals("FAVORITE") ? ((FavoritesList) context).checkWriteInternalStoragePermission()
                                    : ((SearchResult) context).checkWriteInternalStoragePermission()) {
                                // Passes the thumbnail view's current on-screen width and height
                                // along with the product.
                                GlobalFunctions.ShareImageWithFriendsOnWhatsapp(context, p,
                                        productHolder.ivProductThumbnail,
                                        productHolder.ivProductThumbnail.getWidth(),
                                        productHolder.ivProductThumbnail.getHeight());
                            }
                        } else {
                            ConfirmationDialog confirmationDialog = new ConfirmationDialog(context);
                            confirmationDialog.setTitle(R.string.WhatsAppNotInstalled);
                            confirmationDialog.setMessage(context.getResources().getString(R.string.SharingProductsWithFriendsNeedWhatsapp));
                            // The dialog is created and shown before the buttons are set; both the
                            // Install and Cancel buttons only dismiss it.
                            final AlertDialog dialog = confirmationDialog.create();
                            dialog.show();
                            confirmationDialog.setPositiveButton(context.getResources().getString(R.string.Install), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });

                            confirmationDialog.setNegativeButton(context.getResources().getString(R.string.Cancel), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                        }
                    }
                });


                productHolder.lytFavorite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Without a connection nothing is sent and only a toast is shown; the icon
                        // stays as it is.
                        if(GlobalFunctions.checkInternetConnection(context)){
                            String USER_ID = SharedPreference.getData(context, SharedPreferenceKeys.getUserIDKey());

                            // A logged-out user is sent to the login screen instead of sending a
                            // request.
                            if(USER_ID.equals("")){
                                Intent intent = new Intent(context, Login.class);
                                context.startActivity(intent);
                            }
                            else{
                                // The action comes from the product's current flag, and the icon
                                // flips right away before the server replies; the flag itself
                                // changes only on a matching reply.
                                String action = "ADD";
                                if(p.isFavorite()){
                                    productHolder.ivFavorite.setImageResource(R.mipmap.ic_favorit);
                                    action = "REMOVE";
                                }
                                else {
                                    productHolder.ivFavorite.setImageResource(R.mipmap.ic_favorit_fill);
                                    MediaPlayer pmSound = MediaPlayer.create(context, R.raw.pop);
                                    pmSound.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                    pmSound.setOnCompletionListener(MediaPlayer::release);
                                    pmSound.start();
                                }

                                // Final copy so the anonymous getParams override can read the
                                // action chosen above.
                                final String ACTION = action;

                                StringRequest addToFavoriteRequest = new StringRequest(Request.Method.POST, "http://shop.example/pm/android_app_api/cyveria_client/addRemoveFavorite.php",
                                        new Response.Listener<String>() {
                                            @Override
                                            public void onResponse(String response) {
                                                // Line breaks are stripped first so the prefix
                                                // checks below match the reply text.
                                                response = GlobalFunctions.clearResponseFromBreakLines(response);

                                                // A reply such as "ADDED:7" marks the product
                                                // favorite and stores the part after the prefix,
                                                // "7", as the favorites count.
                                                if(response.startsWith("ADDED")){
                                                    p.setFavorite(true);
                                                    response = response.replace("ADDED:", "");
                                                    SharedPreference.setData(context, SharedPreferenceKeys.getFavoritesItemsCountKey(), response);
                                                    notifyFavoritesUpdate(String.valueOf(p.getCategory().getCategory_id()));
                                                }
                                                else if(response.startsWith("REMOVED")){
                                                    p.setFavorite(false);
                                                    // Only the favorites list drops the row; a search
                                                    // list keeps it and just shows the outline icon.
                                                    if(TYPE.equals("FAVORITE"))
                                                        productsList.remove(productItem);
                                                    notifyDataSetChanged();
                                                    // Size 2 means only the header and end marker
                                                    // remain, so the favorites screen switches to its
                                                    // empty state.
                                                    if(productsList.size() == 2 && TYPE.equals("FAVORITE"))
                                                        ((FavoritesList) context).showEmptyFavoriteList();
                                                    // Same pattern as the added branch: "REMOVED:6"
                                                    // stores "6" as the new favorites count.
                                                    response = response.replace("REMOVED:", "");
                                                    SharedPreference.setData(context, SharedPreferenceKeys.getFavoritesItemsCountKey(), response);
                                                    notifyFavoritesUpdate(String.valueOf(p.getCategory().getCategory_id()));
                                                }
                                                else {
                                                    // Any other reply keeps the product flag as it was
                                                    // and restores the icon from it, undoing the change
                                                    // made before the request.
                                                    GlobalFunctions.showCenterToastMsg(context, context.getResources().getString(R.string.ErrorAddingProductToFavorit));
                                                    if(p.isFavorite()){
                                                        productHolder.ivFavorite.setImageResource(R.mipmap.ic_favorit_fill);
                                                    }
                                                    else {
                                                        productHolder.ivFavorite.setImageResource(R.mipmap.ic_favorit);
                                                    }
                                                }
                                            }
                                        }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        // On a network or server error the icon is likewise
                                        // restored from the unchanged product flag.
                                        GlobalFunctions.showCenterToastMsg(context, context.getResources().getString(R.string.ErrorAddingProductToFavorit));
                                        if(p.isFavorite()){
                                            productHolder.ivFavorite.setImageResource(R.mipmap.ic_favorit_fill);
                                        }
                                        else {
                                            productHolder.ivFavorite.setImageResource(R.mipmap.ic_favorit);
                                        }
                                    }
                                }){
                                    @Override
                                    protected Map<String, String> getParams() {
                                        // Hashtable rejects null keys and values, so USER_ID,
                                        // ACTION and the product id must all be non-null here.
                                        Map<String, String> params = new Hashtable<String, String>();
                                        params.put("action", ACTION);
                                        params.put("user_id", USER_ID);
                                        params.put("product_id", String.valueOf(p.getId()));
                                        return params;
                                    }
                                };

                                addToFavoriteRequest.setRetryPolicy(new RetryPolicy() {
                                    @Override
                                    public int getCurrentTimeout() {
                                        // Volley reads this as the timeout in milliseconds for the
                                        // single attempt.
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

                                // Requests go through a queue supplied by GlobalFunctions for this
                                // context rather than a queue created here.
                                RequestQueue requestQueue = GlobalFunctions.getRequestQueue(context);
                                requestQueue.add(addToFavoriteRequest);
                            }
                        }
                        else {
                            Toast.makeText(context, context.getResources().getString(R.string.NoInternetConnection), Toast.LENGTH_LONG).show();
                        }
                    }
                });

                break;
            }

        }
    }


    // Flags the tab owning the given category so its favorites get refreshed
    private void notifyFavoritesUpdate(String categoryID) {
        // Each of five specific category ids sets its own update flag to "1"; any other id,
        // including one not listed, falls back to the feeds flag.
        if (categoryID.equals("1")) {
            SharedPreference.setData(context, SharedPreferenceKeys.getUpdateFavoritesRequiredInPerfectTabKey(), "1");
        } else if (categoryID.equals("2")) {
            SharedPreference.setData(context, SharedPreferenceKeys.getUpdateFavoritesRequiredInAbcTabKey(), "1");
        } else if (categoryID.equals("3")) {
            SharedPreference.setData(context, SharedPreferenceKeys.getUpdateFavoritesRequiredInNucosTabKey(), "1");
        } else if (categoryID.equals("13")) {
            SharedPreference.setData(context, SharedPreferenceKeys.getUpdateFavoritesRequiredInHairTabKey(), "1");
        } else if (categoryID.equals("4")) {
            SharedPreference.setData(context, SharedPreferenceKeys.getUpdateFavoritesRequiredInConfortexTabKey(), "1");
        } else {
            SharedPreference.setData(context, SharedPreferenceKeys.getUpdateFavoritesRequiredInFeedsTabKey(), "1");
        }
    }


    @Override
    public int getItemCount() {
        // Null productsList counts as zero rows, and RecyclerView then never asks for a view type
        // or binding.
        return productsList != null ? productsList.size() : 0;
    }

    @Override
    public int getItemViewType(int position){
        // Returns the row's own type constant, which selects both the layout in onCreateViewHolder
        // and the branch in onBindViewHolder.
        return productsList.get(position).getType();
    }



    /**
     * Holds the header's count number and the singular or plural title chosen from TYPE.
     */
    private class ItemCountViewHolder extends RecyclerView.ViewHolder{
        TextView tvProductsCount, tvCountTitle;

        ItemCountViewHolder(View itemView)
        {
            super(itemView);
            tvProductsCount = itemView.findViewById(R.id.tvProductsCount);
            tvCountTitle = itemView.findViewById(R.id.tvCountTitle);
        }
    }

    /**
     * The end-marker row binds no data, so its holder looks up no views.
     */
    private class EndViewHolder extends RecyclerView.ViewHolder{

        EndViewHolder(View itemView)
        {
            super(itemView);
        }
    }

    /**
     * Looks up every row view once at creation so each bind only sets values and listeners.
     */
    private class ProductViewHolder extends RecyclerView.ViewHolder{
        LinearLayout lytProductItem,lytAdd, lytFavorite, lytShare;
        ImageView ivAdd, ivFavorite, ivProductThumbnail, ivAddToCart;
        TextView tvProductName, tvUnitPrice, tvAvailableInStock;

        ProductViewHolder(View itemView)
        {
            super(itemView);
            lytProductItem = itemView.findViewById(R.id.lytProductItem);
            lytAdd = itemView.findViewById(R.id.lytAdd);
            lytFavorite = itemView.findViewById(R.id.lytFavorite);
            lytShare = itemView.findViewById(R.id.lytShare);
            ivAdd = itemView.findViewById(R.id.ivAdd);
            ivFavorite = itemView.findViewById(R.id.ivFavorite);
            ivProductThumbnail = itemView.findViewById(R.id.ivProductThumbnail);
            tvProductName = itemView.findViewById(R.id.tvProductName);
            tvUnitPrice = itemView.findViewById(R.id.tvUnitPrice);
            tvAvailableInStock = itemView.findViewById(R.id.tvAvailableInStock);
            // The field name differs from the layout id it is read from, ivRetailStoreAddToCart.
            ivAddToCart = itemView.findViewById(R.id.ivRetailStoreAddToCart);

        }
    }
}
