/*
 * Shows dashboard cards for the apps in sortedApps, in that list's order. Loading-state events
 * from the Otto bus are matched to apps through appsById, so register must be called before such
 * events are expected and unregister once they are not. Each card's toolbar menu writes per-app
 * flags to the default SharedPreferences and starts RegistrationIntentService when notifications
 * are toggled. It also clears unread counts through QuoteDatabaseHelper. Drags reorder sortedApps
 * in place, and a tap either opens settings or posts the app id on the bus.
 */
package com.evtano.meilleurescitations.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.crashlytics.android.Crashlytics;
import com.evtano.meilleurescitations.R;
import com.evtano.meilleurescitations.activity.SettingsActivity;
import com.evtano.meilleurescitations.database.QuoteDatabaseHelper;
import com.evtano.meilleurescitations.fragment.DashboardPreferenceFragment;
import com.evtano.meilleurescitations.model.App;
import com.evtano.meilleurescitations.model.AppLoadingState;
import com.evtano.meilleurescitations.service.RegistrationIntentService;
import com.evtano.meilleurescitations.util.BusProvider;
import com.evtano.meilleurescitations.util.IntHolder;
import com.evtano.meilleurescitations.view.ItemTouchListener;

import java.util.List;

public class DashboardAdapter extends RecyclerView.Adapter implements ItemTouchListener {

    private Context context;

    /**
     * Keyed by app id. Apps looked up here are matched against sortedApps with contains and
     * indexOf to find their card.
     */
    private SparseArray<App> appsById;
    /**
     * Backs positions directly and is reordered and shrunk in place by onItemMove and
     * removeWithAnimation, so the list passed in changes too.
     */
    private List<App> sortedApps;

    private SharedPreferences prefs;

    public DashboardAdapter(Context context, SparseArray<App> appsById, List<App> sortedApps) {
        this.context = context;
        this.appsById = appsById;
        this.sortedApps = sortedApps;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Subscribes onAppLoadingStateChanged to the bus; until this is called, loading-state events
     * are not received.
     */
    public void register() {
        BusProvider.getBus().register(this);
    }

    public void unregister() {
        BusProvider.getBus().unregister(this);
    }

    @Override
    public int getItemCount() {
        return sortedApps.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindDashboardViewHolder((DashboardViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createDashboardViewHolder(viewGroup, viewType);
    }

    public DashboardViewHolder createDashboardViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View view = inflater.inflate(R.layout.dashboard_grid_row, viewGroup, false);
        return new DashboardViewHolder(view);
    }

    /**
     * Holders are recycled, so every part is reset here. The menu is cleared before any inflate,
     * and the unread count and separate title are hidden first. Otherwise a card would keep menu
     * items or text from the app it showed before.
     */
    public void bindDashboardViewHolder(final DashboardViewHolder holder, int position) {

        final App app = sortedApps.get(position);

        Picasso.with(context).load(app.icon).into(holder.icon);

        if (app.isLoading) {
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.icon.setAlpha(0.2f);
        } else {
            holder.progressBar.setVisibility(View.GONE);
            holder.icon.setAlpha(1.0f);
        }

        holder.toolbar.setTitle(app.shortName);

        holder.toolbar.getMenu().clear();
        // The listener captures this bind's app and holder, so it acts on the app the card showed
        // when it was last bound.
        holder.toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_remove:
                        unselectApp(app.idApp);
                        return true;
                    case R.id.action_enable_notifications:
                        // The key notif_app_enabled_<id> is read back at bind time. Here the two
                        // menu items are swapped directly because no rebind follows.
                        prefs.edit().putBoolean("notif_app_enabled_" + app.idApp, true).apply();
                        item.setVisible(false);
                        holder.toolbar.getMenu().findItem(R.id.action_disable_notifications).setVisible(true);
                        context.startService(new Intent(context, RegistrationIntentService.class));
                        return true;
                    case R.id.action_disable_notifications:
                        prefs.edit().putBoolean("notif_app_enabled_" + app.idApp, false).apply();
                        item.setVisible(false);
                        holder.toolbar.getMenu().findItem(R.id.action_enable_notifications).setVisible(true);
                        context.startService(new Intent(context, RegistrationIntentService.class));
                        return true;
                    case R.id.action_mark_read:
                        markAsRead(app);
                        return true;
                    default:
                        return false;
                }
            }
        });

        holder.unreadCount.setVisibility(View.GONE);
        holder.toolbarTitle.setVisibility(View.GONE);

        // Only data-source apps get the notification menu and unread badge. The notification flag
        // defaults to false when never stored.
        if (app.isDataSource) {
            boolean notificationsEnabled = prefs.getBoolean("notif_app_enabled_" + app.idApp, false);

            holder.toolbar.inflateMenu(R.menu.dashboard_card_toolbar);

            if (notificationsEnabled) {
                holder.toolbar.getMenu().findItem(R.id.action_enable_notifications).setVisible(false);
                holder.toolbar.getMenu().findItem(R.id.action_disable_notifications).setVisible(true);

            } else {
                holder.toolbar.getMenu().findItem(R.id.action_enable_notifications).setVisible(true);
                holder.toolbar.getMenu().findItem(R.id.action_disable_notifications).setVisible(false);
            }

            // only display unread text view when unread > 0
            if (app.unread > 0) {
                holder.unreadCount.setText(String.valueOf(app.unread));
                holder.unreadCount.setVisibility(View.VISIBLE);
            }
        }
        else {
            // settings card shows its title in its own text view
            if (app.idApp == -5) {
                // Id -5 is the card that openApp sends to settings. Its title moves to
                // toolbarTitle and it gets no menu, while other non-data-source cards get the
                // second menu.
                holder.toolbar.setTitle(null);
                holder.toolbarTitle.setText(app.shortName);
                holder.toolbarTitle.setVisibility(View.VISIBLE);
            }

            else {
                holder.toolbar.inflateMenu(R.menu.dashboard_card_toolbar2);
            }
        }

        // One listener serves both the card and its icon, so a tap on either opens the same app.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openApp(app.idApp);
            }
        };

        holder.card.setOnClickListener(listener);
        holder.icon.setOnClickListener(listener);

    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // A move, not a swap: in the grid a drag up or down targets a card a whole row away.
        sortedApps.add(toPosition, sortedApps.remove(fromPosition));
        // For example, moving from 0 to 3 removes the first app and inserts it at index 3, so the
        // apps at 1 to 3 shift up by one. Returning true reports the move as accepted.
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onItemDismiss(int position) {
    }

    @Subscribe
    public void onAppLoadingStateChanged(final AppLoadingState state) {
        // A finished load is applied only after the delay the event reports, so the spinner stays
        // until then; a started load is applied at once. In both cases a card is rebound only if
        // its app is still in sortedApps.
        if (!state.isLoading) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    appsById.get(state.appId).isLoading = state.isLoading;
                    if (sortedApps.contains(appsById.get(state.appId))) {
                        notifyItemChanged(sortedApps.indexOf(appsById.get(state.appId)));
                    }
                }
            }, state.getTimeMillisecBeforeEndAnimation());
        } else {
            appsById.get(state.appId).isLoading = state.isLoading;
            if (sortedApps.contains(appsById.get(state.appId))) {
                notifyItemChanged(sortedApps.indexOf(appsById.get(state.appId)));
            }
        }
    }

    class DashboardViewHolder extends RecyclerView.ViewHolder {

        CardView card;
        ImageView icon;
        TextView unreadCount;
        View separator;
        Toolbar toolbar;
        TextView toolbarTitle;
        ProgressBar progressBar;

        public DashboardViewHolder(View view) {
            super(view);
            card = (CardView) view.findViewById(R.id.cardview);
            icon = (ImageView) view.findViewById(R.id.app_icon);
            unreadCount = (TextView) view.findViewById(R.id.unread_count);
            separator = view.findViewById(R.id.separator);
            toolbar = (Toolbar) view.findViewById(R.id.card_toolbar);
            toolbarTitle = (TextView) view.findViewById(R.id.toolbar_title);
            progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
            // Tints the spinner's drawable with a fixed colour using multiply.
            progressBar.getIndeterminateDrawable().setColorFilter(0xff3f51b5, PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * Id -5 opens SettingsActivity with the ":android:show_fragment" extra naming
     * DashboardPreferenceFragment. Any other id is posted as an IntHolder for a bus subscriber to
     * handle.
     */
    private void openApp(int idApp) {
        switch (idApp) {
            case -5:
                Intent intent = new Intent(context, SettingsActivity.class);
                intent.putExtra(":android:show_fragment", DashboardPreferenceFragment.class.getName());
                context.startActivity(intent);
                break;
            default:
                BusProvider.getBus().post(new IntHolder(idApp));
                break;
        }
    }

    /**
     * Only stores the choice. The card stays in sortedApps until removeWithAnimation takes it
     * out.
     */
    private void unselectApp(int idApp) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("app_selected_" + idApp, false);
        editor.apply();
    }

    /**
     * Position -1 means the app is not in sortedApps. Nothing is removed; instead the id, the
     * app's name and the list are logged to Crashlytics.
     */
    public void removeWithAnimation(int idApp) {
        int position = sortedApps.indexOf(appsById.get(idApp));
        if (position == -1) {
            Crashlytics.log("removeWithAnimation(" + idApp + ") - " + position);
            Crashlytics.log("mAppsData.get(idApp) -> " + appsById.get(idApp).name);
            Crashlytics.log("mSortedData -> " + sortedApps.toString());
        } else {
            sortedApps.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Clears unread in the database and on the App object, then rebinds its card. The badge hides
     * because it is shown only when unread is above zero.
     */
    private void markAsRead(App app) {
        QuoteDatabaseHelper.getInstance(context).markAsRead(app.idApp);
        app.unread = 0;
        notifyItemChanged(sortedApps.indexOf(app));
    }

}
