/*
 * Shows a dialog for editing a delivery phone number and checks the entry against a fixed set of
 * number rules. The constructor inflates the layout, prefills the field with the given number,
 * puts the cursor at its end and focuses it. isValidMobileNumber() both decides and reports. Each
 * failed check writes its message into the error view and puts focus back on the field, while a
 * passing number hides the error view. getNewContactNumber() gives the same trimmed text the
 * checks ran on.
 */
package com.cyveria.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.cyveria.R;

public class EditDeliveryContactDialog extends AlertDialog.Builder {

    private View mDialogView;
    private TextView mTitle;
    private TextView mMessage;
    private EditText etMobileNumber;
    private TextView tvErrorMsg;
    private TextView btnNegative;
    private TextView btnPositive;
    /**
     * Kept only to resolve the error message strings during validation.
     */
    private Context context;

    public EditDeliveryContactDialog(@NonNull Context context, String contactNumber) {
        super(context);
        mDialogView = View.inflate(context, R.layout.edit_delivery_contact_dialog, null);
        setView(mDialogView);

        this.context = context;

        // get each view from the dialog layout
        mTitle = (TextView) mDialogView.findViewById(R.id.tv_title);
        mMessage = (TextView) mDialogView.findViewById(R.id.tv_message);
        btnPositive = (TextView) mDialogView.findViewById(R.id.btn_positive);
        btnNegative = (TextView) mDialogView.findViewById(R.id.btn_negative);

        tvErrorMsg = (TextView) mDialogView.findViewById(R.id.tvErrorMsg);

        etMobileNumber = (EditText) mDialogView.findViewById(R.id.etMobileNumber);
        etMobileNumber.setText(contactNumber);
        // Places the cursor after the prefilled number, so typing appends instead of inserting at
        // the start.
        etMobileNumber.setSelection(etMobileNumber.getText().length());
        etMobileNumber.requestFocus();
    }

    /**
     * Runs its checks in order and stops at the first one that fails: empty, length other than 8,
     * two groups of rejected prefixes, and finally acceptance only for numbers starting with 7 or
     * 6. For example, "71234567" passes, "0712345" fails as incomplete, "07123456" fails with
     * digit "7" fed into the message, and "81234567" falls to the last branch.
     */
    public Boolean isValidMobileNumber() {
        boolean validation = true;
        String newContactNumber = getNewContactNumber();

        if (newContactNumber.equals("")) {
            validation = false;
            // Clears whitespace-only content, so it does not stay in the field after the trimmed
            // value tested as empty.
            etMobileNumber.getText().clear();
            etMobileNumber.requestFocus();

            tvErrorMsg.setText(context.getResources().getString(R.string.PleaseEnterYourMobileNumber));
            tvErrorMsg.setVisibility(View.VISIBLE);
        } else if (newContactNumber.length() != 8) {
            validation = false;
            etMobileNumber.requestFocus();

            tvErrorMsg.setText(context.getResources().getString(R.string.YourMobileNumberIsIncomplete));
            tvErrorMsg.setVisibility(View.VISIBLE);
        } else if (newContactNumber.startsWith("07") || newContactNumber.startsWith("04")) {
            validation = false;
            // The length check above guarantees 8 characters, so index 1 always exists. For
            // "04123456" the digit passed into the message is "4".
            String digit = newContactNumber.substring(1, 2);
            String message = context.getResources().getString(R.string.PleaseReplaceAirtelSim, digit);
            tvErrorMsg.setText(message);
            tvErrorMsg.setVisibility(View.VISIBLE);
            etMobileNumber.requestFocus();
            // Selects the two-digit prefix so the user can overtype just that part.
            etMobileNumber.setSelection(0, 2);
        } else if (newContactNumber.startsWith("02") || newContactNumber.startsWith("05") || newContactNumber.startsWith("06")) {
            validation = false;
            String digit = newContactNumber.substring(1, 2);
            String message = context.getResources().getString(R.string.PleaseReplaceLibertisSim, digit);
            tvErrorMsg.setText(message);
            tvErrorMsg.setVisibility(View.VISIBLE);
            etMobileNumber.requestFocus();
            etMobileNumber.setSelection(0, 2);
        } else if (newContactNumber.startsWith("7") || newContactNumber.startsWith("6")) {
            tvErrorMsg.setVisibility(View.GONE);
        } else {
            validation = false;
            // Selects the whole entry so it can be replaced in one go.
            etMobileNumber.setSelection(0, etMobileNumber.getText().toString().length());
            etMobileNumber.requestFocus();
            tvErrorMsg.setText(context.getResources().getString(R.string.InvalidMobileNumber));
            tvErrorMsg.setVisibility(View.VISIBLE);
        }

        return validation;
    }

    /**
     * Trims surrounding whitespace. The validator works on this value, so " 71234567 " counts as 8
     * characters.
     */
    public String getNewContactNumber() {
        return etMobileNumber.getText().toString().trim();
    }

    /**
     * The button's visibility is left as the layout defines it. Only its label and click listener
     * are set here.
     */
    public void setPositiveButton(String text, final View.OnClickListener listener) {
        btnPositive.setText(text);
        btnPositive.setOnClickListener(listener);
    }

    public void setNegativeButton(String text, final View.OnClickListener listener) {
        btnNegative.setText(text);
        btnNegative.setOnClickListener(listener);
    }

    @Override
    public EditDeliveryContactDialog setTitle(int titleId) {
        mTitle.setText(titleId);
        return this;
    }

    @Override
    public EditDeliveryContactDialog setTitle(CharSequence title) {
        mTitle.setText(title);
        return this;
    }

    @Override
    public EditDeliveryContactDialog setMessage(int messageId) {
        mMessage.setText(messageId);
        return this;
    }

    @Override
    public EditDeliveryContactDialog setMessage(CharSequence message) {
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
