// Stand-in for MoPub's MoPubRecyclerAdapter (not served here): passes the wrapped adapter through, with no ads.
package com.mopub.nativeads;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ViewGroup;

/**
 * Positions map one to one onto the wrapped adapter, since no ad slot is ever inserted; in MoPub's
 * adapter the item count, ids and view types shift around the placed ads. Changes in the wrapped
 * adapter come back out as the matching notifications of this one.
 */
public class MoPubRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "MoPubRecyclerAdapter";

    private final RecyclerView.Adapter<RecyclerView.ViewHolder> original;
    private final RecyclerView.AdapterDataObserver observer;
    private FacebookAdRenderer renderer;
    private boolean destroyed;

    @SuppressWarnings("unchecked")
    public MoPubRecyclerAdapter(Activity activity, RecyclerView.Adapter<?> originalAdapter,
                                MoPubNativeAdPositioning.MoPubServerPositioning positioning) {
        this.original = (RecyclerView.Adapter<RecyclerView.ViewHolder>) originalAdapter;
        setHasStableIds(original.hasStableIds());
        observer = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(positionStart, itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                if (itemCount == 1) {
                    notifyItemMoved(fromPosition, toPosition);
                } else {
                    notifyDataSetChanged();
                }
            }
        };
        original.registerAdapterDataObserver(observer);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return original.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        original.onBindViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return original.getItemCount();
    }

    @Override
    public long getItemId(int position) {
        return original.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        return original.getItemViewType(position);
    }

    public void registerAdRenderer(FacebookAdRenderer renderer) {
        this.renderer = renderer;
    }

    /** Would request native ads; here none are placed, it is only logged. */
    public void loadAds(String adUnitId) {
        Log.d(TAG, "loadAds(" + adUnitId + "): no ads placed");
    }

    /** Stops following the wrapped adapter. */
    public void destroy() {
        if (!destroyed) {
            destroyed = true;
            original.unregisterAdapterDataObserver(observer);
        }
    }
}
