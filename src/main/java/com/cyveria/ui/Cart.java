/*
 * Shows the items in the local cart table in a RecyclerView, with a footer total and item count,
 * and leads on to BillingDetails. onCreate sets up the list and loads rows through getData, which
 * builds a new CartAdapter over cartList, then wires the Next and Cancel buttons. onResume runs
 * after onCreate and again each time the screen returns, and it refreshes the totals from the
 * database. The adapter receives this activity as a CartInterface, and the activity's CloseCart
 * finishes the screen.
 */
package com.cyveria.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.cyveria.R;
import com.cyveria.adapters.CartAdapter;
import com.cyveria.classes.CartItem;
import com.cyveria.classes.Product;
import com.cyveria.data.DatabaseHelper;
import com.cyveria.globals.GlobalFunctions;
import com.cyveria.interfaces.CartInterface;
import com.cyveria.interfaces.DividerItemDecoration;

import java.util.ArrayList;

public class Cart extends AppCompatActivity implements CartInterface {

    /**
     * Set to this activity in onCreate and used to build the layout manager and scroller.
     */
    Context mContext;
    ArrayList<CartItem> cartList;
    RecyclerView rvCart;
    CartAdapter cartAdapter;
    private DatabaseHelper myDb;
    RecyclerView.SmoothScroller smoothScroller;
    RelativeLayout pbLoadingCart;
    LinearLayoutManager layoutManager;
    TextView tvSubTotal, tvItemCount, tvActionBarSubTitle;


    @Override
    public void onResume() {
        super.onResume();

        // Runs after onCreate on every return to the screen, so the footer always shows the
        // current table totals. The TextViews it writes are found in onCreate, which comes first.
        fillFooterSummary();
    }


    // Fill total amount and items count
    public void fillFooterSummary() {

        // display total order amount
        int cartTotalAmount = myDb.getCartTotalAmount();
        tvSubTotal.setText(GlobalFunctions.formatPrice(cartTotalAmount));

        // display orders count

        int count = myDb.getOrderItemsCount();
        // Example: a count of 1 uses the single-item text, while 0 and anything above 1 use the
        // multiple-item text.
        if (count == 1) {
            tvActionBarSubTitle.setText(this.getString(R.string.SingleItemCountMSG, count));
        } else {
            tvActionBarSubTitle.setText(this.getString(R.string.MultipleItemCountMSG, count));
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cart);

        mContext = Cart.this;

        pbLoadingCart = (RelativeLayout) findViewById(R.id.pbLoadingCart);
        myDb = new DatabaseHelper(Cart.this);

        rvCart = (RecyclerView) findViewById(R.id.rvCartOrderInContainer);
        rvCart.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(mContext);
        rvCart.setLayoutManager(layoutManager);
        // Without an item animator, rows change in place with no animation.
        rvCart.setItemAnimator(null);
        rvCart.addItemDecoration(new DividerItemDecoration(getResources().getDrawable(R.drawable.rv_cart_divider), false, false));


        // scroller that snaps the target item to the top
        smoothScroller = new LinearSmoothScroller(mContext) {
            @Override
            protected int getVerticalSnapPreference() {
                return LinearSmoothScroller.SNAP_TO_START;
            }
        };

        cartList = new ArrayList<CartItem>();

        // getData writes only the list, the adapter and the loading views, so it can run before
        // the footer TextViews are found.
        getData();

        tvSubTotal = (TextView) findViewById(R.id.tvSubTotal);
        tvItemCount = (TextView) findViewById(R.id.tvItemCount);
        tvActionBarSubTitle = (TextView) findViewById(R.id.tvActionBarSubTitle);


        // btnNext
        findViewById(R.id.lytNext).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // open billing details activity
                Intent intent = new Intent(Cart.this, BillingDetails.class);
                startActivity(intent);
                // Finishing removes the cart from the back stack; BillingDetails starts it again
                // on Back or Cancel.
                finish();
            }

        });


        // btnCancel
        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }

        });
    }

    // get all orders from DB
    public void getData() {
        // Cleared first so repeated calls do not duplicate rows.
        cartList.clear();
        Cursor res = myDb.getAllData();
        if (res.getCount() == 0) {
            // finish does not stop this method. With no rows, the adapter is still created over an
            // empty list.
            finish();
        }
        while (res.moveToNext()) {
            CartItem cartItem = new CartItem();
            Product product = new Product();
            product.setId(res.getInt(0));
            product.setReference(res.getString(1));
            product.setDescription(res.getString(2));
            product.setUnits(res.getString(3));
            product.setFilename(res.getString(4));
            product.setPrice(res.getInt(5));

            cartItem.setItemProduct(product);
            cartItem.setQty(res.getInt(6));
            cartItem.setTotal_price_by_item(res.getInt(7));

            cartList.add(cartItem);

        }
        res.close();

        // A new adapter is built on each call. It gets this activity both as a Context and as the
        // CartInterface callback.
        cartAdapter = new CartAdapter(Cart.this, this, cartList);
        rvCart.setAdapter(cartAdapter);

        // Shows the list and hides the loading overlay once the data is in place.
        rvCart.setVisibility(View.VISIBLE);
        pbLoadingCart.setVisibility(View.GONE);
    }


    // Close Cart activity after update
    @Override
    public void CloseCart() {
        // The CartInterface callback, which simply closes this screen.
        finish();
    }

}
