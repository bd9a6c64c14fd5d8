/*
 * Item decoration for a RecyclerView. getItemOffsets reserves one divider height above or below
 * rows, and onDraw paints the divider into exactly those gaps, so both methods must apply the same
 * first and last rules.
 */
package com.cyveria.interfaces;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the divider above each item of a vertical list, except above the first one unless
 * showFirstDivider, and below the last one when showLastDivider.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable mDivider;
    private final boolean mShowFirstDivider;
    private final boolean mShowLastDivider;

    public DividerItemDecoration(Drawable divider, boolean showFirstDivider, boolean showLastDivider) {
        mDivider = divider;
        mShowFirstDivider = showFirstDivider;
        mShowLastDivider = showLastDivider;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // NO_POSITION marks views that are being removed or are not yet bound; they get no offset.
        if (position == RecyclerView.NO_POSITION) return;
        if (position > 0 || mShowFirstDivider) outRect.top = mDivider.getIntrinsicHeight();
        // Uses the adapter's item count from the state, so only the true last item gets the bottom
        // gap, not the last visible child.
        if (mShowLastDivider && position == state.getItemCount() - 1) outRect.bottom = mDivider.getIntrinsicHeight();
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int height = mDivider.getIntrinsicHeight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) continue;
            if (position > 0 || mShowFirstDivider) {
                // Draws in the gap reserved above the child, e.g. a 2 px divider over a child
                // whose top is 100 fills rows 98 to 100, spanning the list width inside its
                // padding.
                mDivider.setBounds(left, child.getTop() - height, right, child.getTop());
                mDivider.draw(c);
            }
            if (mShowLastDivider && position == state.getItemCount() - 1) {
                mDivider.setBounds(left, child.getBottom(), right, child.getBottom() + height);
                mDivider.draw(c);
            }
        }
    }
}
