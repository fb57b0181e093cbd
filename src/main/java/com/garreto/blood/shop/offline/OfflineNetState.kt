package com.garreto.blood.shop.offline

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import kotlinx.coroutines.TimeoutCancellationException
import java.util.concurrent.CancellationException

/**
 * Watches connectivity so [Offline] knows whether the device is online and can
 * react when it comes back.
 */
object OfflineNetState {
    @Volatile private var started = false

    /**
     * True only when the default network has internet and is validated by the
     * OS. Also true when the connectivity service is unavailable or the check fails.
     */
    internal fun validated(context: Context): Boolean =
        runCatching {
            val cm = context.getSystemService(ConnectivityManager::class.java)
                ?: return@runCatching true
            val network = cm.activeNetwork ?: return@runCatching false
            val caps = cm.getNetworkCapabilities(network)
                ?: return@runCatching false
            caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        }.getOrElse { if (it is CancellationException && it !is TimeoutCancellationException) throw it; true }

    /** True when the default network has internet capability, validated or not. */
    fun hasInternet(ctx: Context): Boolean = runCatching {
        val cm = ctx.getSystemService(ConnectivityManager::class.java) ?: return@runCatching true
        val net = cm.activeNetwork ?: return@runCatching false
        val caps = cm.getNetworkCapabilities(net) ?: return@runCatching false
        caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }.getOrElse { if (it is CancellationException && it !is TimeoutCancellationException) throw it; true }

    fun start(ctx: Context) {
        if (started) return
        started = true
        // Seeded before the callback is registered, so online has a value before the first
        // capability change.
        Offline.online.value = validated(ctx)
        // Without the connectivity service, online keeps the true from validated and no callback
        // is registered.
        val cm = ctx.getSystemService(ConnectivityManager::class.java) ?: return
        cm.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
            override fun onCapabilitiesChanged(network: Network, caps: NetworkCapabilities) {
                val nowOn = caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                    caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
                // Read before overwriting, so a change from offline to online can be detected.
                val wasOn = Offline.online.value
                Offline.online.value = nowOn
                // Notify only on the transition back to online.
                if (nowOn && !wasOn) Offline.onOnline()
            }

            override fun onLost(network: Network) {
                // Another network may already be the default, so this rechecks instead of assuming
                // offline; no onOnline call is made here.
                Offline.online.value = validated(ctx)
            }
        })
    }
}
