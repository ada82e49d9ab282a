/*
 * Lists one app's quotes from a cursor and can insert a single rating prompt at adapter position
 * ratePosition, shifting every later quote down by one. View type 0 is a quote card and 1 is the
 * prompt; toCursorPosition and getPositionForId convert between adapter and cursor positions.
 * Binding a quote marks it read through the content provider and shows the per-app bookmark kept
 * in preferences. Favourite and share taps go to the ShareManager passed to setListener, which
 * must be set before any tap. The prompt moves through steps stored in preferences until it is
 * removed.
 */
package com.evtano.meilleurescitations.adapter;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtano.meilleurescitations.R;
import com.evtano.meilleurescitations.provider.AppContentProvider;
import com.evtano.meilleurescitations.util.AnalyticsTracker;
import com.evtano.meilleurescitations.util.FeedbackSender;
import com.evtano.meilleurescitations.util.ShareManager;
import com.evtano.meilleurescitations.view.SocialBarView;

public class QuoteListAdapter extends CursorRecyclerAdapter<RecyclerView.ViewHolder> {

    private Context context;
    private SharedPreferences prefs;
    private ShareManager listener;
    /**
     * Adapter position of the rating prompt, or null when none is shown.
     */
    private Integer ratePosition = null;

    private int appId;

    public QuoteListAdapter(Context context, Cursor cursor, int appId) {
        super(cursor);
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.appId = appId;
        // Stable ids come from the cursor's "_id" column through the superclass; the prompt always
        // reports 0.
        setHasStableIds(true);
    }

    public void setListener(ShareManager listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        return (ratePosition != null && (ratePosition == position)) ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        // The prompt adds a row only once the cursor reaches its position. With ratePosition 1, 10
        // rows give 11 items and 1 row gives 2, with the prompt last; 0 rows give 0.
        int count = super.getItemCount();
        count += (ratePosition != null && count >= ratePosition) ? 1 : 0;
        return count;
    }

    @Override
    public long getItemId(int position) {
        switch (getItemViewType(position)) {
            case 0:
                // Quote positions are mapped to cursor rows first, so with the prompt at 1,
                // adapter position 2 reads the id of cursor row 1.
                position = toCursorPosition(position);
                return super.getItemId(position);
            case 1:
                return 0;
            default:
                throw new IllegalStateException("Unknown viewType");
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case 0: {
                View view = inflater.inflate(R.layout.recyclerview_item_quote_layout, parent, false);
                holder = new QuoteViewHolder(view);
                break;
            }
            case 1: {
                View view = inflater.inflate(R.layout.recyclerview_item_rate_layout, parent, false);
                holder = new RateViewHolder(view);
                break;
            }
            default: {
                throw new RuntimeException("there is no type that matches the type " + viewType);
            }
        }

        return holder;
    }

    /**
     * For a quote, the cursor must already sit on its row, as onBindViewHolder arranges. For the
     * prompt the cursor is not read.
     */
    public void bindItemView(RecyclerView.ViewHolder holder, Cursor cursor, final int position) {
        if (holder instanceof QuoteViewHolder) {

            final QuoteViewHolder quoteViewHolder = (QuoteViewHolder) holder;

            // Quotes need id, text, favorite and read columns. favorite counts as set for any
            // non-zero value, while read counts only when exactly 1.
            final long id = cursor.getLong(cursor.getColumnIndex("id"));
            final String text = cursor.getString(cursor.getColumnIndex("text"));
            final boolean isFavorite = cursor.getInt(cursor.getColumnIndex("favorite")) != 0;
            boolean isRead = cursor.getInt(cursor.getColumnIndex("read")) == 1;

            // An unread quote is marked read in the provider as soon as it is bound.
            if (!isRead) markRead(id);

            // font_size is stored as a string and parsed here, with 15 as the default; a
            // non-numeric value would throw NumberFormatException.
            quoteViewHolder.text.setTextSize(Float.valueOf(prefs.getString("font_size", "15")));
            quoteViewHolder.text.setText(text);
            quoteViewHolder.socialBar.setFavorite(isFavorite);

            quoteViewHolder.socialBar.setCallback(new SocialBarView.Callback() {
                @Override
                public void onFavorite() {
                    // The favourite view's selected state is passed as the current state;
                    // toggleFavorite sends it on and flips the bar.
                    toggleFavorite(quoteViewHolder, id, quoteViewHolder.socialBar.findViewById(R.id.social_favorite).isSelected());
                }

                @Override
                public void onGooglePlus() {
                    listener.share(ShareManager.ShareTarget.GOOGLEPLUS, id, text);
                }

                @Override
                public void onFacebook() {
                    listener.share(ShareManager.ShareTarget.FACEBOOK, id, text);
                }

                @Override
                public void onTwitter() {
                    listener.share(ShareManager.ShareTarget.TWITTER, id, text);
                }

                @Override
                public void onWhatsapp() {
                    listener.share(ShareManager.ShareTarget.WHATSAPP, id, text);
                }

                @Override
                public void onMessenger() {
                    listener.share(ShareManager.ShareTarget.MESSENGER, id, text);
                }

                @Override
                public void onShare() {
                    listener.share(ShareManager.ShareTarget.OTHER, id, text);
                }
            });

            // mark bookmarked quote
            if (prefs.getLong("bookmark_app_" + appId, 0) == id) {
                quoteViewHolder.bookmark.setVisibility(View.VISIBLE);
            } else {
                quoteViewHolder.bookmark.setVisibility(View.GONE);
            }

            // quote is long-clicked to be bookmarked
            quoteViewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // There is one bookmark per app, under bookmark_app_<appId>, and 0 (the
                    // default) means none. Long-clicking the bookmarked quote again removes the
                    // key.
                    long previousBookmark = prefs.getLong("bookmark_app_" + appId, 0);

                    // set new bookmark
                    if (previousBookmark != id) {
                        prefs.edit().putLong("bookmark_app_" + appId, id).apply();
                        quoteViewHolder.bookmark.setVisibility(View.VISIBLE);

                        // If another quote was bookmarked, the whole list is rebound so its marker
                        // disappears. A first bookmark only needs this holder updated.
                        if (previousBookmark != 0) {
                            notifyDataSetChanged();
                        }
                    }
                    // unset bookmark
                    else {
                        prefs.edit().remove("bookmark_app_" + appId).apply();
                        quoteViewHolder.bookmark.setVisibility(View.GONE);
                    }

                    // Returning false reports the long click as not consumed.
                    return false;
                }
            });

        } else if (holder instanceof RateViewHolder) {
            final RateViewHolder rateViewHolder = (RateViewHolder) holder;

            // Step 1 leads to step 2 on the negative button and step 3 on the positive one. Any
            // choice in step 2 or 3 stores step 4, which leaves the prompt's texts unset and gives
            // it no listeners. A missing value means step 1.
            final int step = prefs.getInt("recycler_rate_item_step", 1);

            // The context must be an Activity here and in the button handlers, or the casts throw
            // ClassCastException. A show event is tracked on every bind.
            AnalyticsTracker.trackEvent((Activity) context, "RateView", "show");

            switch (step) {
                case 1:
                    rateViewHolder.title.setText(context.getResources().getString(R.string.rate_item_step1_text));
                    rateViewHolder.negativeButton.setText(context.getResources().getString(R.string.rate_item_step1_negative_btn));
                    rateViewHolder.positiveButton.setText(context.getResources().getString(R.string.rate_item_step1_positive_btn));
                    break;
                case 2:
                    rateViewHolder.title.setText(context.getResources().getString(R.string.rate_item_step2_text));
                    rateViewHolder.negativeButton.setText(context.getResources().getString(R.string.rate_item_step2_negative_btn));
                    rateViewHolder.positiveButton.setText(context.getResources().getString(R.string.rate_item_step2_positive_btn));
                    break;
                case 3:
                    rateViewHolder.title.setText(context.getResources().getString(R.string.rate_item_step3_text));
                    rateViewHolder.negativeButton.setText(context.getResources().getString(R.string.rate_item_step3_negative_btn));
                    rateViewHolder.positiveButton.setText(context.getResources().getString(R.string.rate_item_step3_positive_btn));
                    break;
                default:
                    break;
            }

            if (step == 4) return;

            // The handlers capture this bind's step. notifyItemChanged rebinds the prompt, so the
            // next tap sees the step just stored.
            rateViewHolder.negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (step == 1) {
                        prefs.edit().putInt("recycler_rate_item_step", 2).apply();
                        notifyItemChanged(ratePosition);
                        AnalyticsTracker.trackEvent((Activity) context, "RateView", "dont_like");

                    } else {
                        prefs.edit().putInt("recycler_rate_item_step", 4).apply();
                        // ratePosition is copied and cleared before notifying, so getItemCount
                        // already excludes the prompt when the removal is reported.
                        int temp = ratePosition;
                        ratePosition = null;
                        notifyItemRemoved(temp);
                        AnalyticsTracker.trackEvent((Activity) context, "RateView", "no_feedback");
                    }
                }
            });

            rateViewHolder.positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (step == 1) {
                        prefs.edit().putInt("recycler_rate_item_step", 3).apply();
                        notifyItemChanged(ratePosition);
                        AnalyticsTracker.trackEvent((Activity) context, "RateView", "like");

                    } else if (step == 2) {
                        // Step 2's positive button sends feedback, and step 3's opens the store
                        // through the listener. Both then store step 4 and remove the prompt, as
                        // the negative button does.
                        new FeedbackSender((Activity) context).sendFeedback();
                        prefs.edit().putInt("recycler_rate_item_step", 4).apply();
                        int temp = ratePosition;
                        ratePosition = null;
                        notifyItemRemoved(temp);
                        AnalyticsTracker.trackEvent((Activity) context, "RateView", "feedback");

                    } else if (step == 3) {
                        listener.openPlayStore();
                        prefs.edit().putInt("recycler_rate_item_step", 4).apply();
                        int temp = ratePosition;
                        ratePosition = null;
                        notifyItemRemoved(temp);
                        AnalyticsTracker.trackEvent((Activity) context, "RateView", "play_store");
                    }
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if (!isDataValid()) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }

        int viewType = getItemViewType(position);
        // The cursor is moved only for quotes; the prompt is bound with the cursor wherever it
        // already was.
        int cursorPosition = toCursorPosition(position);

        if (viewType == 0) {
            if (!getCursor().moveToPosition(cursorPosition)) {
                throw new IllegalStateException("couldn't move cursor to position " + cursorPosition);
            }
        }

        bindItemView(viewHolder, getCursor(), position);
    }

    // adapter positions after the rate item are shifted by one in the cursor
    private int toCursorPosition(int position){
        // With ratePosition 1, adapter position 0 stays 0, 2 becomes row 1 and 5 becomes 4. The
        // prompt's own position comes back unchanged.
        return (getItemViewType(position) == 0 && ratePosition != null && position > ratePosition) ? (position - 1) : position;
    }

    private void toggleFavorite(final QuoteViewHolder quoteViewHolder, final long id, boolean isFavorite) {
        // isFavorite is the state the bar shows (set at bind, flipped on each tap), so a list that
        // is not requeried on a favourite change (the random one) still toggles on the next tap.
        listener.toggleFavorite(id, isFavorite);
        quoteViewHolder.socialBar.setFavorite(!isFavorite);
    }

    /**
     * Sets read to 1 on the row with this id through AppContentProvider.readUri, on the calling
     * thread.
     */
    private void markRead(long id) {
        ContentValues values = new ContentValues();
        values.put("read", 1);
        Uri uri = AppContentProvider.readUri;
        context.getContentResolver().update(uri, values, "id = " + id, null);
    }

    private class QuoteViewHolder extends RecyclerView.ViewHolder {

        CardView card;
        TextView text;
        SocialBarView socialBar;
        ImageView bookmark;

        QuoteViewHolder(View v) {
            super(v);
            card = (CardView) v.findViewById(R.id.card_view);
            text = (TextView) v.findViewById(R.id.text);
            socialBar = (SocialBarView) v.findViewById(R.id.social_layout);
            bookmark = (ImageView) v.findViewById(R.id.bookmark);
        }
    }

    private class RateViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        Button negativeButton;
        Button positiveButton;

        RateViewHolder(View v) {
            super(v);
            title = (TextView) v.findViewById(R.id.text);
            negativeButton = (Button) v.findViewById(R.id.negative_button);
            positiveButton = (Button) v.findViewById(R.id.positive_button);
        }

    }

    /**
     * Places the prompt after the first quote and uses a full refresh, since every later position
     * shifts.
     */
    public void showRateItem() {
        ratePosition = 1;
        this.notifyDataSetChanged();
    }

    /**
     * Scans from the first row, leaving the cursor on the match or past the end, then converts the
     * row to an adapter position. With the prompt at 1, row 3 gives 4. No match gives 0, the same
     * as row 0.
     */
    public int getPositionForId(long id) {
        Cursor cursor = getCursor();
        int position = 0;

        if (cursor.moveToFirst()){
            while (!cursor.isAfterLast()){
                long cursorId = cursor.getLong(cursor.getColumnIndex("id"));
                if (cursorId == id){
                    position = cursor.getPosition();
                    break;
                }
                cursor.moveToNext();
            }
        }

        return (position != 0 && ratePosition != null && position >= ratePosition) ? position + 1 : position;
    }

}
