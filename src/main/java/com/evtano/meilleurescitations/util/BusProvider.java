/*
 * One shared Otto bus; ThreadEnforcer.MAIN makes it throw when it is used off the main thread.
 */
package com.evtano.meilleurescitations.util;

public final class BusProvider {
    private static final com.squareup.otto.Bus BUS = new com.squareup.otto.Bus(com.squareup.otto.ThreadEnforcer.MAIN);

    public static com.squareup.otto.Bus getBus() {
        return BUS;
    }
}
