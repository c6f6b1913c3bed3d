/*
 * Relays system connectivity broadcasts to one listener. register() subscribes a receiver to the
 * connectivity-change action, and onReceive() reads the network info extra and forwards only its
 * state. Events are dropped while no listener has been set and whenever the extra is absent, so
 * the listener should be set before registering.
 */
package com.fenviro.trademanager.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkStateReceiver extends BroadcastReceiver {
    private OnNetworkStateListener onNetworkStateListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
        if (networkInfo == null || onNetworkStateListener == null) return;
        onNetworkStateListener.onNetworkStateChanged(networkInfo.getState());
    }

    public void setOnNetworkStateListener(OnNetworkStateListener onNetworkStateListener) {
        this.onNetworkStateListener = onNetworkStateListener;
    }

    public static void register(Context context, NetworkStateReceiver receiver) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The connectivity broadcast is sticky, so registering can deliver the current network
        // state at once instead of waiting for the next change.
        context.registerReceiver(receiver, filter);
    }

    public interface OnNetworkStateListener{
        void onNetworkStateChanged(NetworkInfo.State state);
    }
}
