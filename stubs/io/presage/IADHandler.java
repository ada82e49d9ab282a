// Stand-in for Ogury Presage's IADHandler (not served here): interstitial callbacks.
package io.presage;

public interface IADHandler {

    void onAdAvailable();

    void onAdNotAvailable();

    void onAdLoaded();

    void onAdClosed();

    void onAdError(int errorCode);

    void onAdDisplayed();
}
