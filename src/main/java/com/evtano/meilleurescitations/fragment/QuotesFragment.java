/*
 * Shows a scrolling list of quotes for the app entry picked by the "app_id" argument, with native
 * ads mixed into the list and an optional banner below it. Rows come from a content provider
 * through loader 0, whose URI onCreateLoader builds from appId, favoritesOnly and searchQuery. For
 * data-source apps QuotesLoader fetches more quotes from the network, and onFetchFinished restarts
 * the loader so the new rows appear. The ids -1, -2 and -3 select favourites, random quotes and
 * all quotes, and they change both the URI and the menu. A connectivity receiver, active only
 * between onResume and onPause, refetches when an empty list comes back online and shows or hides
 * the banner.
 */
package com.evtano.meilleurescitations.fragment;

import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.evtano.meilleurescitations.AnalyticsApplication;
import com.evtano.meilleurescitations.AppCatalog;
import com.evtano.meilleurescitations.R;
import com.evtano.meilleurescitations.activity.MainActivity;
import com.evtano.meilleurescitations.adapter.QuoteListAdapter;
import com.evtano.meilleurescitations.database.ContentSchema;
import com.evtano.meilleurescitations.database.QuoteDatabaseHelper;
import com.evtano.meilleurescitations.model.App;
import com.evtano.meilleurescitations.model.NavMenuItem;
import com.evtano.meilleurescitations.provider.AppContentProvider;
import com.evtano.meilleurescitations.util.AdManager;
import com.evtano.meilleurescitations.util.AnalyticsTracker;
import com.evtano.meilleurescitations.util.BusProvider;
import com.evtano.meilleurescitations.util.ConnectivityUtils;
import com.evtano.meilleurescitations.util.EndlessScrollListener;
import com.evtano.meilleurescitations.util.QuotesLoader;
import com.evtano.meilleurescitations.util.ShareManager;
import com.evtano.meilleurescitations.view.EmptyRecyclerView;
import com.evtano.meilleurescitations.view.GoToPositionDialog;
import com.mopub.nativeads.FacebookAdRenderer;
import com.mopub.nativeads.MoPubNativeAdPositioning;
import com.mopub.nativeads.MoPubRecyclerAdapter;
import com.mopub.nativeads.ViewBinder;

/**
 * Serves three callback roles: cursor delivery from the LoaderManager, pull-to-refresh, and fetch
 * completion from QuotesLoader. The last one closes the loop by restarting loader 0.
 */
public class QuotesFragment extends Fragment implements
        LoaderManager.LoaderCallbacks<Cursor>,
        SwipeRefreshLayout.OnRefreshListener,
        QuotesLoader.LoadListener
{
    /**
     * Holds the quote cursor but is never set on the RecyclerView directly. adsAdapter wraps it
     * and is the adapter the view actually uses.
     */
    private QuoteListAdapter quoteAdapter;
    private QuotesLoader quoteFetcher;
    private SwipeRefreshLayout refreshLayout;
    private EmptyRecyclerView recyclerView;
    private LinearLayout emptyLayout;
    /**
     * Set through setFetchOnCreate from newInstance and kept outside the arguments bundle. A
     * fragment rebuilt by the framework therefore starts with it false.
     */
    private boolean fetchOnCreate;
    private App app;
    /**
     * Read from the "app_id" argument, default 0. The negative values -1, -2 and -3 are matched in
     * onCreateLoader, onCreateOptionsMenu, updateFavoriteItem and updateEmptyState.
     */
    private int appId;
    /**
     * A null query and an empty query both mean no filter, and every use checks both.
     */
    private String searchQuery;
    private boolean favoritesOnly;
    private GoToPositionDialog positionDialog;
    private SharedPreferences preferences;
    private AdView adView;
    /**
     * The banner is requested only when this equals 1 and shouldShowAds() is false.
     */
    private int adState;
    private ShareManager shareManager;
    private MoPubRecyclerAdapter adsAdapter;

    /** Connectivity changes broadcast action and receiver */
    final private String connectivityAction = "android.net.conn.CONNECTIVITY_CHANGE";
    /**
     * Handles two things per connectivity broadcast: refetching when an already-loaded list is
     * empty, and setting the banner's visibility.
     */
    final private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (connectivityAction.equals(intent.getAction())) {
                // A non-null cursor means the loader has delivered at least once. A zero item
                // count is then a real empty result, not a load still in progress.
                if (app.isDataSource && quoteAdapter.getCursor() != null &&
                        quoteAdapter.getItemCount() == 0 &&
                        ConnectivityUtils.isConnected(getActivity())) {
                    // This is the same resetPending-then-loadQuotesAfter chain used by onCreate,
                    // onLoadFinished and onRefresh.
                    quoteFetcher.resetPending()
                            .loadQuotesAfter(appId, 5);
                }
                // The banner becomes visible only if the device is connected, shouldShowAds() is
                // false and adState is 1. Any other broadcast hides it. The isLoading check stops
                // a second request from starting while one is still running.
                if (ConnectivityUtils.isConnected(getActivity()) && !shouldShowAds() && adState == 1) {
                    if (!adView.isLoading()) {
                        adView.loadAd(AdManager.buildAdRequest());
                    }
                    adView.setVisibility(View.VISIBLE);
                } else {
                    adView.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Create new fragment instance.
     * @param fetchOnCreate whether to fetch quotes when created
     */
    public static Fragment newInstance(int appId, boolean fetchOnCreate,
                                       String query) {
        // Only appId goes into the arguments bundle, which survives recreation. The fetch flag and
        // query go into fields, and the query is kept afterwards by onSaveInstanceState.
        QuotesFragment instance = new QuotesFragment();
        Bundle args = new Bundle();
        args.putInt("app_id", appId);
        instance.setArguments(args);
        instance.setFetchOnCreate(fetchOnCreate);
        instance.setSearchQuery(query);
        return instance;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Both values change at run time through the search view and the favourite item. They are
        // saved so onCreate can restore them before the loader builds its URI.
        outState.putString("search", searchQuery);
        outState.putBoolean("favorite", favoritesOnly);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setHasOptionsMenu(true);
        // On recreation the saved values replace whatever the setters put into the fields.
        if (savedState != null) {
            searchQuery = savedState.getString("search", null);
            favoritesOnly = savedState.getBoolean("favorite", false);
        }
        appId = getArguments().getInt("app_id", 0);
        app = AppCatalog.apps.get(appId);
        AnalyticsTracker.trackScreen(getActivity(), app.name);
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The adapter starts with a null cursor and gets its data in onLoadFinished.
        quoteAdapter = new QuoteListAdapter(getActivity(), null, appId);
        quoteFetcher = new QuotesLoader(getActivity()).setListener(this);
        // Maps the views of the native_ad layout to ad parts for the Facebook renderer registered
        // below.
        final ViewBinder viewBinder = new ViewBinder.Builder(R.layout.native_ad)
                .mainImageId(R.id.native_ad_main_image)
                .iconImageId(R.id.native_ad_icon)
                .titleId(R.id.native_ad_title)
                .textId(R.id.native_ad_text)
                .callToActionId(R.id.native_ad_call_to_action)
                .privacyInformationIconImageId(R.id.native_ad_privacy_information_icon_image)
                .build();
        // Server positioning lets the MoPub server choose where native ads go. Positions shown by
        // the RecyclerView can therefore differ from cursor positions.
        MoPubNativeAdPositioning.MoPubServerPositioning adPositioning = MoPubNativeAdPositioning.serverPositioning();
        adsAdapter = new MoPubRecyclerAdapter(getActivity(), quoteAdapter, adPositioning);
        adsAdapter.registerAdRenderer(new FacebookAdRenderer(viewBinder));

        // Without this flag, the first fetch for an empty data-source list comes from
        // onLoadFinished instead.
        if (fetchOnCreate) {
            quoteFetcher.resetPending().loadQuotesAfter(appId, 5);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater
                .inflate(R.layout.fragment_list, container, false);

        refreshLayout = (SwipeRefreshLayout) view
                .findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.blue, R.color.purple,
                                              R.color.green, R.color.orange);
        // Pull-to-refresh is only for data-source apps. updateFavoriteItem can change this flag
        // again when the menu is built.
        if (!app.isDataSource) {
            refreshLayout.setEnabled(false);
        }

        emptyLayout = (LinearLayout) view.findViewById(R.id.empty_layout);
        recyclerView = (EmptyRecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setHasFixedSize(true);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adsAdapter);
        // emptyLayout's content (message card or loading spinner) is chosen by updateEmptyState
        // after each load.
        recyclerView.setEmptyView(emptyLayout);

        if (app.isDataSource) {
            // onLoadMore calls loadQuotesBefore, while creation, refresh and empty results call
            // loadQuotesAfter. The page number is not used, and nothing happens when offline.
            recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
                @Override
                public void onLoadMore(int page) {
                    if (ConnectivityUtils.isConnected(getActivity())) {
                        quoteFetcher.resetPending()
                                .loadQuotesBefore(appId, 5);
                    }
                }
            });
        }

        adView = (AdView) view.findViewById(R.id.adView);
        // The banner loads only when shouldShowAds() is false and adState is 1. onAdLoaded checks
        // shouldShowAds() again because it runs later, and a failed load keeps the view hidden.
        if (shouldShowAds() || adState != 1) {
            // No banner ads at the bottom.
        } else {
            // Load the banner ad.
            adView.loadAd(AdManager.buildAdRequest());
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    if (!shouldShowAds()) {
                        adView.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorId) {
                    adView.setVisibility(View.GONE);
                }
            });
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Every call in this class uses loader id 0. initLoader reuses a running loader.
        // restartLoader, used elsewhere, throws it away so that onCreateLoader rebuilds the URI
        // from the current fields.
        getLoaderManager().initLoader(0, null, this);

        ActionBar bar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (null != bar){
            bar.setTitle(app.name);
        }

        // This assumes the host is MainActivity; any other host throws ClassCastException. The
        // share manager receives the adapter's item actions.
        shareManager = ((MainActivity) getActivity()).getShareManager();
        quoteAdapter.setListener(shareManager);

        // Uses the same gate as the banner: native ads are requested only when shouldShowAds() is
        // false.
        if (!shouldShowAds()) {
            adsAdapter.loadAds(getString(R.string.mopub_native));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause keeps the pair balanced. Unregistering a
        // receiver that is not registered throws IllegalArgumentException.
        getActivity().registerReceiver(connectivityReceiver,
                              new IntentFilter(connectivityAction));
        if (adView != null) {
            adView.resume();
        }
        // Posts this appId on the bus every time the fragment resumes, not only the first time.
        BusProvider.getBus().post(new NavMenuItem.OnSelectionChange(appId));
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        getActivity().unregisterReceiver(connectivityReceiver);
        // refreshLayout is null if the view was never created. Stopping the spinner here keeps it
        // from staying on after the fragment resumes.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
            refreshLayout.destroyDrawingCache();
            refreshLayout.clearAnimation();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        // adsAdapter is created in onCreate, so it is never null here, unlike adView.
        adsAdapter.destroy();
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.list_quotes, menu);
        if (getActivity() != null){
            // The random list (-2) hides search, favourites, bookmark and position items and shows
            // only shuffle.
            if (appId != -2){
                SearchManager searchManager = (SearchManager) getActivity()
                        .getSystemService(Context.SEARCH_SERVICE);
                final SearchView searchView = (SearchView) menu
                        .findItem(R.id.action_search).getActionView();
                searchView.setSearchableInfo(searchManager
                        .getSearchableInfo(getActivity().getComponentName()));
                updateFavoriteItem(menu.findItem(R.id.action_favorite));
                // The listener is attached after this block, so restoring the saved text does not
                // restart the loader. clearFocus keeps the restored search from taking focus.
                if (searchQuery != null && !searchQuery.isEmpty()) {
                    searchView.setQuery(searchQuery, false);
                    searchView.setIconified(false);
                    searchView.clearFocus();
                }
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    // Only drop the focus on submit.
                    @Override
                    public boolean onQueryTextSubmit(String s) {
                        searchView.clearFocus();
                        return true;
                    }

                    // Trigger loader restart on change.
                    @Override
                    public boolean onQueryTextChange(String s) {
                        searchQuery = s;
                        getLoaderManager().restartLoader(0, null, QuotesFragment.this);
                        return true;
                    }
                });

                // The bookmark jump is offered only for data-source apps and only outside
                // favourites mode.
                menu.findItem(R.id.action_goto_bookmark)
                        .setVisible(!favoritesOnly && app.isDataSource);
                menu.findItem(R.id.action_goto_position).setVisible(true);
            } else {
                menu.findItem(R.id.action_shuffle).setVisible(true);
                menu.findItem(R.id.action_search).setVisible(false);
                menu.findItem(R.id.action_favorite).setVisible(false);
                menu.findItem(R.id.action_goto_bookmark).setVisible(false);
                menu.findItem(R.id.action_goto_position).setVisible(false);
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        int menuId = item.getItemId();
        if (menuId == R.id.action_favorite) {
            // Flips between the favourite URI and the full URI for the same app. Invalidating the
            // menu re-runs onCreateOptionsMenu, which changes bookmark visibility.
            favoritesOnly = !favoritesOnly;
            updateFavoriteItem(item);
            getLoaderManager().restartLoader(0, null, this);
            getActivity().invalidateOptionsMenu();
            handled = true;
        } else if (menuId == R.id.action_shuffle) {
            getLoaderManager().restartLoader(0, null, this);
            handled = true;
        } else if (menuId == R.id.action_goto_bookmark) {
            // Bookmarks are stored per app under "bookmark_app_" plus appId. The default 0 means
            // no bookmark, in which case a toast explains how to set one.
            long id = preferences.getLong("bookmark_app_"+appId, 0);
            if (id != 0){
                int position = quoteAdapter.getPositionForId(id);
                recyclerView.scrollToPosition(position);
            }else{
                Toast.makeText(getActivity(),"Pour définir un marque page maintenez votre doigt appuyé sur une citation.",Toast.LENGTH_LONG).show();
            }
            handled = true;
        } else if (menuId == R.id.action_goto_position) {
            // The dialog is created once and reused. handled stays false here, so super's return
            // value decides the result.
            if (positionDialog == null) {
                positionDialog = new GoToPositionDialog(getActivity(), recyclerView);
            }
            positionDialog.show();
        }
        return handled || super.onOptionsItemSelected(item);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri uri;

        // Favourites (-1) and all quotes (-3) both put a search under an "/all" segment. Random
        // (-2) ignores the query entirely.
        if (appId == -1) { // Only load favorite quotes.
            uri = AppContentProvider.favoriteUri;
            if (searchQuery != null && !searchQuery.isEmpty()) {
                uri = Uri.withAppendedPath(Uri.parse(uri + "/all"), Uri.encode(searchQuery));
            }
        } else if (appId == -2) { // Only load random quotes.
            uri = AppContentProvider.randomUri;
        } else if (appId == -3) { // Only load quotes.
            uri = Uri.parse(AppContentProvider.quotesUri + "/all");
            if (searchQuery != null && !searchQuery.isEmpty()) {
                uri = Uri.withAppendedPath(uri, Uri.encode(searchQuery));
            }
        } else { // Regular apps.
            // For regular apps, favoritesOnly switches between favourites and all quotes of the
            // same app id.
            Uri baseUri = favoritesOnly ? AppContentProvider.favoriteUri
                                                : AppContentProvider.quotesUri;
            // The URI is the base URI, then the app id, then the query as one encoded path
            // segment. For example, app 7 with query "1/2" gives quotesUri + "/7/1%2F2".
            uri = Uri.parse(baseUri + "/" + appId);
            if (searchQuery != null && !searchQuery.isEmpty()) {
                uri = Uri.withAppendedPath(uri, Uri.encode(searchQuery));
            }
        }

        // No selection, arguments or sort order are passed, so all filtering is carried by the
        // URI.
        return new CursorLoader(getActivity(), uri,
                                    ContentSchema.PROJECTION, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The cursor is swapped before updateEmptyState, because that method reads the adapter's
        // item count.
        quoteAdapter.swapCursor(data);
        maybeShowRatePrompt();
        updateEmptyState();

        // Fetch more quotes if there is a connection and no cached results. A search or the
        // favourites filter that finds nothing among stored quotes has nothing to fetch.
        boolean filtered = favoritesOnly || (searchQuery != null && !searchQuery.isEmpty());
        // Example: a data-source app, online, with favourites on and no matching rows. If
        // getLastId returns anything but -1, no fetch happens. If it returns -1, a fetch starts.
        // With no filter, any empty result fetches.
        if (app.isDataSource && data.getCount() == 0
            && (!filtered || QuoteDatabaseHelper.getInstance(getActivity()).getLastId(appId) == -1)
            && ConnectivityUtils.isConnected(getActivity())){
            quoteFetcher.resetPending().loadQuotesAfter(appId, 5);
        }

        // Update max item for position dialog.
        if (positionDialog != null && positionDialog.isShowing()) {
            // The maximum is the cursor-backed item count minus one, so 120 quotes give a maximum
            // of 119. Native ads are not counted.
            positionDialog.setMax(quoteAdapter.getItemCount() - 1);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference to a cursor that the loader is about to close.
        quoteAdapter.swapCursor(null);
    }

    @Override
    public void onRefresh() {
        // When connected, the spinner stops in onFetchFinished. When offline, it is stopped here
        // right after the dialog.
        if (ConnectivityUtils.isConnected(getActivity())){
            quoteFetcher.resetPending().loadQuotesAfter(appId, 5);
        } else {
            ConnectivityUtils.showNoConnectionDialog((AppCompatActivity) getActivity());
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onFetchFinished() {
        // A fetch can finish after the fragment is detached. At that point getLoaderManager and
        // the views must not be touched, so the reload is skipped.
        if (isAdded()){ // Reload cursor to display newly loaded quotes.
            getLoaderManager().restartLoader(0, null, this);
            refreshLayout.setRefreshing(false);
        }
    }

    private void updateFavoriteItem(MenuItem item) {
        // Favourites (-1) and all quotes (-3) have no favourites-only filter, so the item is
        // hidden.
        if (appId == -1
                || appId == -3) { // No favorite on this app.
            item.setVisible(false);
        } else {
            // This enables pull-to-refresh again for data-source apps when leaving favorites-only
            // mode.
            if (favoritesOnly) {
                refreshLayout.setEnabled(false);
                item.setIcon(R.drawable.ic_like_white);
                item.setTitle(R.string.favorite_title_enabled);
            } else {
                refreshLayout.setEnabled(app.isDataSource);
                item.setIcon(R.drawable.ic_like_white_border);
                item.setTitle(R.string.favorite_title_disabled);
            }
        }
    }

    /**
     * Checks run in this order: favourites with a search, favourites, search, the favourites app,
     * then an empty list while offline. The first match shows the card with its message. Otherwise
     * the card is hidden and the loading spinner is shown instead.
     */
    private void updateEmptyState() {
        boolean showEmpty = false;
        CardView card = (CardView) emptyLayout.findViewById(R.id.problem_cardview);
        TextView label = (TextView) emptyLayout.findViewById(R.id.problem_text);

        // The spinner is hidden first. Only the final else branch turns it back on.
        emptyLayout.findViewById(R.id.loading).setVisibility(View.GONE);

        if (favoritesOnly && searchQuery != null && !searchQuery.isEmpty()) {
            label.setText(getResources()
                    .getString(R.string.no_search_result_in_favorite));
            showEmpty = true;
        } else if (favoritesOnly) {
            label.setText(getResources().getString(R.string.no_favorite));
            showEmpty = true;
        } else if (searchQuery != null && !searchQuery.isEmpty()) {
            label.setText(getResources().getString(R.string.no_search_result));
            showEmpty = true;
        } else if (appId == -1) {
            label.setText(getResources().getString(R.string.no_favorite));
            showEmpty = true;
        } else if (quoteAdapter.getItemCount() == 0
                   && !ConnectivityUtils.isConnected(getActivity())) {
            label.setText(getResources().getString(R.string.no_data_no_connection));
            showEmpty = true;
        } else {
            card.setVisibility(View.GONE);
            emptyLayout.findViewById(R.id.loading).setVisibility(View.VISIBLE);
        }
        if (showEmpty) {
            card.setVisibility(View.VISIBLE);
        }
    }

    public void setFetchOnCreate(boolean fetchOnCreate) {
        this.fetchOnCreate = fetchOnCreate;
    }

    public void setSearchQuery(String query) {
        searchQuery = query;
    }

    /**
     * Returns false while the fragment is not attached. Otherwise it returns the application's
     * isOptedOut flag, and every ad path here requires false.
     */
    private boolean shouldShowAds() {
        if (!isAdded()) {
            return false;
        }
        return ((AnalyticsApplication) getActivity().getApplication()).isOptedOut();
    }

    // Shows the rate item three days after the first launch unless that step was reached.
    private void maybeShowRatePrompt() {
        // A missing "first_time_open" reads as 0, so the elapsed time is the whole epoch time, far
        // above the limit. The prompt then shows at once unless the step has reached 4. The step
        // defaults to 1.
        long firstOpenTime = preferences.getLong("first_time_open", 0);
        if (System.currentTimeMillis() - firstOpenTime >= 259200000L
            && preferences.getInt("recycler_rate_item_step", 1) != 4) {
            quoteAdapter.showRateItem();
        }
    }
}
