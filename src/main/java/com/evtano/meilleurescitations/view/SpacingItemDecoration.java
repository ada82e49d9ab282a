/*
 * Adds the item_margin dimension on all four sides of every list item. Neighbouring items end up
 * twice that margin apart, because each adds its own.
 */
package com.evtano.meilleurescitations.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evtano.meilleurescitations.R;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int margin;

    public SpacingItemDecoration(Context context) {
        // Resolved to pixels once, when the decoration is created.
        margin = context.getResources().getDimensionPixelSize(R.dimen.item_margin);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(margin, margin, margin, margin);
    }
}
