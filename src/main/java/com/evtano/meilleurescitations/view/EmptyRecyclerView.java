/*
 * Shows a separate empty view whenever the adapter holds no items and hides it otherwise. An
 * observer on the current adapter refreshes that view when the data changes. setAdapter moves the
 * observer from the old adapter to the new one.
 */
package com.evtano.meilleurescitations.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;

public class EmptyRecyclerView extends ObservableRecyclerView {
    View emptyView;

    /**
     * Only the general onChanged notification is handled, so only notifyDataSetChanged-style
     * updates refresh the empty view.
     */
    final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            updateEmptyView();
        }
    };

    public EmptyRecyclerView(Context context) {
        super(context);
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    void updateEmptyView() {
        if (emptyView != null) {
            // Visible at zero items, gone at one or more.
            emptyView.setVisibility(getAdapter().getItemCount() > 0 ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void setAdapter(RecyclerView.Adapter newAdapter) {
        RecyclerView.Adapter oldAdapter = getAdapter();
        if (oldAdapter != null) {
            // Unregistering stops the old adapter's changes from toggling the empty view.
            oldAdapter.unregisterAdapterDataObserver(observer);
        }

        super.setAdapter(newAdapter);

        if (newAdapter != null) {
            newAdapter.registerAdapterDataObserver(observer);
            // Registering an observer sends no notification, so the view is refreshed here by
            // hand.
            updateEmptyView();
        }
    }

    public void setEmptyView(View v) {
        emptyView = v;
        // Applies the current adapter's count at once.
        updateEmptyView();
    }
}
