/*
 * Shows a dialog that lists three payment options as tappable rows, with a check icon marking the
 * option passed to the constructor. The constructor inflates the layout and caches the rows and
 * their icons. It then calls setPaymentMethod, so the current choice is marked before the dialog
 * is shown. The caller supplies one click listener per row. The dialog itself does not move the
 * mark when a row is tapped, so any selection handling lives in those listeners.
 */
package com.cyveria.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.cyveria.R;

public class SelectPaymentMethodDialog extends AlertDialog.Builder {

    private View mDialogView;
    private TextView mTitle;
    private TextView mMessage;
    /**
     * Whole rows take the listeners, so a tap anywhere on an option reaches its handler.
     */
    private RelativeLayout lytCashOnDelivery, lytAirtelMoney, lytMobicash;
    private ImageView ivCashOnDeliveryCheckBox, ivAirtelMoneyCheckBox, ivMobicashCheckBox;
    private Context context;

    public SelectPaymentMethodDialog(@NonNull Context context, int paymentMethod) {
        super(context);
        this.context = context;
        mDialogView = View.inflate(context, R.layout.select_payment_method_dialog, null);
        setView(mDialogView);

        // get each view from the dialog layout
        mTitle = (TextView) mDialogView.findViewById(R.id.tv_title);
        mMessage = (TextView) mDialogView.findViewById(R.id.tv_message);

        lytCashOnDelivery = (RelativeLayout) mDialogView.findViewById(R.id.lytCashOnDelivery);
        lytAirtelMoney = (RelativeLayout) mDialogView.findViewById(R.id.lytAirtelMoney);
        lytMobicash = (RelativeLayout) mDialogView.findViewById(R.id.lytMobicash);

        ivCashOnDeliveryCheckBox = (ImageView) mDialogView.findViewById(R.id.ivCashOnDeliveryCheckBox);
        ivAirtelMoneyCheckBox = (ImageView) mDialogView.findViewById(R.id.ivAirtelMoneyCheckBox);
        ivMobicashCheckBox = (ImageView) mDialogView.findViewById(R.id.ivMobicashCheckBox);

        setPaymentMethod(paymentMethod);
    }

    // 1 = cash on delivery, 2 = Airtel Money, 3 = Mobicash
    private void setPaymentMethod(int paymentMethod) {
        // Only makes one icon visible and never hides the others, so the other icons keep whatever
        // state the layout gives them. Any value other than 1, 2 or 3, such as 0, marks nothing.
        switch (paymentMethod) {
            case 1:
                ivCashOnDeliveryCheckBox.setVisibility(View.VISIBLE);
                break;
            case 2:
                ivAirtelMoneyCheckBox.setVisibility(View.VISIBLE);
                break;
            case 3:
                ivMobicashCheckBox.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Each of these three setters binds one row, and calling one again replaces that row's
     * previous listener.
     */
    public void setCashOnDeliveryButton(final View.OnClickListener listener) {
        lytCashOnDelivery.setOnClickListener(listener);
    }

    public void setAirtelMoneyButton(final View.OnClickListener listener) {
        lytAirtelMoney.setOnClickListener(listener);
    }

    public void setMobiCashButton(final View.OnClickListener listener) {
        lytMobicash.setOnClickListener(listener);
    }

    /**
     * Writes into the layout's title view and returns this type so chained calls keep the row
     * setters.
     */
    @Override
    public SelectPaymentMethodDialog setTitle(int titleId) {
        mTitle.setText(titleId);
        return this;
    }

    @Override
    public SelectPaymentMethodDialog setTitle(CharSequence title) {
        mTitle.setText(title);
        return this;
    }

    @Override
    public SelectPaymentMethodDialog setMessage(int messageId) {
        mMessage.setText(messageId);
        return this;
    }

    @Override
    public SelectPaymentMethodDialog setMessage(CharSequence message) {
        mMessage.setText(message);
        return this;
    }

    /**
     * An empty title removes the top panel with GONE before the builder creates and shows the
     * dialog.
     */
    @Override
    public AlertDialog show() {
        // If title is not set, hide the title panel
        if (mTitle.getText().equals("")) mDialogView.findViewById(R.id.topPanel).setVisibility(View.GONE);

        return super.show();
    }
}
