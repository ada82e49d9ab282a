package com.evtano.meilleurescitations.util;

public final class BusProvider {
    private static final com.b.a.b_2 BUS = new com.b.a.b_2(com.b.a.i.b);

    public static com.b.a.b_2 getBus() {
        return BUS;
    }
}
