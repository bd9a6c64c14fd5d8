/*
 * Adapter for a single feed list that turns a flat list of products into a scrolling home screen.
 * It shows an image slider, a shortcut menu, brand tiles, then one header row per category
 * followed by that category's product cards, and ends with a closing row. The products are grouped
 * by category into a map, and the map is flattened into a list of typed rows. Each row's type
 * picks the view holder and layout, and binding wires clicks to screens, a local cart database,
 * shared preferences and a favourites web request. The context is cast to MainActivity in several
 * click handlers, so the adapter must be created with that activity.
 */
package com.cyveria.adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.cyveria.R;
import com.cyveria.classes.BrandsItem;
import com.cyveria.classes.Category;
import com.cyveria.classes.CategoryItem;
import com.cyveria.classes.EndListItem;
import com.cyveria.classes.FeedsListItem;
import com.cyveria.classes.Product;
import com.cyveria.classes.ProductItem;
import com.cyveria.classes.SliderItem;
import com.cyveria.classes.TopMenuItem;
import com.cyveria.data.DatabaseHelper;
import com.cyveria.data.SharedPreference;
import com.cyveria.data.SharedPreferenceKeys;
import com.cyveria.dialogs.ConfirmationDialog;
import com.cyveria.globals.GlobalFunctions;
import com.cyveria.ui.About;
import com.cyveria.ui.AllCategories;
import com.cyveria.ui.EditShippingAddress;
import com.cyveria.ui.Help;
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
import java.util.Set;

/**
 * Every row except product cards is made full-span, so product cards alone share the columns of
 * the staggered grid.
 */
public class AllFeedsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Source products as last given: the constructor keeps the caller's list, while updateData
     * stores its own copy.
     */
    private List<Product> lstProducts;
    /**
     * Category-to-products grouping built from lstProducts; it is rebuilt only when the product
     * list is non-empty.
     */
    private HashMap<Category, List<Product>> productsHashMap;
    /**
     * Flattened rows the RecyclerView actually shows; null when no products are loaded, which
     * getItemCount turns into zero rows.
     */
    private List<FeedsListItem> productsList;
    private final LayoutInflater inflater;
    /**
     * Used for inflating, starting activities and resources, and cast to MainActivity for tab
     * switching, cart totals and the storage permission check.
     */
    private Context context;
    /**
     * Local cart database, used to read and change which product references are in the cart.
     */
    private DatabaseHelper myDb;

    /**
     * With an empty list productsList stays null, so the adapter shows nothing at all, not even
     * the slider or menu rows.
     */
    public AllFeedsAdapter(Context context, List<Product> lstProducts) {
        inflater = LayoutInflater.from(context);
        this.lstProducts = lstProducts;
        if (!this.lstProducts.isEmpty()) {
            productsHashMap = groupDataIntoHashMap(this.lstProducts);
            productsList = ConvertHashMapToSortedList(productsHashMap);
        }
        this.context = context;
        myDb=new DatabaseHelper(context);
    }

    /**
     * Only delegates to the base class; no extra setup or teardown happens on attach or detach.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }

    /**
     * Builds one list per distinct category, keeping the input order inside each list. For
     * example, products A(cat X), B(cat Y), C(cat X) give {X: [A, C], Y: [B]}. Grouping depends on
     * Category's equals and hashCode, since the category is the HashMap key.
     */
    private HashMap<Category, List<Product>> groupDataIntoHashMap(List<Product> listOfProduct) {
        HashMap<Category, List<Product>> groupedHashMap = new HashMap<>();
        for (Product product : listOfProduct) {
            Category category = product.getCategory();
            // The first product of a category creates its list; later products of the same
            // category are appended to it.
            if (groupedHashMap.containsKey(category)) {
                groupedHashMap.get(category).add(product);
            } else {
                List<Product> list = new ArrayList<>();
                list.add(product);
                groupedHashMap.put(category, list);
            }
        }
        return groupedHashMap;
    }

    /**
     * Builds the row sequence: slider, top menu, brands, then for each category a header followed
     * by its products, then the end row. With the example {X: [A, C], Y: [B]} this gives nine
     * rows: slider, menu, brands, X, A, C, Y, B, end. Categories come in the HashMap's key
     * iteration order.
     */
    private List<FeedsListItem> ConvertHashMapToSortedList(HashMap<Category, List<Product>> productsHashMap) {
        List<FeedsListItem> list = new ArrayList<>();
        // These three fixed rows always take positions 0, 1 and 2 whenever there is at least one
        // product.
        list.add(new SliderItem());
        list.add(new TopMenuItem());
        list.add(new BrandsItem());
        Set<Category> keys = productsHashMap.keySet();
        for (Category category : keys) {
            CategoryItem categoryItem = new CategoryItem();
            categoryItem.setCategory(category);
            list.add(categoryItem);
            for (Product product : productsHashMap.get(category)) {
                ProductItem productItem = new ProductItem();
                productItem.setProduct(product);
                list.add(productItem);
            }
        }
        // The end row is always last, so its position is size minus one.
        list.add(new EndListItem());
        return list;
    }

    /**
     * Replaces the data and picks how to refresh. If the row count changes, the whole list is
     * redrawn. Otherwise each row from position 1 onward is redrawn one by one. For example, going
     * from 9 rows to 9 rows calls notifyItemChanged for positions 1 through 8, and the slider at
     * position 0 is left as it is.
     */
    public void updateData(List<Product> lstProducts) {
        // The count has to be read before the data changes so the comparison below sees the old
        // size.
        int oldCount = getItemCount();
        // Copying the list means later changes to the caller's list do not affect the adapter.
        this.lstProducts = new ArrayList<>(lstProducts);
        if (!this.lstProducts.isEmpty()) {
            productsHashMap = groupDataIntoHashMap(this.lstProducts);
            productsList = ConvertHashMapToSortedList(productsHashMap);
        } else {
            // An empty update clears every row, including the fixed header rows.
            productsList = null;
        }
        if (getItemCount() != oldCount) {
            notifyDataSetChanged();
            return;
        }
        // The loop starts at 1, so the slider row is not rebound when the count stays the same.
        for (int i = 1; i < getItemCount(); i++) {
            notifyItemChanged(i);
        }
    }

    /**
     * Inflates a layout and holder for each row type constant. The constants must match what
     * getItemViewType returns from the row objects.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view = null;
        switch (viewType) {
            case FeedsListItem.TYPE_SLIDER:
                view = inflater.inflate(R.layout.tab_slider_layout, parent, false);
                holder = new SliderViewHolder(view);
                break;
            case FeedsListItem.TYPE_TOP_MENU:
                view = inflater.inflate(R.layout.feeds_top_menu_item, parent, false);
                holder = new TopMenuViewHolder(view);
                break;
            case FeedsListItem.TYPE_BRANDS:
                view = inflater.inflate(R.layout.feeds_brands_item, parent, false);
                holder = new BrandsViewHolder(view);
                break;
            case FeedsListItem.TYPE_CATEGORY:
                view = inflater.inflate(R.layout.category_title_item, parent, false);
                holder = new CategoryViewHolder(view);
                break;
            case FeedsListItem.TYPE_PRODUCT:
                view = inflater.inflate(R.layout.product_item_vertical, parent, false);
                holder = new ProductViewHolder(view);
                break;
            case FeedsListItem.TYPE_END:
                view = inflater.inflate(R.layout.end_list_item, parent, false);
                holder = new EndViewHolder(view);
                break;
        }
        return holder;
    }


    /**
     * Binds a row by its holder's view type. Listeners are set again on every bind, so a recycled
     * holder always acts on the row it currently shows.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        switch (holder.getItemViewType()) {
            // Setting full span relies on the RecyclerView using StaggeredGridLayoutManager;
            // otherwise this cast fails.
            case FeedsListItem.TYPE_SLIDER: {
                ((StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams()).setFullSpan(true);

                // All slides are removed before adding new ones, so rebinding a recycled slider
                // does not stack duplicate images.
                final SliderViewHolder switchHolder = (SliderViewHolder) holder;

                //banner
                switchHolder.mDemoSlider.removeAllSliders();
                switchHolder.mDemoSlider.setCustomIndicator(switchHolder.pi);

                // The five slide images are fixed, and their keys only serve as the loop handle.
                HashMap<String, String> url_maps = new HashMap<>();
                url_maps.put("1", "http://shop.example/api/client/feeds_slide/1.jpg");
                url_maps.put("2", "http://shop.example/api/client/feeds_slide/2.jpg");
                url_maps.put("3", "http://shop.example/api/client/feeds_slide/3.jpg");
                url_maps.put("4", "http://shop.example/api/client/feeds_slide/4.jpg");
                url_maps.put("5", "http://shop.example/api/client/feeds_slide/5.jpg");

                // Slides are added in the HashMap's key order, which is the order the slider shows
                // them.
                for (String name : url_maps.keySet()) {
                    ImageSliderView textSliderView = new ImageSliderView(context);
                    textSliderView
                            .image(url_maps.get(name))
                            .setScaleType(BaseSliderView.ScaleType.Fit);
                    switchHolder.mDemoSlider.addSlider(textSliderView);
                }
                switchHolder.mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Default);
                switchHolder.mDemoSlider.setDuration(5000);
                break;
            }
            // Each shortcut opens its own activity from the adapter's context.
            case FeedsListItem.TYPE_TOP_MENU: {
                ((StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams()).setFullSpan(true);

                final TopMenuViewHolder switchHolder = (TopMenuViewHolder) holder;
                switchHolder.lytAllCategories.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent AllCategories = new Intent(context, AllCategories.class);
                        context.startActivity(AllCategories);
                    }
                });

                switchHolder.lytIdentifyAddress.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent intent;
                        // An empty stored user ID is treated as not signed in, so the user goes to
                        // Login instead of the address editor.
                        String USER_ID = SharedPreference.getData(context, SharedPreferenceKeys.getUserIDKey());
                        if (USER_ID.equals("")) {
                            intent = new Intent(context, Login.class);
                        } else {
                            intent = new Intent(context, EditShippingAddress.class);
                        }
                        context.startActivity(intent);
                    }
                });
                switchHolder.lytHelp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, Help.class);
                        context.startActivity(intent);
                    }
                });
                switchHolder.lytAbout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, About.class);
                        context.startActivity(intent);
                    }
                });
                break;
            }
            // The five brand tiles switch MainActivity to tabs 1 to 5, in the order they are set
            // below.
            case FeedsListItem.TYPE_BRANDS: {
                ((StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams()).setFullSpan(true);

                BrandsViewHolder switchHolder = (BrandsViewHolder) holder;
                switchHolder.lytPerfectBrand.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((MainActivity) context).goToTab(1);
                    }
                });
                switchHolder.lytAbcBrand.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((MainActivity) context).goToTab(2);
                    }
                });
                switchHolder.lytHairBrand.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((MainActivity) context).goToTab(3);
                    }
                });
                switchHolder.lytNucosBrand.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((MainActivity) context).goToTab(4);
                    }
                });
                switchHolder.lytConfortexBrand.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((MainActivity) context).goToTab(5);
                    }
                });

                break;
            }
            // The header shows the French category name when the device language is "fr", and the
            // English name in every other case.
            case FeedsListItem.TYPE_CATEGORY: {
                ((StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams()).setFullSpan(true);

                final CategoryItem categoryItem = (CategoryItem) productsList.get(position);
                CategoryViewHolder switchHolder = (CategoryViewHolder) holder;
                if (Locale.getDefault().getLanguage().toLowerCase().equals("fr")) {
                    switchHolder.tvCategoryTitle.setText(categoryItem.getCategory().getCategory_fr());
                } else {
                    switchHolder.tvCategoryTitle.setText(categoryItem.getCategory().getCategory_en());
                }
                // The same language rule is checked again at click time, so the screen gets the
                // name that matches the locale when the user taps.
                switchHolder.tvSeeAll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String category_name = "";
                        if (Locale.getDefault().getLanguage().toLowerCase().equals("fr")) {
                            category_name = categoryItem.getCategory().getCategory_fr();
                        } else {
                            category_name = categoryItem.getCategory().getCategory_en();
                        }
                        Intent intent = new Intent(context, ProductsByCategory.class);
                        intent.putExtra("category_name", category_name);
                        // The category ID is passed as a String extra, so the receiving screen
                        // must read it as a string.
                        intent.putExtra("category_id", String.valueOf(categoryItem.getCategory().getCategory_id()));
                        context.startActivity(intent);
                    }
                });
                break;
            }
            // Product cards are not full-span, so they fill the grid columns between headers.
            case FeedsListItem.TYPE_PRODUCT: {
                ProductItem productItem = (ProductItem) productsList.get(position);
                final ProductViewHolder productViewHolder = (ProductViewHolder) holder;
                final Product p = productItem.getProduct();

                // The thumbnail is loaded from the server by the product's file name, with the
                // same placeholder shown while loading and if loading fails.
                Picasso.with(context)
                        .load("http://shop.example/api/client/img/" + p.getFilename())
                        .error(R.drawable. default_camera_photo)
                        .placeholder(R.drawable. default_camera_photo)
                        .into(productViewHolder.ivProductThumbnail );
                productViewHolder.tvProductName.setText(p.getDescription());
                // The price is shown without a currency unit.
                productViewHolder.tvUnitPrice.setText(GlobalFunctions.formatPriceWithoutCurrencyUnit(p.getPrice()));

                // A stock quantity above zero shows the in-stock label and the add-to-cart
                // control. Zero or a negative value shows the out-of-stock label and hides the add
                // control, so nothing can be added.
                if (p.getStock_qty() > 0) {
                    productViewHolder.tvAvailableInStock.setText(context.getResources().getString(R.string.AvailableInStock));
                    productViewHolder.tvAvailableInStock.setTextColor(context.getResources().getColor(R.color.colorDarkGreen));
                    productViewHolder.tvAvailableInStock.setCompoundDrawablesWithIntrinsicBounds( R.mipmap.ic_available_in_stock, 0, 0, 0);
                    productViewHolder.tvAvailableInStock.setCompoundDrawablePadding(10);
                    productViewHolder.lytAdd.setVisibility(View.VISIBLE);
                }else{
                    productViewHolder.tvAvailableInStock.setText(context.getResources().getString(R.string.OutOfStock));
                    productViewHolder.tvAvailableInStock.setTextColor(context.getResources().getColor(R.color.pm_red));
                    productViewHolder.tvAvailableInStock.setCompoundDrawablesWithIntrinsicBounds( R.mipmap.ic_out_of_stock, 0, 0, 0);
                    productViewHolder.tvAvailableInStock.setCompoundDrawablePadding(10);
                    productViewHolder.lytAdd.setVisibility(View.GONE);
                }
                // The tag records the cart state read from the database at bind time. The add
                // click handler reads this tag to choose between insert and delete, so it must be
                // set on every bind.
                if (myDb.checkIfRefExist(p.getReference())) {
                    productViewHolder.ivAdd.setImageResource( R.mipmap.ic_added);
                    productViewHolder.ivAdd.setTag("ADDED");
                } else {
                    productViewHolder.ivAdd.setImageResource( R.mipmap.ic_add);
                    productViewHolder.ivAdd.setTag("REMOVED");
                }
                // The filled heart shows only when a user is signed in and the product is marked
                // as a favourite, so a signed-out user always sees the empty heart.
                if (!SharedPreference.getData(context, SharedPreferenceKeys.getUserIDKey()).equals("") && p.isFavorite()) {
                    productViewHolder.ivFavorite.setImageResource( R.mipmap.ic_favorit_fill);
                } else {
                    productViewHolder.ivFavorite.setImageResource( R.mipmap.ic_favorit);
                }

                //share products with friend on whatsapp
                productViewHolder.lytShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Sharing needs the app to be installed and MainActivity's write-storage
                        // permission check to pass. If the check returns false, nothing else
                        // happens in this handler.
                        if (GlobalFunctions.AppInstalledOrNot(context, "com.whatsapp")) {
                            if (((MainActivity) context).checkWriteInternalStoragePermission()) {
                                // The thumbnail's current on-screen width and height are passed
                                // along with the view itself.
                                GlobalFunctions.ShareImageWithFriendsOnWhatsapp(context, p, productViewHolder.ivProductThumbnail, productViewHolder.ivProductThumbnail.getWidth(), productViewHolder.ivProductThumbnail.getHeight());
                            }
                        } else {
                            // When the app is missing, a dialog offers to install it or to cancel;
                            // both buttons close the dialog first.
                            final ConfirmationDialog confirmationDialog = new ConfirmationDialog(context);
                            confirmationDialog.setTitle(R.string.WhatsAppNotInstalled);
                            confirmationDialog.setMessage(context.getResources().getString(R.string.SharingProductsWithFriendsNeedWhatsapp));
                            final AlertDialog dialog = confirmationDialog.create();
                            dialog.show();
                            confirmationDialog.setPositiveButton(context.getResources().getString(R.string.Install), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                    // The store's market scheme is tried first; if no activity can
                                    // handle it, the web store page is opened instead.
                                    try {
                                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.whatsapp")));
                                    } catch (ActivityNotFoundException anfe) {
                                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.whatsapp")));
                                    }
                                }
                            });
                            confirmationDialog.setNegativeButton(context.getResources().getString(R.string.Cancel), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            });
                        }
                    }
                });

                //add items to cart
                productViewHolder.lytAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The tag set at bind decides the action: "REMOVED" inserts, and any other
                        // value deletes.
                        if (productViewHolder.ivAdd.getTag().equals("REMOVED")) {
                            // The cart row starts at quantity 1, and the last argument is the
                            // price again, which fits a line total for one unit.
                            boolean isInserted = myDb.insertData(p.getReference(),p.getDescription(), p.getUnits(), p.getFilename(),p.getPrice(),1,p.getPrice());
                            // The icon, tag and sound change only when the insert succeeds, so a
                            // failed insert leaves the card unchanged.
                            if (isInserted == true) {
                                productViewHolder.ivAdd.setImageResource( R.mipmap.ic_added);
                                productViewHolder.ivAdd.setTag("ADDED");
                                // Each player releases itself when playback completes, so repeated
                                // taps do not keep players around.
                                final MediaPlayer m = MediaPlayer.create(context, R.raw.pop);
                                m.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                m.setOnCompletionListener(MediaPlayer::release);
                                m.start();
                            }
                        } else {
                            // Only a positive count of deleted rows switches the card back. After
                            // either branch, MainActivity refreshes the cart total regardless of
                            // success.
                            Integer deleteRows = myDb.deleteData(p.getReference());
                            if (deleteRows > 0) {
                                productViewHolder.ivAdd.setImageResource( R.mipmap.ic_add);
                                productViewHolder.ivAdd.setTag("REMOVED");
                            }
                        }
                        ((MainActivity) context).updateCartBudget();
                    }
                });


                // Changing a favourite needs a network connection and a signed-in user. Without a
                // user ID the Login screen opens and no request is sent.
                productViewHolder.lytFavorite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (GlobalFunctions.checkInternetConnection(context)) {
                            final String USER_ID = SharedPreference.getData(context, SharedPreferenceKeys.getUserIDKey());
                            if (USER_ID.equals("")) {
                                Intent intent = new Intent(context, Login.class);
                                context.startActivity(intent);
                            } else {
                                final String ACTION;
                                // The icon flips before the server answers. p.isFavorite() keeps
                                // its old value until a successful response, which lets the error
                                // paths restore the icon from it.
                                if (p.isFavorite()) {
                                    productViewHolder.ivFavorite.setImageResource( R.mipmap.ic_favorit);
                                    ACTION = "REMOVE";
                                } else {
                                    productViewHolder.ivFavorite.setImageResource( R.mipmap.ic_favorit_fill);
                                    final MediaPlayer m = MediaPlayer.create(context, R.raw.pop);
                                    m.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                    m.setOnCompletionListener(MediaPlayer::release);
                                    m.start();
                                    ACTION = "ADD";
                                }

                                // The request posts action, user ID and product ID. ACTION and
                                // USER_ID are final so the anonymous request class can capture
                                // them in getParams.
                                StringRequest myreq = new StringRequest(Request.Method.POST, "http://shop.example/api/client/addRemoveFavorite.php",
                                        new Response.Listener<String>() {
                                            @Override
                                            public void onResponse(String response) {
                                                // Line breaks are removed from the response before
                                                // its prefix is checked.
                                                String cleanedResponse = GlobalFunctions.clearResponseFromBreakLines(response);
                                                // A successful reply starts with ADDED or REMOVED
                                                // and carries the new favourites count after the
                                                // colon. For example, "ADDED:7" sets the product as
                                                // a favourite and stores "7" under the favourites
                                                // count key.
                                                if (cleanedResponse.startsWith("ADDED")) {
                                                    p.setFavorite(true);
                                                    String favoritesCount = cleanedResponse.replace("ADDED:", "");
                                                    SharedPreference.setData(context, SharedPreferenceKeys.getFavoritesItemsCountKey(), favoritesCount);
                                                } else if (cleanedResponse.startsWith("REMOVED")) {
                                                    p.setFavorite(false);
                                                    String favoritesCount = cleanedResponse.replace("REMOVED:", "");
                                                    SharedPreference.setData(context, SharedPreferenceKeys.getFavoritesItemsCountKey(), favoritesCount);
                                                } else {
                                                    // Any other reply counts as a failure: a message is
                                                    // shown and the icon goes back to the state
                                                    // p.isFavorite() still holds.
                                                    GlobalFunctions.showCenterToastMsg(context, context.getResources().getString(R.string.ErrorAddingProductToFavorit));
                                                    if (p.isFavorite()) {
                                                        productViewHolder.ivFavorite.setImageResource( R.mipmap.ic_favorit_fill);
                                                    } else {
                                                        productViewHolder.ivFavorite.setImageResource( R.mipmap.ic_favorit);
                                                    }
                                                }
                                            }
                                        },
                                        new Response.ErrorListener() {
                                            // On a network or server error the same message and
                                            // icon restore happen as for an unexpected reply.
                                            @Override
                                            public void onErrorResponse(VolleyError error) {
                                                GlobalFunctions.showCenterToastMsg(context, context.getResources().getString(R.string.ErrorAddingProductToFavorit));
                                                if (p.isFavorite()) {
                                                    productViewHolder.ivFavorite.setImageResource( R.mipmap.ic_favorit_fill);
                                                } else {
                                                    productViewHolder.ivFavorite.setImageResource( R.mipmap.ic_favorit);
                                                }
                                            }
                                        }) {
                                    // Volley calls this when building the POST body. The product
                                    // ID is sent as a string.
                                    @Override
                                    protected Map<String, String> getParams() {
                                        Map<String, String> myData = new Hashtable<String, String>();
                                        myData.put("action", ACTION);
                                        myData.put("user_id", USER_ID);
                                        myData.put("product_id", String.valueOf(p.getId()));
                                        return myData;
                                    }
                                };
                                // The custom policy gives each attempt a 10000 ms timeout.
                                myreq.setRetryPolicy(new RetryPolicy() {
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
                                // The request goes on the shared queue returned by
                                // GlobalFunctions, and the listeners run when it completes.
                                GlobalFunctions.getRequestQueue(context).add(myreq);
                            }
                        } else {
                            // With no connection, only a toast is shown; the icon and the
                            // product's favourite flag are left unchanged.
                            Toast.makeText(context, context.getResources().getString(R.string.NoInternetConnection), Toast.LENGTH_LONG).show();
                        }
                    }
                });


                break;
            }
            // The end row has nothing to bind; it only needs full span.
            case FeedsListItem.TYPE_END:
                ((StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams()).setFullSpan(true);
                break;
        }
    }

    /**
     * Returns zero while productsList is null, meaning no products have been loaded.
     */
    @Override
    public int getItemCount() {
        return productsList != null ? productsList.size() : 0;
    }

    /**
     * The type comes from the row object itself, so it stays consistent with the cast done for
     * that position in onBindViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        return productsList.get(position).getType();
    }

    /**
     * Holds the views of a product card: thumbnail, name, price, stock label, and the add,
     * favourite and share controls with their icons.
     */
    private class ProductViewHolder extends RecyclerView.ViewHolder {
        LinearLayout lytProductItem;
        LinearLayout lytAdd, lytFavorite,lytShare;
        ImageView ivProductThumbnail;
        TextView tvProductName,tvUnitPrice,tvAvailableInStock;
        ImageView ivAdd,ivFavorite;

        ProductViewHolder(View itemView) {
            super(itemView);
            lytProductItem = (LinearLayout) itemView.findViewById(R.id.lytProductItem);
            lytAdd = itemView.findViewById(R.id.lytAdd);
            lytFavorite = itemView.findViewById(R.id.lytFavorite);
            lytShare = itemView.findViewById(R.id.lytShare);
            ivProductThumbnail=itemView.findViewById(R.id.ivProductThumbnail);
            tvProductName = itemView.findViewById(R.id.tvProductName);
            tvUnitPrice = itemView.findViewById(R.id.tvUnitPrice);
            tvAvailableInStock = itemView.findViewById(R.id.tvAvailableInStock);
            ivAdd = itemView.findViewById(R.id.ivAdd);
            ivFavorite = itemView.findViewById(R.id.ivFavorite);
        }
    }


    /**
     * Holds a category header's title and its see-all link.
     */
    private class CategoryViewHolder extends RecyclerView.ViewHolder {
        TextView tvCategoryTitle;
        TextView tvSeeAll;

        CategoryViewHolder(View itemView) {
            super(itemView);
            tvCategoryTitle = (TextView) itemView.findViewById(R.id.tvCategoryTitle);
            tvSeeAll = (TextView) itemView.findViewById(R.id.tvSeeAll);
        }
    }

    /**
     * Holds the five brand tiles, which are linked to tabs 1 to 5 during binding.
     */
    private class BrandsViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout lytPerfectBrand;
        RelativeLayout lytAbcBrand;
        RelativeLayout lytHairBrand;
        RelativeLayout lytNucosBrand;
        RelativeLayout lytConfortexBrand;

        BrandsViewHolder(View itemView) {
            super(itemView);
            lytPerfectBrand = itemView.findViewById(R.id.lytPerfectBrand);
            lytAbcBrand = itemView.findViewById(R.id.lytAbcBrand);
            lytHairBrand = itemView.findViewById(R.id.lytHairBrand);
            lytNucosBrand = itemView.findViewById(R.id.lytNucosBrand);
            lytConfortexBrand = itemView.findViewById(R.id.lytConfortexBrand);
        }
    }



    /**
     * Holds the four shortcut tiles of the top menu row.
     */
    private class TopMenuViewHolder extends RecyclerView.ViewHolder {
        LinearLayout lytAllCategories;
        LinearLayout lytIdentifyAddress;
        LinearLayout lytHelp;
        LinearLayout lytAbout;

        TopMenuViewHolder(View itemView) {
            super(itemView);
            lytAllCategories = itemView.findViewById(R.id.lytAllCategories);
            lytIdentifyAddress = itemView.findViewById(R.id.lytIdentifyAddress);
            lytHelp = itemView.findViewById(R.id.lytHelp);
            lytAbout = itemView.findViewById(R.id.lytAbout);
        }
    }



    /**
     * Holds the slider and its custom page indicator. The indicator is attached to the slider
     * again on every bind.
     */
    private class SliderViewHolder extends RecyclerView.ViewHolder {
        SliderLayout mDemoSlider;
        PagerIndicator pi;

        SliderViewHolder(View view) {
            super(view);
            mDemoSlider = (SliderLayout) view.findViewById(R.id.slider);
            pi = view.findViewById(R.id.custom_indicator);

        }
    }


    /**
     * The end row needs no child views, so this holder only wraps its root view.
     */
    private class EndViewHolder extends RecyclerView.ViewHolder {

        EndViewHolder(View view) {
            super(view);
        }
    }


}
