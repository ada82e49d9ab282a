package com.evtano.meilleurescitations.model;

public class AppLoadingState {

    public int appId;
    public boolean isLoading;
    public long begin;
    /**
     * Static and mutable, so a change affects every loading state.
     */
    public static long MIN_WAIT = 2000;

    public AppLoadingState(int appId, boolean isLoading, long begin) {
        this.appId = appId;
        this.isLoading = isLoading;
        this.begin = begin;
    }

    /**
     * Get the time left before animation end in millis
     *
     * @return time in millisec
     */
    public long getTimeMillisecBeforeEndAnimation() {
        // Never negative. Example: begun 500 ms ago gives 1500 ms left; begun 2500 ms ago gives 0.
        long elapsed = System.currentTimeMillis() - begin;
        return elapsed >= MIN_WAIT
                ? 0
                : MIN_WAIT - elapsed;
    }
}
