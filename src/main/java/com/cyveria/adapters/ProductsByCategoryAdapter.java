/*
 * Shows a list of products in a RecyclerView, grouped by category, as a flat run of rows: a header
 * row, product rows and a closing row. A product list given to the constructor or to updateData is
 * grouped by category into a map and then flattened into FeedsListItem rows, whose types choose
 * the view holder. Each bound product row checks and updates a local database for its add toggle.
 * Its favorite button posts to a server through Volley, then stores the returned favorites count
 * and a per-tab refresh flag in shared preferences.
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
import com.cyveria.R;
import com.cyveria.classes.Category;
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
import com.cyveria.ui.Login;
import com.cyveria.ui.ProductsByCategory;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Holds no rows until it gets a non-empty product list. The context must be a ProductsByCategory
 * activity, because the share button casts it to call checkWriteInternalStoragePermission.
 */
public class ProductsByCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * Created once from the constructor's context and reused for every row inflation.
     */
    private final LayoutInflater inflater;
    /**
     * Products keyed by their category; rebuilt whenever a non-empty list arrives.
     */
    private HashMap<Category, List<Product>> productsHashMap;
    /**
     * The last product list received. updateData stores a copy of its argument, while the
     * constructor keeps the caller's list.
     */
    private List<Product> lstProducts;
    /**
     * The flattened rows that RecyclerView reads; null after an empty list, which getItemCount
     * reports as 0 rows.
     */
    private List<FeedsListItem> productsList;
    private Context context;
    /**
     * Local store behind the add toggle: checkIfRefExist, insertData and deleteData, all keyed by
     * product reference.
     */
    private DatabaseHelper myDb;
    /**
     * Set during flattening to the id of the last category iterated, then passed to
     * notifyFavoritesUpdate after every favorite change.
     */
    private String CATEGORY_ID;


    /**
     * With an empty list, productsHashMap and productsList stay null, so the adapter reports 0
     * items.
     */
    public ProductsByCategoryAdapter(Context context, List<Product> lstProducts)
    {
        inflater = LayoutInflater.from(context);
        this.lstProducts = lstProducts;
        if(!this.lstProducts.isEmpty())
        {
            productsHashMap = groupDataIntoHashMap(this.lstProducts);
            productsList = ConvertHashMapToSortedList(productsHashMap);
        }
        this.context = context;
        myDb = new DatabaseHelper(context);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView)
    {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView)
    {
        super.onDetachedFromRecyclerView(recyclerView);
    }

    /**
     * Grouping relies on Category's equals and hashCode. Products whose categories compare equal
     * share one list and keep their input order.
     */
    private HashMap<Category, List<Product>> groupDataIntoHashMap(List<Product> listOfProducts)
    {
        HashMap<Category, List<Product>> groupedHashMap = new HashMap<>();

        for (Product product : listOfProducts)
        {
            // if category already present
            Category category = product.getCategory();

            // The first product of a category creates its list; later ones append to it.
            if (groupedHashMap.containsKey(category))
            {
                 groupedHashMap.get(category).add(product);
            }
            else
            {
                List<Product> list = new ArrayList<>();
                list.add(product);
                groupedHashMap.put(category, list);
            }
        }
        return groupedHashMap;
    }

    /**
     * Chooses between a full refresh and per-row refreshes. If the row count changes, every row is
     * rebound. If it stays the same, only rows from index 1 on are rebound, so position 0 is not
     * refreshed.
     */
    public void updateData(List<Product> newList)
    {
        // Taken before productsList is replaced, because getItemCount reads that field.
        int oldCount = getItemCount();
        // The copy keeps later changes to the caller's list out of the adapter.
        this.lstProducts = new ArrayList<>(newList);

        if(!lstProducts.isEmpty())
        {
            productsHashMap = groupDataIntoHashMap(lstProducts);
            productsList = ConvertHashMapToSortedList(productsHashMap);
        }
        else
        {
            // Clearing the rows makes getItemCount return 0, so an empty update removes every row.
            productsList = null;
        }

        if(getItemCount() != oldCount)
        {
            notifyDataSetChanged();
            return;
        }

        // Example: 7 rows before and 7 after gives notifyItemChanged for indexes 1 through 6.
        for(int index = 1; index < getItemCount(); index++)
        {
            notifyItemChanged(index);
        }
    }

    /**
     * Writes one CategoryItem per key, then a ProductItem for each of that key's products, and
     * ends with a single EndListItem. Category blocks follow HashMap key iteration order. Example:
     * one category with 5 products gives 7 rows, header at 0, products at 1 to 5, end at 6.
     */
    private List<FeedsListItem> ConvertHashMapToSortedList(HashMap<Category, List<Product>> productsHashMap)
    {
        List<FeedsListItem> list = new ArrayList<>();

        for (Category key : productsHashMap.keySet())
        {
            CategoryItem cat = new CategoryItem();
            // Overwritten on each key, so after the loop it holds the last key's id.
            CATEGORY_ID = String.valueOf(key.getCategory_id());
            cat.setCategory(key);
            list.add(cat);

            for (Product product : productsHashMap.get(key))
            {
                ProductItem feedsItem = new ProductItem();
                feedsItem.setProduct(product);
                list.add(feedsItem);
            }
        }
        // Added even when the map is empty, so the list always has at least one row.
        EndListItem item = new EndListItem();
        list.add(item);
        return list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type)
    {
        RecyclerView.ViewHolder holder = null;

        // Any type other than these three leaves holder as null.
        switch (type)
        {
            // products count header
            case FeedsListItem.TYPE_CATEGORY:
                View v3 = inflater.inflate(R.layout.product_count_item, parent, false);
                holder = new ItemCountViewHolder(v3);
                break;

            // product row
            case FeedsListItem.TYPE_PRODUCT:
                View view = inflater.inflate(R.layout.product_item_horizental, parent, false);
                holder = new ProductViewHolder(view);
                break;

            // end of list
            case FeedsListItem.TYPE_END:
                View viewEnd = inflater.inflate(R.layout.end_list_item, parent, false);
                holder = new EndViewHolder(viewEnd);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
    {
        int viewType = viewHolder.getItemViewType();
        switch (viewType)
        {
            case FeedsListItem.TYPE_CATEGORY:
                ItemCountViewHolder ich = (ItemCountViewHolder) viewHolder;
                // Subtracts the end row and one header, so the count matches the product total
                // when there is one category. Example: 7 rows shows 5.
                int productsCount = getItemCount() - 2;
                ich.tvProductsCount.setText(String.valueOf(productsCount));
                // Only exactly 1 uses the singular string; 0 and any larger count use the plural
                // one.
                if(productsCount == 1)
                {
                    // 1 Product found
                    ich.tvCountTitle.setText(context.getResources().getString(R.string.ProductFoundInThisCategory));
                }
                else
                {
                    // No Products	or	X Products found
                    ich.tvCountTitle.setText(context.getResources().getString(R.string.ProductsFoundInThisCategory));
                }
                break;

            case FeedsListItem.TYPE_PRODUCT:
                // The cast holds because the holder's type came from this same row's getType.
                final ProductItem productItem = (ProductItem) productsList.get(position);
                final ProductViewHolder productViewHolder = (ProductViewHolder) viewHolder;
                final Product product = productItem.getProduct();

                // The same drawable is shown while the image loads and if loading fails.
                Picasso.with(context).load("http://shop.example/pm/android_app_api/cyveria_client/img/" + product.getFilename()).error(R.drawable.default_camera_photo).placeholder(R.drawable.default_camera_photo).into(productViewHolder.ivProductThumbnail);

                productViewHolder.tvProductName.setText(product.getDescription());
                productViewHolder.tvUnitPrice.setText(GlobalFunctions.formatPriceWithoutCurrencyUnit(product.getPrice()));

                // Zero or negative stock hides the add button, so out-of-stock products cannot be
                // added.
                if(product.getStock_qty() > 0)
                {
                    productViewHolder.tvAvailableInStock.setText(context.getResources().getString(R.string.AvailableInStock));
                    productViewHolder.tvAvailableInStock.setTextColor(context.getResources().getColor(R.color.colorDarkGreen));
                    productViewHolder.tvAvailableInStock.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_available_in_stock, 0, 0, 0);
                    productViewHolder.tvAvailableInStock.setCompoundDrawablePadding(10);
                    productViewHolder.lytAdd.setVisibility(View.VISIBLE);
                }
                else
                {
                    productViewHolder.tvAvailableInStock.setText(context.getResources().getString(R.string.OutOfStock));
                    productViewHolder.tvAvailableInStock.setTextColor(context.getResources().getColor(R.color.pm_red));
                    productViewHolder.tvAvailableInStock.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_out_of_stock, 0, 0, 0);
                    productViewHolder.tvAvailableInStock.setCompoundDrawablePadding(10);
                    productViewHolder.lytAdd.setVisibility(View.GONE);
                }

                // Rebinding a recycled row resets the icon and tag from the database, so they
                // match what is actually stored.
                if(myDb.checkIfRefExist(product.getReference()))
                {
                    productViewHolder.ivAdd.setImageResource(R.mipmap.ic_added);
                    // The tag stores the toggle state that the click listener reads instead of
                    // querying the database again.
                    productViewHolder.ivAdd.setTag("ADDED");
                }
                else
                {
                    productViewHolder.ivAdd.setImageResource(R.mipmap.ic_add);
                    productViewHolder.ivAdd.setTag("ADD");
                }

                // The filled icon needs both a stored user id and a favorite product; a logged-out
                // user sees every product as not favorite.
                if(SharedPreference.getData(context, SharedPreferenceKeys.getUserIDKey()).equals("") || product.isFavorite() == false)
                {
                    productViewHolder.ivFavorite.setImageResource(R.mipmap.ic_favorit);
                }
                else
                {
                    productViewHolder.ivFavorite.setImageResource(R.mipmap.ic_favorit_fill);
                }

                // Toggles the product between stored and removed in the local database, depending
                // on the tag set during binding.
                productViewHolder.lytAdd.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        if(productViewHolder.ivAdd.getTag().equals("ADD"))
                        {
                            // The icon and tag change only when the insert reports success; on
                            // failure the row stays in its ADD state.
                            boolean isInserted = myDb.insertData(product.getReference(),product.getDescription(), product.getUnits(), product.getFilename(), product.getPrice(), 1, product.getPrice());
                            if(isInserted == true)
                            {
                                productViewHolder.ivAdd.setImageResource(R.mipmap.ic_added);
                                productViewHolder.ivAdd.setTag("ADDED");

                                // The completion listener releases the player, so each click's
                                // sound frees its own MediaPlayer.
                                MediaPlayer mp = MediaPlayer.create(context, R.raw.pop);
                                mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                mp.setOnCompletionListener(MediaPlayer::release);
                                mp.start();
                            }
                        }
                        else
                        {
                            // Deletes by reference; the icon goes back to ADD only if at least one
                            // row was removed.
                            Integer deleteRows = myDb.deleteData(product.getReference());
                            if(deleteRows > 0)
                            {
                                productViewHolder.ivAdd.setImageResource(R.mipmap.ic_add);
                                productViewHolder.ivAdd.setTag("ADD");
                            }
                        }
                    }
                });

                // Sharing needs WhatsApp to be installed and the host activity's storage
                // permission check to pass. The thumbnail's current size goes along with the
                // product.
                productViewHolder.lytShare.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        if(GlobalFunctions.AppInstalledOrNot(context, "com.whatsapp"))
                        {
                            // Throws ClassCastException if the adapter was built with any other
                            // kind of context.
                            if(((ProductsByCategory) context).checkWriteInternalStoragePermission())
                            {
                                GlobalFunctions.ShareImageWithFriendsOnWhatsapp(context, product, productViewHolder.ivProductThumbnail, productViewHolder.ivProductThumbnail.getWidth(), productViewHolder.ivProductThumbnail.getHeight());
                            }
                        }
                        else
                        {
                            // When WhatsApp is missing, a dialog explains the requirement; both of
                            // its buttons only dismiss it.
                            ConfirmationDialog confirmationDialog = new ConfirmationDialog(context);
                            confirmationDialog.setTitle(R.string.WhatsAppNotInstalled);
                            confirmationDialog.setMessage(context.getResources().getString(R.string.SharingProductsWithFriendsNeedWhatsapp));

                            final AlertDialog alertDialog = confirmationDialog.create();
                            alertDialog.show();

                            confirmationDialog.setPositiveButton(context.getResources().getString(R.string.Install), new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View view)
                                {
                                    alertDialog.dismiss();
                                }
                            });

                            confirmationDialog.setNegativeButton(context.getResources().getString(R.string.Cancel), new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View view)
                                {
                                    alertDialog.dismiss();
                                }
                            });
                        }
                    }
                });


                // Needs a network connection and a logged-in user; without a user id it opens the
                // Login screen instead of sending anything.
                productViewHolder.lytFavorite.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(final View view)
                    {
                        if(GlobalFunctions.checkInternetConnection(context))
                        {
                            final String USER_ID = SharedPreference.getData(context, SharedPreferenceKeys.getUserIDKey());
                            if(USER_ID.equals(""))
                            {
                                Intent iLogin = new Intent(context, Login.class);
                                context.startActivity(iLogin);
                            }
                            else
                            {
                                // ACTION comes from the product's state before the click, and the
                                // icon changes right away, before the server answers.
                                final String ACTION;
                                if(product.isFavorite())
                                {
                                    ACTION = "REMOVE";
                                    productViewHolder.ivFavorite.setImageResource(R.mipmap.ic_favorit);
                                }
                                else
                                {
                                    ACTION = "ADD";
                                    productViewHolder.ivFavorite.setImageResource(R.mipmap.ic_favorit_fill);
                                    MediaPlayer mp = MediaPlayer.create(context, R.raw.pop);
                                    mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                    mp.setOnCompletionListener(MediaPlayer::release);
                                    mp.start();
                                }

                                // The server answers with a status prefix and the new favorites
                                // count. The product flag changes only on a recognized answer;
                                // anything else restores the icon.
                                StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://shop.example/pm/android_app_api/cyveria_client/addRemoveFavorite.php", new Response.Listener<String>()
                                {
                                    @Override
                                    public void onResponse(String response)
                                    {
                                        String result = GlobalFunctions.clearResponseFromBreakLines(response);
                                        if(result.startsWith("ADDED"))
                                        {
                                            product.setFavorite(true);

                                            // Example: the answer ADDED:12 stores 12 as the
                                            // favorites count.
                                            String favoritesCount = result.replace("ADDED:", "");
                                            SharedPreference.setData(context, SharedPreferenceKeys.getFavoritesItemsCountKey(), favoritesCount);

                                            // Passes the field, which holds the last flattened
                                            // category id, not this product's own category.
                                            notifyFavoritesUpdate(CATEGORY_ID);
                                        }
                                        else if(result.startsWith("REMOVED"))
                                        {
                                            product.setFavorite(false);

                                            String favoritesCount = result.replace("REMOVED:", "");
                                            SharedPreference.setData(context, SharedPreferenceKeys.getFavoritesItemsCountKey(), favoritesCount);

                                            notifyFavoritesUpdate(CATEGORY_ID);
                                        }
                                        else
                                        {
                                            // product.isFavorite() still holds its value from
                                            // before the click, so the icon goes back to what it
                                            // showed then.
                                            GlobalFunctions.showCenterToastMsg(context, context.getResources().getString(R.string.ErrorAddingProductToFavorit));
                                            if (product.isFavorite())
                                            {
                                                productViewHolder.ivFavorite.setImageResource(R.mipmap.ic_favorit_fill);
                                            }
                                            else
                                            {
                                                productViewHolder.ivFavorite.setImageResource(R.mipmap.ic_favorit);
                                            }
                                        }
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error)
                                    {
                                        // Network or server errors restore the icon the same way
                                        // an unrecognized answer does.
                                        GlobalFunctions.showCenterToastMsg(context, context.getResources().getString(R.string.ErrorAddingProductToFavorit));
                                        if (product.isFavorite())
                                        {
                                            productViewHolder.ivFavorite.setImageResource(R.mipmap.ic_favorit_fill);
                                        }
                                        else
                                        {
                                            productViewHolder.ivFavorite.setImageResource(R.mipmap.ic_favorit);
                                        }
                                    }
                                })
                                {
                                    @Override
                                    protected Map<String, String> getParams()
                                    {
                                        // Sent as POST form fields: the action, the user id and
                                        // the product id.
                                        Map<String, String> params = new Hashtable<String, String>();

                                        params.put("action", ACTION);
                                        params.put("user_id", USER_ID);
                                        params.put("product_id", String.valueOf(product.getId()));
                                        return params;
                                    }
                                };

                                // Each attempt waits up to 10000 ms, and retry rethrows, so a
                                // single failure goes straight to the error listener.
                                stringRequest.setRetryPolicy(new RetryPolicy() {
                                    @Override
                                    public void retry(VolleyError error) throws VolleyError {
                                        // give up on the first failure; the error listener reports it
                                        throw error;
                                    }

                                    @Override
                                    public int getCurrentRetryCount() {
                                        return 10000;
                                    }

                                    @Override
                                    public int getCurrentTimeout() {
                                        return 10000;
                                    }
                                });
                                //Add the request to the app-wide queue
                                RequestQueue requestQueue = GlobalFunctions.getRequestQueue(context);

                                // Adding request to request queue
                                requestQueue.add(stringRequest);
                            }
                        }
                        else
                        {
                            // Offline clicks change neither the icon nor the product state.
                            Toast.makeText(context, context.getResources().getString(R.string.NoInternetConnection), Toast.LENGTH_LONG).show();
                        }
                    }
                });
                break;
        }
    }


    /**
     * Sets a refresh flag of "1" under the preference key for the given category id. Ids 1, 2, 3,
     * 4 and 13 each have their own key, and any other id uses the feeds key. The parameter hides
     * the field of the same name.
     */
    public void notifyFavoritesUpdate(String CATEGORY_ID)
    {
        if(CATEGORY_ID.equals("1"))
        {
            SharedPreference.setData(context, SharedPreferenceKeys.getUpdateFavoritesRequiredInPerfectTabKey(), "1");
        }
        else if(CATEGORY_ID.equals("2"))
        {
            SharedPreference.setData(context, SharedPreferenceKeys.getUpdateFavoritesRequiredInAbcTabKey(), "1");
        }
        else if(CATEGORY_ID.equals("3"))
        {
            SharedPreference.setData(context, SharedPreferenceKeys.getUpdateFavoritesRequiredInNucosTabKey(), "1");
        }
        else if(CATEGORY_ID.equals("13"))
        {
            SharedPreference.setData(context, SharedPreferenceKeys.getUpdateFavoritesRequiredInHairTabKey(), "1");
        }
        else if(CATEGORY_ID.equals("4"))
        {
            SharedPreference.setData(context, SharedPreferenceKeys.getUpdateFavoritesRequiredInConfortexTabKey(), "1");
        }
        else
        {
            SharedPreference.setData(context, SharedPreferenceKeys.getUpdateFavoritesRequiredInFeedsTabKey(), "1");
        }
    }


    // total number of cells
    @Override
    public int getItemCount()
    {
        // A null row list counts as empty, which covers the constructor with an empty list and
        // updateData with an empty list.
        return productsList != null ? productsList.size() : 0;
    }

    @Override
    public int getItemViewType(int position)
    {
        // Each row reports its own type, so header, product and end rows can sit anywhere in the
        // list.
        return productsList.get(position).getType();
    }

    /**
     * Header row holding the product count and the singular or plural label next to it.
     */
    private class ItemCountViewHolder extends RecyclerView.ViewHolder
    {
        TextView tvProductsCount, tvCountTitle;

        ItemCountViewHolder(View itemView)
        {
            super (itemView);
            tvProductsCount=(TextView)itemView.findViewById(R.id.tvProductsCount);
            tvCountTitle=(TextView)itemView.findViewById(R.id.tvCountTitle);
        }
    }

    /**
     * Looks up the product row's views once per inflated layout, so rebinding a recycled row skips
     * the findViewById calls.
     */
    private class ProductViewHolder extends RecyclerView.ViewHolder
    {
        LinearLayout lytProductItem, lytAdd, lytFavorite, lytShare;
        TextView tvProductName, tvUnitPrice, tvAvailableInStock;
        ImageView ivProductThumbnail, ivAddToCart, ivAdd, ivFavorite;

        ProductViewHolder(View itemView)
        {
            super(itemView);
            lytProductItem = (LinearLayout) itemView.findViewById(R.id.lytProductItem);
            lytAdd = (LinearLayout) itemView.findViewById(R.id.lytAdd);
            lytFavorite = (LinearLayout) itemView.findViewById(R.id.lytFavorite);
            lytShare = (LinearLayout) itemView.findViewById(R.id.lytShare);
            ivAdd = (ImageView)itemView.findViewById(R.id.ivAdd);
            ivFavorite = (ImageView)itemView.findViewById(R.id.ivFavorite);
            ivProductThumbnail = (ImageView)itemView.findViewById(R.id.ivProductThumbnail);
            tvProductName = (TextView)itemView.findViewById(R.id.tvProductName);
            tvUnitPrice = (TextView)itemView.findViewById(R.id.tvUnitPrice);
            tvAvailableInStock = (TextView)itemView.findViewById(R.id.tvAvailableInStock);
            ivAddToCart = (ImageView)itemView.findViewById(R.id.ivRetailStoreAddToCart);
        }
    }

    /**
     * Closing row with no bound data; its layout is inflated as is.
     */
    private class EndViewHolder extends RecyclerView.ViewHolder
    {
        EndViewHolder(View itemView)
        {
            super(itemView);
        }
    }
}
