/*
 * Tells whether the device has a working internet connection, now or as it changes, from the
 * system ConnectivityManager.
 */
package app.currency

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

class NetworkMonitor(private val context: Context) {
    private val connectivityManager: ConnectivityManager?
        get() = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager

    fun isOnline(): Boolean {
        val manager = connectivityManager ?: return false
        val caps = manager.getNetworkCapabilities(manager.activeNetwork) ?: return false
        return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    /** The current state first, then each change, until the collector stops. */
    fun observeConnectivity(): Flow<Boolean> = callbackFlow { trackConnectivity(this) }

    suspend fun trackConnectivity(scope: ProducerScope<Boolean>) {
        val manager = connectivityManager
        // The current state goes out before the callback is registered, so a collector gets a
        // value at once even if the network never changes.
        scope.trySend(isOnline())
        if (manager == null) {
            // Without a ConnectivityManager the flow sends that single value and stays open until
            // the collector stops.
            scope.awaitClose()
            return
        }
        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                // Each callback sends isOnline() for the active network, not a value for the given
                // network, so a loss can still send true while another network serves.
                scope.trySend(isOnline())
            }

            override fun onLost(network: Network) {
                scope.trySend(isOnline())
            }
        }
        manager.registerDefaultNetworkCallback(callback)
        // The callback is unregistered only when the channel closes, when the collector stops or
        // the flow is cancelled.
        scope.awaitClose { manager.unregisterNetworkCallback(callback) }
    }
}
