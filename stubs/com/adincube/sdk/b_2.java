// Stand-in for the AdinCube interstitial listener (not served here).
package com.adincube.sdk;

public interface b_2 {

    /** An ad was cached. */
    void a();

    void b();

    /** An error occurred. */
    void a(String errorMessage);

    void c();

    void d();
}
