// Stand-in for Play services' GoogleApiClient (not served here): a client that is connected as soon
// as it is built and tells its callbacks so on the main looper.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    private final boolean connected;

    private GoogleApiClient(boolean connected) {
        this.connected = connected;
    }

    /** Whether the client is connected. */
    public boolean isConnected() {
        return connected;
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        private final List<Api> apis = new ArrayList<>();
        private FragmentActivity activity;
        private int clientId;
        private OnConnectionFailedListener failedListener;

        public Builder(Context context) {
            this.context = context;
        }

        /** Adds connection callbacks. */
        public Builder addConnectionCallbacks(ConnectionCallbacks connectionCallbacks) {
            callbacks.add(connectionCallbacks);
            return this;
        }

        /** Ties the client to an activity, with a listener for failed connections. */
        public Builder enableAutoManage(FragmentActivity activity, int clientId, OnConnectionFailedListener listener) {
            this.activity = activity;
            this.clientId = clientId;
            this.failedListener = listener;
            return this;
        }

        /** Adds an API. */
        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        /** Builds the client, connected; onConnected(null) is posted to the callbacks. */
        public GoogleApiClient build() {
            // Connected from the start: isConnected() is true at once and the failed-connection
            // listener is never called, whereas a real auto-managed client connects only after the
            // activity starts and may fail.
            GoogleApiClient client = new GoogleApiClient(true);
            final List<ConnectionCallbacks> toNotify = new ArrayList<>(callbacks);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    for (ConnectionCallbacks cb : toNotify) {
                        cb.onConnected(null);
                    }
                }
            });
            return client;
        }
    }
}
