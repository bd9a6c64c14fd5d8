/*
 * Builds a progress-style dialog whose only text is an action label in a custom layout, and
 * setMessage writes to that label. setCustomView inflates another layout and appends it inside the
 * layout's customPanel frame. Repeated calls stack views there rather than replacing them. show()
 * adds nothing beyond the builder's own.
 */
package com.cyveria.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.cyveria.R;

public
class ProgressDialog extends AlertDialog.Builder {
    private TextView mAction;
    private View mDivider, mDialogView;

    public ProgressDialog(@NonNull Context context) {
        super(context);
        mDialogView = View.inflate(context, R.layout.progress_dialog_layout, null);
        setView(mDialogView);

        // get view from layout, set each view attribute
        mAction = (TextView) mDialogView.findViewById(R.id.tv_action);

    }

    @Override
    public
    ProgressDialog setMessage(int messageId) {
        mAction.setText(messageId);
        return this;
    }

    @Override
    public
    ProgressDialog setMessage(CharSequence message) {
        mAction.setText(message);
        return this;
    }

    /**
     * Inflates with the passed context, not the builder's, and casts customPanel to FrameLayout
     * before adding the new view.
     */
    public
    ProgressDialog setCustomView(int layoutResId, Context context) {
        View view = View.inflate(context, layoutResId, null);
        ((FrameLayout) mDialogView.findViewById(R.id.customPanel)).addView(view);

        return this;
    }

    @Override
    public
    AlertDialog show() {
        return super.show();
    }
}
