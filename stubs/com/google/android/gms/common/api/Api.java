// Stand-in for Play services' Api (not served here): a plain named API token to add to a client.
package com.google.android.gms.common.api;

public final class Api {

    private final String name;

    public Api(String name) {
        this.name = name;
    }
}
