/*
 * Sends network-state changes to two process-wide listener lists held by one shared instance.
 * notifyNetworkChanged calls every primary listener before any secondary one, each with the same
 * context and flag, on the caller's thread. Both lists are copy-on-write, so a listener may
 * register or unregister itself during a broadcast without breaking the loop. A listener added
 * mid-broadcast is first called on the next one.
 */
package network;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the network listeners and tells them of each change: the listeners first, then the
 * secondary listeners.
 */
public class Broadcaster {

    private static final Broadcaster instance = new Broadcaster();

    private final List<NetworkListener> listeners = new CopyOnWriteArrayList<>();
    private final List<NetworkListener> secondaryListeners = new CopyOnWriteArrayList<>();

    public static Broadcaster getInstance() {
        return instance;
    }

    public void registerListener(NetworkListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(NetworkListener listener) {
        listeners.remove(listener);
    }

    public void registerSecondaryListener(NetworkListener listener) {
        secondaryListeners.add(listener);
    }

    public void unregisterSecondaryListener(NetworkListener listener) {
        secondaryListeners.remove(listener);
    }

    public void notifyNetworkChanged(Context context, boolean isConnected) {
        for (NetworkListener listener : listeners) {
            listener.onNetworkChanged(context, isConnected);
        }
        for (NetworkListener listener : secondaryListeners) {
            listener.onNetworkChanged(context, isConnected);
        }
    }
}
