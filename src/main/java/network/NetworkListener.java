/*
 * Callback that Broadcaster invokes with a context and the connection state.
 */
package network;

import android.content.Context;

public interface NetworkListener {

    void onNetworkChanged(Context context, boolean isConnected);
}
