/*
 * Counts its callers so that only the first register adds the connectivity receiver and only the
 * last unregister removes it. Each broadcast is passed to Broadcaster with NetWorkUtils' current
 * answer. The methods are synchronized because the count and the context are shared.
 */
package monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.smart.app.gameToOverseas.utils.NetWorkUtils;

import network.Broadcaster;

/**
 * Watches connectivity and hands each change to Broadcaster. The one receiver stays registered
 * while any caller that registered has not yet unregistered.
 */
public class SystemMonitor {

    private static final SystemMonitor instance = new SystemMonitor();

    private Context context;
    private int registrations;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the state again on each broadcast instead of trusting the intent's extras.
            Broadcaster.getInstance().notifyNetworkChanged(context, NetWorkUtils.isNetworkAvailable(context));
        }
    };

    public static SystemMonitor getInstance() {
        return instance;
    }

    public synchronized void register(Context context) {
        if (registrations++ == 0) {
            // Uses the application context, so the receiver does not hold the caller's activity.
            this.context = context.getApplicationContext();
            this.context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public synchronized void unregister() {
        // Extra calls when the count is already 0 do nothing, so the count never goes below 0.
        if (registrations > 0 && --registrations == 0) {
            context.unregisterReceiver(receiver);
            context = null;
        }
    }
}
