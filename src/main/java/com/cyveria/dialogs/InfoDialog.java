/*
 * Builds a single-button information dialog from a custom layout. The title and message are
 * written into the layout's own views rather than the builder's. setOkButton labels the one button
 * and attaches the caller's listener. show() drops the top panel when the title is empty, then
 * creates and shows the dialog.
 */
package com.cyveria.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.cyveria.R;

/**
 * Single-button dialog built on its own layout.
 */
public class InfoDialog extends AlertDialog.Builder {
    private View mDialogView;
    private TextView mTitle;
    private TextView mMessage;
    /**
     * A view from the layout, not an AlertDialog button, so clicking it runs only the listener
     * given to setOkButton.
     */
    private TextView btnOk;

    public InfoDialog(@NonNull Context context) {
        super(context);
        mDialogView = View.inflate(context, R.layout.info_dialog_layout, null);
        setView(mDialogView);

        // get each view from the dialog layout
        mTitle = (TextView) mDialogView.findViewById(R.id.tv_title);
        mMessage = (TextView) mDialogView.findViewById(R.id.tv_message);
        btnOk = (TextView) mDialogView.findViewById(R.id.btn_Ok);
    }

    public void setOkButton(String text, final View.OnClickListener listener) {
        btnOk.setText(text);
        btnOk.setOnClickListener(listener);
    }

    /**
     * Overrides return InfoDialog, so chained calls keep setOkButton available.
     */
    @Override
    public InfoDialog setTitle(int titleId) {
        mTitle.setText(titleId);
        return this;
    }

    @Override
    public InfoDialog setTitle(CharSequence title) {
        mTitle.setText(title);
        return this;
    }

    @Override
    public InfoDialog setMessage(int messageId) {
        mMessage.setText(messageId);
        return this;
    }

    @Override
    public InfoDialog setMessage(CharSequence message) {
        mMessage.setText(message);
        return this;
    }

    /**
     * With an empty title the top panel is set to GONE, so no blank header is shown.
     */
    @Override
    public AlertDialog show() {
        // If title is not set, hide the title panel
        if (mTitle.getText().equals("")) mDialogView.findViewById(R.id.topPanel).setVisibility(View.GONE);

        return super.show();
    }
}
