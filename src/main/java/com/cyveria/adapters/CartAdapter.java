/*
 * Shows the rows of a shopping cart in a RecyclerView and lets the user raise or lower each row's
 * quantity or remove the row. Every change is written to the local database through
 * DatabaseHelper. The list is built once from the CartItem list passed in. After each quantity
 * change it is rebuilt from the database rows by getRefreshedData, while removal edits the
 * in-memory list directly. After any change the hosting Cart activity redraws its footer summary,
 * and when the last row goes the CartInterface listener closes the cart. The context must be a
 * Cart activity, since it is cast to Cart on every change.
 */
package com.cyveria.adapters;

import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.cyveria.R;
import com.cyveria.classes.CartItem;
import com.cyveria.classes.CartListItem;
import com.cyveria.classes.Product;
import com.cyveria.classes.ProductItemCart;
import com.cyveria.data.DatabaseHelper;
import com.cyveria.dialogs.ConfirmationDialog;
import com.cyveria.globals.GlobalFunctions;
import com.cyveria.interfaces.CartInterface;
import com.cyveria.ui.Cart;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class CartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Opened once per adapter and used for every read, quantity update and delete made by the
     * rows.
     */
    private DatabaseHelper myDb;
    private List<CartListItem> sortedCartList;
    private Context context;
    /**
     * One pop sound shared by all rows, played on the music stream after each quantity change.
     */
    private MediaPlayer mPopPlayer;
    /**
     * One animation instance, started on the quantity text of whichever row changed.
     */
    private Animation QtyAnimation;
    private CartInterface listener;//Interface for CloseCart

    public CartAdapter(Context context, CartInterface listener, ArrayList<CartItem> lstItem) {
        myDb = new DatabaseHelper(context);
        this.context = context;
        sortedCartList = ConvertCartItemsToSortedList(lstItem);
        QtyAnimation = AnimationUtils.loadAnimation(context, R.anim.cart_count_anim);
        mPopPlayer = MediaPlayer.create(context, R.raw.pop);
        mPopPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        this.listener = listener;

    }

    /**
     * Wraps each CartItem in a ProductItemCart and keeps the input order as is; no sorting happens
     * here.
     */
    private List<CartListItem> ConvertCartItemsToSortedList(ArrayList<CartItem> lstCartItem) {
        List<CartListItem> lst = new ArrayList<>();

        for (CartItem ci : lstCartItem) {
            ProductItemCart pic = new ProductItemCart();
            pic.setCi(ci);
            lst.add(pic);
        }
        return lst;
    }

    /**
     * Reads every cart row back from the database and rebuilds the list. Columns are read by
     * index, so getAllData must return id, reference, description, units, filename, unit price,
     * quantity and line total in that order, at indices 0 to 7. The cursor is closed once all rows
     * are read.
     */
    private List<CartListItem> getRefreshedData() {
        List<CartItem> listRefresh = new ArrayList<>();

        Cursor res = myDb.getAllData();
        while (res.moveToNext()) {
            CartItem ci = new CartItem();
            Product p = new Product();
            p.setId(res.getInt(0));
            p.setReference(res.getString(1));
            p.setDescription(res.getString(2));
            p.setUnits(res.getString(3));
            p.setFilename(res.getString(4));
            p.setPrice(res.getInt(5));
            ci.setItemProduct(p);
            ci.setQty(res.getInt(6));
            ci.setTotal_price_by_item(res.getInt(7));

            listRefresh.add(ci);
        }
        res.close();
        // The cast holds because listRefresh was created as an ArrayList.
        return ConvertCartItemsToSortedList((ArrayList<CartItem>) listRefresh);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the product layout whatever viewType is, which fits because both list
        // builders only add ProductItemCart entries.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cart_product_item, parent, false);
        return new ProductViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast relies on every entry being a ProductItemCart, as ConvertCartItemsToSortedList
        // produces.
        ProductItemCart productItem = (ProductItemCart)sortedCartList.get(position);
        final ProductViewHolder productViewHolder = (ProductViewHolder)holder;

        CartItem ci=productItem.getCi();
        final Product p =ci.getItemProduct();

        // Loads the thumbnail from a fixed remote folder plus the product's filename; the default
        // camera image shows while loading and on error.
        Picasso.with(context).load("http://images.example/android_app_api/client/img/" + p.getFilename()).error(R.drawable.default_camera_photo).placeholder(R.drawable.default_camera_photo).into(productViewHolder.ivItemThumbnail);
        productViewHolder.tvCartItemName.setText(p.getDescription());
        productViewHolder.tvItemUnitPrice.setText(GlobalFunctions.formatPriceWithoutCurrencyUnit(p.getPrice()));

        // This text is the source for the plus and minus buttons below, which parse the quantity
        // back from it.
        final int qtyItem=ci.getQty();
        productViewHolder.tvCartItemQty.setText(String.valueOf(qtyItem));
        int total_price_by_item = ci.getTotal_price_by_item();
        productViewHolder.tvTotalAmountByItem.setText(GlobalFunctions.formatPrice(total_price_by_item));

        // Removal asks for confirmation first; only the Remove button touches the database.
        productViewHolder.lytRemoveFromCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String ref = p.getReference();

                String xMsg = context.getResources().getString(R.string.RemoveReferenceConfirmationMsg);
                final ConfirmationDialog deleteDialog = new ConfirmationDialog(context);
                deleteDialog.setTitle(R.string.RemoveReference);
                deleteDialog.setMessage(GlobalFunctions.getSpannedText(xMsg));
                final AlertDialog dialog = deleteDialog.create();
                dialog.show();

                deleteDialog.setPositiveButton(context.getResources().getString(R.string.Remove), new View.OnClickListener() {
                    @Override
                    public void onClick(View view2) {
                        // The row leaves the list only when the delete reports at least one
                        // deleted row; the dialog closes either way.
                        if (myDb.deleteData(ref) > 0) {
                            removeAt(position);
                        }
                        dialog.dismiss();
                    }
                });

                deleteDialog.setNegativeButton(context.getResources().getString(R.string.Cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View view1) {
                        dialog.dismiss();
                    }
                });


            }
        });

        productViewHolder.lytRemoveQty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current quantity comes from the row's text, not from the CartItem.
                int qty_remove=Integer.parseInt(productViewHolder.tvCartItemQty.getText().toString());

                // The minus button stops at 1: at quantity 1 nothing happens, so a row can leave
                // the cart only through the remove button.
                if (qty_remove>1) {
                    qty_remove=qty_remove-1;
                    // Stores the new quantity with the line total recomputed from the unit price,
                    // e.g. unit price 250 at quantity 3 becomes quantity 2 with total 500.
                    myDb.updateQtyAndTotalPrice(p.getReference(),qty_remove,p.getPrice()*qty_remove);
                    // The whole list is reloaded from the database so the rebound row shows the
                    // stored quantity and total.
                    sortedCartList = getRefreshedData();
                    notifyItemChanged(position);
                    notifyItemChanged(sortedCartList.size() - 1);
                    ((Cart) context).fillFooterSummary();
                    productViewHolder.tvCartItemQty.startAnimation(QtyAnimation);
                    mPopPlayer.start();
                }
            }
        });
        productViewHolder.lytAddQty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int qty_add=Integer.parseInt(productViewHolder.tvCartItemQty.getText().toString());

                qty_add=qty_add+1;
                // There is no upper bound: quantity 4 at unit price 250 becomes 5 with total 1250.
                myDb.updateQtyAndTotalPrice(p.getReference(),qty_add,p.getPrice()*qty_add);
                sortedCartList = getRefreshedData();
                notifyItemChanged(position);
                notifyItemChanged(sortedCartList.size() - 1);
                ((Cart) context).fillFooterSummary();
                productViewHolder.tvCartItemQty.startAnimation(QtyAnimation);
                mPopPlayer.start();
            }
        });
    }


    /**
     * Holds the views of one cart row, looked up once when the row is created.
     */
    private class ProductViewHolder extends RecyclerView.ViewHolder {
        LinearLayout lytCartProductItem;//hold all product item info
        RelativeLayout lytRemoveFromCart;
        TextView tvCartItemName,tvItemUnitPrice,tvCartItemQty,tvTotalAmountByItem;
        RelativeLayout lytRemoveQty,lytAddQty;
        ImageView ivItemThumbnail;

        ProductViewHolder(View itemView) {
            super(itemView);
            lytCartProductItem = (LinearLayout) itemView.findViewById(R.id.lytCartProductItem);
            lytRemoveFromCart = (RelativeLayout) itemView.findViewById(R.id.lytRemoveFromCart);
            tvCartItemName = (TextView) itemView.findViewById(R.id.tvCartItemName);
            ivItemThumbnail = (ImageView) itemView.findViewById(R.id.ivItemThumbnail);
            tvItemUnitPrice = (TextView) itemView.findViewById(R.id.tvUnitPrice);

            tvCartItemQty = (TextView) itemView.findViewById(R.id.tvCartItemQty);
            tvTotalAmountByItem = (TextView) itemView.findViewById(R.id.tvTotalAmountByItem);
            lytRemoveQty = (RelativeLayout) itemView.findViewById(R.id.lytRemoveQty);
            lytAddQty = (RelativeLayout) itemView.findViewById(R.id.lytAddQty);
        }
    }

    /**
     * Removes the entry at position from the in-memory list only, so the database row must already
     * be deleted. notifyItemRangeChanged rebinds the rows that follow, which gives their click
     * handlers their new positions. When this empties the list, the listener closes the cart.
     */
    private void removeAt(int position) {
        sortedCartList.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, sortedCartList.size());
        ((Cart) context).fillFooterSummary();
        if (sortedCartList.size()==0) {
            listener.CloseCart();
        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return sortedCartList != null ? sortedCartList.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return sortedCartList.get(position).getType();
    }


}
