/*
 * Builds a two-button confirmation dialog from a custom layout instead of the builder's own title,
 * message and button areas. The constructor inflates the layout and caches its views. The setters
 * then write straight into those views. show() hides the top panel when no title was given, then
 * hands off to the builder to create and display the dialog. Setters must run before show(),
 * because they change the inflated view that the shown dialog contains.
 */
package com.cyveria.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.cyveria.R;

public
class ConfirmationDialog extends AlertDialog.Builder {

    /**
     * Root of the inflated layout, kept so show() can look up the title panel later.
     */
    private View mDialogView;
    private TextView mTitle;
    private TextView mMessage;

    private TextView btnNegative;
    private TextView btnPositive;

    public ConfirmationDialog(@NonNull Context context) {
        super(context);
        mDialogView = View.inflate(context, R.layout.confirmation_dialog_layout, null);
        setView(mDialogView);

        // get each view from the dialog layout
        mTitle = (TextView) mDialogView.findViewById(R.id.tv_title);
        mMessage = (TextView) mDialogView.findViewById(R.id.tv_message);
        btnPositive = (TextView) mDialogView.findViewById(R.id.btn_positive);
        btnNegative = (TextView) mDialogView.findViewById(R.id.btn_negative);
    }

    /**
     * Fills in the custom positive button and forces it visible. The listener sits on the layout's
     * own view, so a click does not dismiss the dialog unless the listener does so.
     */
    public
    void setPositiveButton(String text, final View.OnClickListener listener) {
        btnPositive.setText(text);

        btnPositive.setOnClickListener(listener);
        btnPositive.setVisibility(View.VISIBLE);
    }

    public
    void setNegativeButton(String text, final View.OnClickListener listener) {
        btnNegative.setText(text);

        btnNegative.setOnClickListener(listener);
        btnNegative.setVisibility(View.VISIBLE);
    }

    /**
     * Returns this subclass type so chained calls keep access to the custom setters. The text goes
     * into the layout's title view, not the builder's title.
     */
    @Override
    public
    ConfirmationDialog setTitle(int titleId) {
        mTitle.setText(titleId);
        return this;
    }

    @Override
    public
    ConfirmationDialog setTitle(CharSequence title) {
        mTitle.setText(title);
        return this;
    }

    @Override
    public
    ConfirmationDialog setMessage(int messageId) {
        mMessage.setText(messageId);
        return this;
    }

    @Override
    public
    ConfirmationDialog setMessage(CharSequence message) {
        mMessage.setText(message);
        return this;
    }

    /**
     * An empty title takes the whole top panel out of the layout with GONE, so no blank header
     * space remains. super.show() then creates the dialog and returns it.
     */
    @Override
    public
    AlertDialog show() {
        // If title is not set, hide the title panel
        if (mTitle.getText().equals("")) mDialogView.findViewById(R.id.topPanel).setVisibility(View.GONE);

        return super.show();
    }
}
