/*
 * Fetches quotes per site from the API and counts the request chains still in progress, calling
 * the listener once that count returns to zero. loadSites starts one request per site, asking for
 * quotes after the last stored id, or for the latest quotes when nothing is stored. Each response
 * with results goes to InsertQuotesTask, and after-mode responses also follow their next-page
 * address. Every request gets its own QuoteLoadCallback, which posts loading state on the bus and
 * retries a failure with the same kind of request.
 */
package com.evtano.meilleurescitations.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.evtano.meilleurescitations.database.InsertQuotesTask;
import com.evtano.meilleurescitations.database.QuoteDatabaseHelper;
import com.evtano.meilleurescitations.model.ApiResult;
import com.evtano.meilleurescitations.model.AppLoadingState;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class QuotesLoader {


    private Context context;
    /**
     * One unit per chain. It is taken when the chain starts and given back when its insert
     * finishes, when its response brings no results, or when its retries run out.
     */
    private AtomicInteger pendingRequests;
    private LoadListener listener;

    public QuotesLoader(Context context) {
        this.context = context;
        this.pendingRequests = new AtomicInteger();
    }

    public QuotesLoader setListener(LoadListener listener) {
        this.listener = listener;
        return this;
    }

    public QuotesLoader resetPending() {
        pendingRequests.set(0);
        return this;
    }

    /**
     * Load quotes older than the first stored one for the given site id
     */
    public void loadQuotesBefore(final int siteId, int retries) {
        long firstId = QuoteDatabaseHelper.getInstance(context).getFirstId(siteId);
        // When getFirstId returns -1, no request is made and nothing is counted.
        if (firstId != -1) {
            pendingRequests.incrementAndGet();
            ApiManager.getService().getQuotesBefore(siteId, firstId).enqueue(new QuoteLoadCallback(siteId, 2, retries));
        }
    }


    /**
     * Load quotes newer than the last stored one for the given site id,
     * or the latest quotes if none is stored yet
     */
    public void loadQuotesAfter(final int siteId, int retries) {
        long lastId = QuoteDatabaseHelper.getInstance(context).getLastId(siteId);
        // Counted before the branch because loadLatestQuotes does not count itself; both routes
        // share this single unit.
        pendingRequests.incrementAndGet();

        if (lastId != -1) {
            ApiManager.getService().getQuotesAfter(siteId, lastId).enqueue(new QuoteLoadCallback(siteId, 1, retries).setFollowNext(true));
        } else {
            loadLatestQuotes(siteId, retries);
        }
    }

    private void loadLatestQuotes(final int siteId, int retries) {
        ApiManager.getService().getLastQuotes(siteId).enqueue(new QuoteLoadCallback(siteId, 0, retries));
    }

    private void loadNextPage(String url, int siteId, int mode, int retries) {
        pendingRequests.incrementAndGet();
        // Counts the next page as its own chain, so the listener is not called while that page is
        // pending; each page starts with 5 retries.
        ApiManager.getService().getNext(url).enqueue(new QuoteLoadCallback(siteId, mode, retries).setFollowNext(true));
    }

    public void loadSites(List<Integer> siteIdList) {
        for (Integer siteId : siteIdList) {
            // Each site gets 5 retries, which allows up to 6 attempts for its first request.
            loadQuotesAfter(siteId, 5);
        }
    }


    public interface LoadListener {
        void onFetchFinished();
    }


    private class QuoteLoadCallback implements InsertQuotesTask.OnInsertFinishedListener, Callback<ApiResult> {
        private int siteId;
        // 0: latest quotes, 1: quotes after, 2: quotes before
        private int mode;
        private int retries;
        private boolean followNext = false;
        private Handler handler;

        public QuoteLoadCallback(int siteId, int mode, int retries) {
            // The handler uses the main looper because the bus accepts posts only from the main
            // thread.
            this.handler = new Handler(Looper.getMainLooper());
            this.siteId = siteId;
            this.mode = mode;
            this.retries = retries;
            postLoading(true);
        }

        public QuoteLoadCallback setFollowNext(boolean followNext) {
            this.followNext = followNext;
            return this;
        }

        @Override
        public void onResponse(Call<ApiResult> call, Response<ApiResult> response) {
            ApiResult result = response.body();
            if (response.isSuccessful() && result.results.size() > 0) {
                boolean isAfterMode = mode == 1;
                // InsertQuotesTask receives 0 for after mode and 1 for the latest and before
                // modes; its onFinished gives back this request's unit.
                new InsertQuotesTask(context, this, siteId, !isAfterMode ? 1 : 0).execute(result.results);
                // Only chains that had setFollowNext(true) follow the next address, and each page
                // sets it again, so paging continues until metadata.next is null.
                if (followNext && result.metadata.next != null) {
                    Log.d("LOAD_DATA", "next page = " + result.metadata.next);
                    loadNextPage(result.metadata.next, siteId, mode, 5);
                }
            } else {
                // A response that fails or brings no results ends the chain here, since no insert
                // will call onFinished.
                postLoading(false);
                if (pendingRequests.decrementAndGet() == 0 && listener != null)
                    listener.onFetchFinished();
            }
        }

        @Override
        public void onFailure(Call<ApiResult> call, Throwable t) {
            Log.d("LOAD_DATA", "Failure (" + retries + ") : " + t.getMessage());
            if (retries > 0) {
                retries--;
                // How the count stays balanced: in mode 1, the unit is given back and
                // loadQuotesAfter takes one again after re-reading the last stored id. In mode 0,
                // loadLatestQuotes neither takes nor gives a unit, so the existing unit carries
                // over.
                switch (mode) {
                    case 0:
                        loadLatestQuotes(siteId, retries);
                        break;
                    case 1:
                        pendingRequests.decrementAndGet();
                        loadQuotesAfter(siteId, retries);
                        break;
                    case 2:
                        pendingRequests.decrementAndGet();
                        loadQuotesBefore(siteId, retries);
                        break;
                }
            } else {
                postLoading(false);
                if (pendingRequests.decrementAndGet() == 0 && listener != null)
                    listener.onFetchFinished();
            }
        }


        @Override
        public void onFinished() {
            postLoading(false);

            if (pendingRequests.decrementAndGet() == 0 && listener != null)
                listener.onFetchFinished();
        }


        private void postLoading(final boolean isLoading) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    BusProvider.getBus().post(new AppLoadingState(siteId, isLoading, System.currentTimeMillis()));
                }
            });
        }
    }
}
