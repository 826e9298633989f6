/*
 * Single shared receiver, created on the first getInstance call, that keeps the last known
 * connection state and a list of listeners; onReceive updates the state and calls every listener,
 * while addListener calls just the new one.
 */
package com.miritor.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells its listeners when the connection comes and goes (registered for CONNECTIVITY_ACTION), and a new
 * listener the state already known.
 */
public class NetworkStateReceiver extends BroadcastReceiver {

    private static NetworkStateReceiver instance;
    private final List<NetworkStateReceiverListener> listeners = new ArrayList<>();
    /**
     * null until the first broadcast; while null, addListener stays silent.
     */
    private Boolean connected;

    public static NetworkStateReceiver getInstance() {
        if (instance == null) {
            instance = new NetworkStateReceiver();
        }
        return instance;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No ConnectivityManager or no active network both count as disconnected.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        boolean now = info != null && info.isConnected();
        // A repeat of the known state is ignored; the first broadcast always notifies.
        if (connected != null && connected == now) {
            return;
        }
        connected = now;
        // Loops over a copy so a listener can add or remove listeners from inside its callback
        // without breaking the iteration.
        for (NetworkStateReceiverListener listener : new ArrayList<>(listeners)) {
            notifyState(listener);
        }
    }

    public void addListener(NetworkStateReceiverListener listener) {
        // A listener already present, by equals, is neither added twice nor notified again.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
            if (connected != null) {
                notifyState(listener);
            }
        }
    }

    public void removeListener(NetworkStateReceiverListener listener) {
        listeners.remove(listener);
    }

    private void notifyState(NetworkStateReceiverListener listener) {
        if (connected) {
            listener.networkAvailable();
        } else {
            listener.networkUnavailable();
        }
    }

    public interface NetworkStateReceiverListener {
        void networkAvailable();

        void networkUnavailable();
    }
}
