/*
 * Shows a shop catalogue in a RecyclerView as one flat list: a five-image slider row, then a title
 * row for each product category followed by that category's product rows, then an end row. The
 * constructor and updateData group the given products by category into productsHashMap. They then
 * flatten that map into productsList, which getItemCount, getItemViewType and onBindViewHolder all
 * read by position. Product rows let the user put the item in or take it out of the local cart
 * database, share it, and mark or unmark it as a favourite through a POST request whose reply
 * updates the product and a stored favourites count. The hosting context is cast to MainActivity
 * when the cart or share controls are used, so it must be one.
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

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.cyveria.R;
import com.cyveria.classes.Category;
import com.cyveria.classes.CategoryItem;
import com.cyveria.classes.EndListItem;
import com.cyveria.classes.FeedsListItem;
import com.cyveria.classes.Product;
import com.cyveria.classes.ProductItem;
import com.cyveria.classes.SliderItem;
import com.cyveria.data.DatabaseHelper;
import com.cyveria.data.SharedPreference;
import com.cyveria.data.SharedPreferenceKeys;
import com.cyveria.dialogs.ConfirmationDialog;
import com.cyveria.globals.GlobalFunctions;
import com.cyveria.ui.ImageSliderView;
import com.cyveria.ui.Login;
import com.cyveria.ui.MainActivity;
import com.cyveria.ui.ProductsByCategory;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BrandAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    //Types
    private static final int SLIDER = 0;
    /**
     * View type codes that onCreateViewHolder and onBindViewHolder compare against the value each
     * row's getType reports. A type other than these four gets no holder from onCreateViewHolder.
     */
    private static final int CATEGORY_TITLE = 3;
    private static final int PRODUCT = 4;
    private static final int END_LIST = 5;

    private final LayoutInflater inflater;
    /**
     * The product list last given to the constructor or updateData. The constructor keeps the
     * caller's list object, while updateData stores its own copy.
     */
    private List<Product> lstProducts;
    /**
     * Display rows flattened from productsHashMap. It is null after an empty update, and also
     * stays null when the constructor gets an empty list, which makes getItemCount return 0.
     */
    private List<FeedsListItem> productsList;
    /**
     * Products grouped by category. It is rebuilt only when the incoming list is not empty.
     */
    private HashMap<Category, List<Product>> productsHashMap;
    private Context context;
    /**
     * Local cart database. Binding queries it to mark products already in the cart, and the add
     * control writes to it.
     */
    private DatabaseHelper myDb;
    /**
     * Prefix for the slider image URLs; the slider row appends a number from 1 to 5 and .jpg to
     * it.
     */
    private String SLIDE_FULL_PATH;

    public BrandAdapter(
            Context context,
            List<Product> lstProducts,
            String slide_image_full_path
            ) {

        inflater = LayoutInflater.from(context) ;
        this.lstProducts = lstProducts;
        // Grouping runs only for a non-empty list. With an empty one, productsList stays null and
        // the adapter reports no rows until updateData supplies products.
        if (!this.lstProducts.isEmpty()) {
            productsHashMap = groupDataIntoHashMap(this.lstProducts);
            productsList = ConvertHashMapToSortedList(productsHashMap);
        }
        this.context = context;
        myDb = new DatabaseHelper(context);
        SLIDE_FULL_PATH = slide_image_full_path;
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
     * Buckets products by the Category each one returns, keeping each bucket in input order. Which
     * products share a bucket depends on how Category compares as a map key. For example, products
     * A(X), B(Y), C(X) give X→[A, C] and Y→[B].
     */
    private HashMap<Category, List<Product>> groupDataIntoHashMap(List<Product> listOfProducts) {
        HashMap<Category, List<Product>> groupedHashMap = new HashMap<>();
        for(Product product: listOfProducts) {

            Category category = product.getCategory();
            if(groupedHashMap.containsKey(category)) {
                // The key is already in the HashMap; add the product
                // into the list associated with the category
                groupedHashMap.get(category).add(product);

            } else {
                // The key is not there in the HashMap; create a new key-value pair
                List<Product> list = new ArrayList<>();
                list.add(product);
                groupedHashMap.put(category, list);
            }
        }
        return groupedHashMap;
    }

    /**
     * Replaces the shown products and picks the refresh to send. A full refresh is sent when the
     * row count changes; otherwise each row except the slider gets a change notice.
     */
    public void updateData(List<Product> lstProducts) {
        // Counted before the rebuild so that the new count can be compared with it.
        int oldCount = getItemCount();
        // Copied, so later changes to the caller's list do not alter the rows before the next
        // update.
        this.lstProducts = new ArrayList<>(lstProducts);

        if (!this.lstProducts.isEmpty()) {
            productsHashMap = groupDataIntoHashMap(this.lstProducts);
            productsList = ConvertHashMapToSortedList(productsHashMap);
        } else {
            // An empty list clears the rows, so getItemCount returns 0 and neither the slider nor
            // the end row is shown.
            productsList = null;
        }

        if (getItemCount() != oldCount) {
            notifyDataSetChanged();
            return;
        }

        // Same count: rows from position 1 onward are rebound, which skips the slider at position
        // 0 so its images are not reloaded. For example, with 8 rows before and after, positions 1
        // to 7 are notified.
        for (int pos = 1; pos < getItemCount(); pos++)
            notifyItemChanged(pos);
    }

    /**
     * Flattens the grouping into display rows: a slider first, then each category's title followed
     * by its products, then an end marker. Categories appear in the HashMap's iteration order.
     * With X→[A, C] and Y→[B], the result could be slider, X, A, C, Y, B, end, so the size is
     * always categories plus products plus 2.
     */
    private List<FeedsListItem> ConvertHashMapToSortedList(HashMap<Category, List<Product>> productsHashMap) {
        List<FeedsListItem> list = new ArrayList<>();
        list.add(new SliderItem());
        for (Map.Entry<Category, List<Product>> entry: productsHashMap.entrySet()) {
            Category category = entry.getKey();
            CategoryItem categoryItem = new CategoryItem();
            categoryItem.setCategory(category);
            list.add(categoryItem);

            List<Product> products = entry.getValue();
            for (Product product: products) {
                ProductItem productItem = new ProductItem();
                productItem.setProduct(product);
                list.add(productItem);
            }
        }
        EndListItem endListItem = new EndListItem();
        list.add(endListItem);

        return list;
    }

    /**
     * Builds the holder whose layout matches the row kind. Only the four type codes are handled,
     * so any other viewType returns a null holder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View view;
        switch (viewType) {
            case SLIDER:
                view = inflater.inflate(R.layout.tab_slider_layout, parent, false);
                viewHolder = new HeaderViewHolder(view);
                break;
            case CATEGORY_TITLE:
                view = inflater.inflate(R.layout.category_title_item, parent, false);
                viewHolder = new CategoryViewHolder(view);
                break;
            case PRODUCT:
                view = inflater.inflate(R.layout.product_item_horizental, parent, false);
                viewHolder = new ProductViewHolder(view);
                break;
            case END_LIST:
                view = inflater.inflate(R.layout.end_list_item, parent, false);
                viewHolder = new EndViewHolder(view);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder's type rather than re-reading the row, so the holder and the
        // productsList entry at this position must agree. END_LIST has no case because its row has
        // nothing to bind.
        int rowType = holder.getItemViewType();

        switch (rowType) {
            case SLIDER:
                HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
                // Clearing first keeps a rebound slider from piling up another five slides each
                // time the row is bound.
                headerHolder.mDemoSlider.removeAllSliders();
                headerHolder.mDemoSlider.setCustomIndicator(headerHolder.pi);

                // Slide keys are 1 to 5, each mapped to the prefix plus that number plus .jpg.
                // Slides are added in the map's key iteration order.
                HashMap<String, String> url_maps = new HashMap<String, String>();
                url_maps.put("1", SLIDE_FULL_PATH + "1" + ".jpg");
                url_maps.put("2", SLIDE_FULL_PATH + "2" + ".jpg");
                url_maps.put("3", SLIDE_FULL_PATH + "3" + ".jpg");
                url_maps.put("4", SLIDE_FULL_PATH + "4" + ".jpg");
                url_maps.put("5", SLIDE_FULL_PATH + "5" + ".jpg");

                for (String name : url_maps.keySet()) {
                    final ImageSliderView textSliderView = new ImageSliderView(this.context);
                    textSliderView
                            .image(url_maps.get(name))
                            .setScaleType(BaseSliderView.ScaleType.Fit);
                    headerHolder.mDemoSlider.addSlider(textSliderView);
                }
                headerHolder.mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Default);
                // Time between slide changes in milliseconds, here 5 seconds.
                headerHolder.mDemoSlider.setDuration(5000);

                break;
            case CATEGORY_TITLE:
                // The row at this position is a category title whenever the holder's type is
                // CATEGORY_TITLE, so this cast matches the holder cast below.
                final CategoryItem category = (CategoryItem) productsList.get(position);
                CategoryViewHolder categoryHolder = (CategoryViewHolder) holder;

                // The French name is used only when the device language is fr; every other
                // language shows the English name.
                if (Locale.getDefault().getLanguage().toLowerCase().equals("fr")) {
                    categoryHolder.tvCategoryTitle.setText(category.getCategory().getCategory_fr());
                }
                else {
                    categoryHolder.tvCategoryTitle.setText(category.getCategory().getCategory_en());
                }

                // Tapping tvSeeAll opens ProductsByCategory. It passes the same locale-chosen name
                // and the category id, converted to a string, as intent extras.
                categoryHolder.tvSeeAll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String category_name;
                        if (Locale.getDefault().getLanguage().toLowerCase().equals("fr")) {
                            category_name = category.getCategory().getCategory_fr();
                        }
                        else {
                            category_name = category.getCategory().getCategory_en();
                        }
                        Intent intent = new Intent(context, ProductsByCategory.class);
                        intent.putExtra("category_name", category_name);
                        intent.putExtra("category_id", String.valueOf(category.getCategory().getCategory_id()));
                        context.startActivity(intent);
                    }
                });
                break;
            case PRODUCT:
                final ProductItem productItem = (ProductItem) productsList.get(position);
                final ProductViewHolder productViewHolder = (ProductViewHolder) holder;
                final Product p = productItem.getProduct();

                // Thumbnails load by the product's filename from the shop's image path. The
                // default camera drawable shows while loading and stays if loading fails.
                Picasso.with(this.context)
                        .load("http://shop.example/api/client/img/" + p.getFilename())
                        .error(R.drawable.default_camera_photo)
                        .placeholder(R.drawable.default_camera_photo)
                        .into(productViewHolder.ivProductThumbnail);
                productViewHolder.tvProductName.setText(p.getDescription());
                productViewHolder.tvUnitPrice.setText(GlobalFunctions.formatPriceWithoutCurrencyUnit(p.getPrice()));

                // Only products with stock above zero show the add control. At zero or below it is
                // hidden, so such products cannot be put in the cart from this row.
                if (p.getStock_qty() > 0) {
                    productViewHolder.tvAvailableInStock.setText(context.getResources().getString(R.string.AvailableInStock));
                    productViewHolder.tvAvailableInStock.setTextColor(context.getResources().getColor(R.color.colorDarkGreen));
                    productViewHolder.tvAvailableInStock.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_available_in_stock, 0, 0, 0);
                    productViewHolder.tvAvailableInStock.setCompoundDrawablePadding(10);
                    productViewHolder.lytAdd.setVisibility(View.VISIBLE);
                }
                else {
                    productViewHolder.tvAvailableInStock.setText(context.getResources().getString(R.string.OutOfStock));
                    productViewHolder.tvAvailableInStock.setTextColor(context.getResources().getColor(R.color.pm_red));
                    productViewHolder.tvAvailableInStock.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_out_of_stock, 0, 0, 0);
                    productViewHolder.tvAvailableInStock.setCompoundDrawablePadding(10);
                    productViewHolder.lytAdd.setVisibility(View.GONE);
                }

                //检查是否被加入购物车,如果被加过，显示已经被加入购物车的图标
                if (myDb.checkIfRefExist(p.getReference())) {
                    // The ivAdd tag records the cart state shown, ADDED or ADD. The add control's
                    // click handler reads this tag to choose between inserting and deleting.
                    productViewHolder.ivAdd.setImageResource(R.mipmap.ic_added);
                    productViewHolder.ivAdd.setTag("ADDED");

                }
                else {
                    productViewHolder.ivAdd.setImageResource(R.mipmap.ic_add);
                    productViewHolder.ivAdd.setTag("ADD");
                }

                //Favorite
                if (! SharedPreference.getData(context, SharedPreferenceKeys.getUserIDKey()).equals("") && p.isFavorite()) {
                    // The filled heart needs both a stored user id and the product's favorite
                    // flag, so with no stored user id the empty heart always shows.
                    productViewHolder.ivFavorite.setImageResource(R.mipmap.ic_favorit_fill);
                }
                else {
                    productViewHolder.ivFavorite.setImageResource(R.mipmap.ic_favorit);
                }

                //Add to Cart
                productViewHolder.lytAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // With the tag at ADD, the product is inserted with quantity 1 and its
                        // price passed for both price arguments; the icon, the tag and the sound
                        // change only when the insert reports success. Otherwise the product is
                        // deleted by reference, and the icon and tag revert only when at least one
                        // row was removed. Either way, MainActivity's cart total is refreshed
                        // afterwards.
                        if (productViewHolder.ivAdd.getTag().equals("ADD")) {
                            Boolean insertResult = myDb.insertData(
                                    p.getReference(),
                                    p.getDescription(),
                                    p.getUnits(),
                                    p.getFilename(),
                                    p.getPrice(),
                                    1,
                                    p.getPrice());

                            if (insertResult == true) {
                                productViewHolder.ivAdd.setImageResource(R.mipmap.ic_added);
                                productViewHolder.ivAdd.setTag("ADDED");
                                // The player releases itself on completion, so each tap does not
                                // leave a player behind.
                                MediaPlayer player = MediaPlayer.create(context, R.raw.pop);
                                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                player.setOnCompletionListener(MediaPlayer::release);
                                player.start();
                            }
                        } else {
                            int deletedRows = myDb.deleteData(p.getReference());
                            if (deletedRows > 0) {
                                productViewHolder.ivAdd.setImageResource(R.mipmap.ic_add);
                                productViewHolder.ivAdd.setTag("ADD");
                            }
                        }

                        ((MainActivity) context).updateCartBudget();

                    }
                });

                //Sharing
                productViewHolder.lytShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sharing needs the named package to be installed and MainActivity's
                        // write-storage check to pass; the thumbnail view and its current width
                        // and height go to the share helper. Without the package, a dialog
                        // explains the need, and both of its buttons only dismiss it.
                        if (GlobalFunctions.AppInstalledOrNot(context, "com.whatsapp")) {//WhatsApp is installed on your device
                            if (((MainActivity)context).checkWriteInternalStoragePermission()) {
                                GlobalFunctions.ShareImageWithFriendsOnWhatsapp(context, p, productViewHolder.ivProductThumbnail, productViewHolder.ivProductThumbnail.getWidth(), productViewHolder.ivProductThumbnail.getHeight());
                            }
                        } else {
                            final ConfirmationDialog confirmationDialog = new ConfirmationDialog(context);
                            confirmationDialog.setTitle(R.string.WhatsAppNotInstalled);
                            confirmationDialog.setMessage(context.getResources().getString(R.string.SharingProductsWithFriendsNeedWhatsapp));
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

                // Changing a favourite needs a connection and a signed-in user. Without a stored
                // user id the login screen opens instead; without a connection a long toast is
                // shown.
                productViewHolder.lytFavorite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //Check Internet connection
                        if (GlobalFunctions.checkInternetConnection(context)) {
                            final String USER_ID = SharedPreference.getData(context, SharedPreferenceKeys.getUserIDKey());

                            if (USER_ID.equals("")) {
                                Intent intent = new Intent(context, Login.class);
                                context.startActivity(intent);
                            }
                            else {
                                final String ACTION;
                                // The icon flips at once, and a sound plays when adding. The
                                // product's favorite flag stays unchanged until the server
                                // replies, so ACTION is taken from the state before the tap.
                                if (p.isFavorite()) {
                                    productViewHolder.ivFavorite.setImageResource(R.mipmap.ic_favorit);
                                    ACTION = "REMOVE";
                                }
                                else {
                                    productViewHolder.ivFavorite.setImageResource(R.mipmap.ic_favorit_fill);
                                    MediaPlayer player = MediaPlayer.create(context, R.raw.pop);
                                    player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                    player.setOnCompletionListener(MediaPlayer::release);
                                    player.start();
                                    ACTION = "ADD";
                                }

                                // The reply is read as ADDED or REMOVED followed by a colon and
                                // the new favourites count. Any other reply, or a request failure,
                                // shows an error toast and restores the icon from the unchanged
                                // flag.
                                StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://shop.example/api/client/addRemoveFavorite.php",
                                        new Response.Listener<String>() {
                                            @Override
                                            public void onResponse(String response) {
                                                String responseWithoutGaps = GlobalFunctions.clearResponseFromBreakLines(response);

                                                // For example, a reply of ADDED:7 sets the flag and
                                                // stores 7 as the favourites count, while REMOVED:6
                                                // clears the flag and stores 6.
                                                if (responseWithoutGaps.startsWith("ADDED")) {
                                                    p.setFavorite(true);

                                                    responseWithoutGaps = responseWithoutGaps.replace("ADDED:", "");
                                                    SharedPreference.setData(context, SharedPreferenceKeys.getFavoritesItemsCountKey(), responseWithoutGaps);
                                                }
                                                else if (responseWithoutGaps.startsWith("REMOVED")) {
                                                    p.setFavorite(false);

                                                    responseWithoutGaps = responseWithoutGaps.replace("REMOVED:", "");
                                                    SharedPreference.setData(context, SharedPreferenceKeys.getFavoritesItemsCountKey(), responseWithoutGaps);
                                                }
                                                else {
                                                    GlobalFunctions.showCenterToastMsg(context, context.getResources().getString(R.string.ErrorAddingProductToFavorit));
                                                    if (p.isFavorite()) {
                                                        productViewHolder.ivFavorite.setImageResource(R.mipmap.ic_favorit_fill);
                                                    }
                                                    else {
                                                        productViewHolder.ivFavorite.setImageResource(R.mipmap.ic_favorit);
                                                    }
                                                }

                                            }
                                        },
                                        new Response.ErrorListener() {
                                            @Override
                                            public void onErrorResponse(VolleyError error) {
                                                GlobalFunctions.showCenterToastMsg(context, context.getResources().getString(R.string.ErrorAddingProductToFavorit));
                                                if (p.isFavorite()) {
                                                    productViewHolder.ivFavorite.setImageResource(R.mipmap.ic_favorit_fill);
                                                }
                                                else {
                                                    productViewHolder.ivFavorite.setImageResource(R.mipmap.ic_favorit);
                                                }
                                            }
                                        }) {
                                    @Override
                                    protected Map<String, String> getParams() {
                                        Map<String, String> params = new Hashtable<String, String>();
                                        params.put("action", ACTION);
                                        params.put("user_id", USER_ID);
                                        params.put("product_id", String.valueOf(p.getId()));

                                        return params;
                                    }
                                };
                                stringRequest.setRetryPolicy(new RetryPolicy() {
                                    @Override
                                    public int getCurrentTimeout() {
                                        // Each attempt may take up to 10 seconds; the value is in
                                        // milliseconds.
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
                                // The request goes on the queue from GlobalFunctions and runs
                                // asynchronously, so the listeners above update the product and
                                // this holder's icon later.
                                RequestQueue requestQueue = GlobalFunctions.getRequestQueue(context);
                                requestQueue.add(stringRequest);
                            }
                        }
                        else {
                            Toast.makeText(
                                    context,
                                    context.getResources().getString(R.string.NoInternetConnection),
                                    Toast.LENGTH_LONG)
                                    .show();
                        }
                    }
                });

                break;
        }
    }

    //Product View Holder
    private class ProductViewHolder extends RecyclerView.ViewHolder {
        LinearLayout lytProductItem;
        LinearLayout lytAdd;
        LinearLayout lytFavorite;
        LinearLayout lytShare;
        ImageView ivAdd;
        ImageView ivFavorite;
        ImageView ivProductThumbnail;
        TextView tvProductName;
        TextView tvUnitPrice;
        TextView tvAvailableInStock;
        ImageView ivAddToCart;

        /**
         * Looks up each child view once at creation so binding does not search the row again.
         * ivAddToCart comes from the ivRetailStoreAddToCart id.
         */
        ProductViewHolder(View itemView) {
            super(itemView);

            lytProductItem = (LinearLayout) itemView.findViewById(R.id.lytProductItem);
            lytAdd = (LinearLayout) itemView.findViewById(R.id.lytAdd);
            lytFavorite = (LinearLayout) itemView.findViewById(R.id.lytFavorite);
            lytShare = (LinearLayout) itemView.findViewById(R.id.lytShare);
            ivAdd = (ImageView) itemView.findViewById(R.id.ivAdd);
            ivFavorite = (ImageView) itemView.findViewById(R.id.ivFavorite);
            ivProductThumbnail = (ImageView) itemView.findViewById(R.id.ivProductThumbnail);
            tvProductName = (TextView) itemView.findViewById(R.id.tvProductName);
            tvUnitPrice = (TextView) itemView.findViewById(R.id.tvUnitPrice);
            tvAvailableInStock = (TextView) itemView.findViewById(R.id.tvAvailableInStock);
            ivAddToCart = (ImageView) itemView.findViewById(R.id.ivRetailStoreAddToCart);
        }
    }

    //Category Title View Holder
    private class CategoryViewHolder extends RecyclerView.ViewHolder {
        TextView tvCategoryTitle;
        TextView tvSeeAll;

        /**
         * Holds the title text and the tvSeeAll view that onBindViewHolder fills and wires for
         * each category row.
         */
        CategoryViewHolder(View itemView) {
            super(itemView);

            tvCategoryTitle = (TextView) itemView.findViewById(R.id.tvCategoryTitle);
            tvSeeAll = (TextView) itemView.findViewById(R.id.tvSeeAll);
        }
    }

    //Slider View Holder
    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        SliderLayout mDemoSlider;
        PagerIndicator pi;

        /**
         * Keeps the slider and its custom page indicator; onBindViewHolder attaches the indicator
         * and reloads the slides on each bind.
         */
        HeaderViewHolder(View itemView) {
            super(itemView);

            mDemoSlider = (SliderLayout) itemView.findViewById(R.id.slider);
            pi = (PagerIndicator) itemView.findViewById(R.id.custom_indicator);
        }
    }

    /**
     * Holder for the end row, whose layout is shown as inflated with nothing bound.
     */
    private class EndViewHolder extends RecyclerView.ViewHolder {
        EndViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the row object's own type code. This is reached only when getItemCount is above
        // zero, so productsList is not null here.
        return productsList.get(position).getType();
    }

    @Override
    public int getItemCount() {
        // A null row list, as after an empty update or an empty initial list, counts as no rows.
        return (productsList != null) ? productsList.size() : 0;
    }
}
