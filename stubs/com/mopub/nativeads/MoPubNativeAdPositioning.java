// Stand-in for MoPub's MoPubNativeAdPositioning (not served here): a server positioning that places nothing.
package com.mopub.nativeads;

public class MoPubNativeAdPositioning {

    public static MoPubServerPositioning serverPositioning() {
        return new MoPubServerPositioning();
    }

    public static class MoPubServerPositioning {
        private MoPubServerPositioning() {
        }
    }
}
