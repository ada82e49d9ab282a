// Stand-in for MoPub's FacebookAdRenderer (not served here): holds its ViewBinder; it never renders an ad.
package com.mopub.nativeads;

public class FacebookAdRenderer {

    private final ViewBinder viewBinder;

    public FacebookAdRenderer(ViewBinder viewBinder) {
        this.viewBinder = viewBinder;
    }
}
