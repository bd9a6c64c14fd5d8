/*
 * Finds the adapter position of the first visible item of a RecyclerView, whatever its layout
 * manager. Linear managers, including GridLayoutManager, which extends LinearLayoutManager, answer
 * directly. A staggered grid gives one first position per span and the helper keeps the smallest
 * valid one. Any other manager, or none, gives NO_POSITION.
 */
package com.cyveria.utils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class RecyclerViewPositionHelper {

    private final RecyclerView recyclerView;

    /**
     * Private so that instances are made only through createHelper.
     */
    private RecyclerViewPositionHelper(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public static RecyclerViewPositionHelper createHelper(RecyclerView recyclerView) {
        return new RecyclerViewPositionHelper(recyclerView);
    }

    /**
     * Adapter position of the first visible item, or RecyclerView.NO_POSITION when none is.
     */
    public int findFirstVisibleItemPosition() {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        }
        int first = RecyclerView.NO_POSITION;
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            // one position per span; empty spans give NO_POSITION
            for (int position : ((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(null)) {
                // NO_POSITION is -1, so a plain minimum would return it whenever a span is empty.
                // With span results [-1, 7, 4], first becomes 7 and then 4.
                if (position != RecyclerView.NO_POSITION && (first == RecyclerView.NO_POSITION || position < first))
                    first = position;
            }
        }
        return first;
    }
}
