/*
 * Shows a dialog for editing a shipping address and validates the free-text entry. The constructor
 * prefills the field, focuses it and places the cursor at the end. isValidAddress() both decides
 * and reports: on failure it writes an error message and refocuses the field, and on success it
 * hides the error view. getNewShippingAddress() returns the same trimmed text the checks looked
 * at, so the value read after a passing check is the one that was checked.
 */
package com.cyveria.dialogs;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.cyveria.R;

public class EditShippingAddressDialog extends AlertDialog.Builder {

    private View mDialogView;
    private TextView mTitle;
    private TextView mMessage;
    private EditText etShippingAddress;
    private TextView tvErrorMsg;
    private TextView btnNegative;
    private TextView btnPositive;
    private Context context;

    public EditShippingAddressDialog(@NonNull Context context, String address) {
        super(context);
        mDialogView = View.inflate(context, R.layout.edit_shipping_address_dialog, null);
        setView(mDialogView);

        this.context = context;

        // get each view from the dialog layout
        mTitle = (TextView) mDialogView.findViewById(R.id.tv_title);
        mMessage = (TextView) mDialogView.findViewById(R.id.tv_message);
        btnPositive = (TextView) mDialogView.findViewById(R.id.btn_positive);
        btnNegative = (TextView) mDialogView.findViewById(R.id.btn_negative);

        tvErrorMsg = (TextView) mDialogView.findViewById(R.id.tvErrorMsg);

        etShippingAddress = (EditText) mDialogView.findViewById(R.id.etShippingAddress);
        etShippingAddress.setText(address);
        etShippingAddress.setSelection(etShippingAddress.getText().length());
        etShippingAddress.requestFocus();
    }

    /**
     * Starts from false and sets true only in the last branch, so every failed check falls through
     * to return false. Order matters here: TextUtils.isDigitsOnly is true for an empty string, so
     * the empty case must be caught first to get its own message.
     */
    public Boolean isValidAddress() {
        boolean validation = false;
        // Spaces are removed before the digit test, so "12 34" counts as digits only and is
        // rejected, while "12 Main St" is not.
        boolean isDigitOnly = TextUtils.isDigitsOnly(etShippingAddress.getText().toString().trim().replace(" ", ""));

        if (etShippingAddress.getText().toString().trim().equals("")) {
            etShippingAddress.getText().clear();
            etShippingAddress.requestFocus();

            tvErrorMsg.setText(context.getResources().getString(R.string.PleaseEnterShippingAddress));
            tvErrorMsg.setVisibility(View.VISIBLE);
        } else if (etShippingAddress.getText().toString().trim().length() < 3) {
            // Reached when fewer than 3 characters remain after trimming, such as "ab". An entry
            // like "abc" gets past this check.
            etShippingAddress.requestFocus();

            tvErrorMsg.setText(context.getResources().getString(R.string.ThisAddressIsTooShort));
            tvErrorMsg.setVisibility(View.VISIBLE);
        } else if (isDigitOnly) {
            // Reached by entries of 3 or more characters made only of digits and spaces, such as
            // "123".
            etShippingAddress.requestFocus();
            tvErrorMsg.setText(context.getResources().getString(R.string.PleaseEnteraValidAddress));
            tvErrorMsg.setVisibility(View.VISIBLE);
        } else {
            tvErrorMsg.setVisibility(View.GONE);
            validation = true;
        }

        return validation;
    }

    /**
     * Trimmed value, so leading and trailing whitespace is never returned.
     */
    public String getNewShippingAddress() {
        return etShippingAddress.getText().toString().trim();
    }

    public void setPositiveButton(String text, final View.OnClickListener listener) {
        btnPositive.setText(text);
        btnPositive.setOnClickListener(listener);
    }

    public void setNegativeButton(String text, final View.OnClickListener listener) {
        btnNegative.setText(text);
        btnNegative.setOnClickListener(listener);
    }

    @Override
    public EditShippingAddressDialog setTitle(int titleId) {
        mTitle.setText(titleId);
        return this;
    }

    @Override
    public EditShippingAddressDialog setTitle(CharSequence title) {
        mTitle.setText(title);
        return this;
    }

    @Override
    public EditShippingAddressDialog setMessage(int messageId) {
        mMessage.setText(messageId);
        return this;
    }

    @Override
    public EditShippingAddressDialog setMessage(CharSequence message) {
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
