package com.garreto.blood.core.data

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.os.SystemClock
import androidx.core.content.ContextCompat
import com.garreto.blood.core.Geo
import com.google.android.gms.location.CurrentLocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.google.android.gms.tasks.CancellationTokenSource
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withTimeoutOrNull
import java.util.concurrent.CancellationException

/**
 * Device location helpers built on the fused location provider.
 *
 *  1. [current] — BALANCED fix, falling back to a fresh cached last fix
 *  2. [precise] — one-shot HIGH_ACCURACY fix, bounded by a duration
 *  3. [tripEnd] — short BALANCED one-shot at trip end, limited to Bangladesh
 *
 * Freshness gate: a cached last fix is only used when its elapsedRealtime age
 * is within the given maximum (by default [LAST_MAX_AGE_MS]).
 */
object LocationHelper {

    /**
     * 10 minutes, or 600_000 ms.
     */
    const val LAST_MAX_AGE_MS = 10 * 60_000L

    private const val CALL_MAX_AGE_MS = 120_000L    // max age of a cached fix on the call path
    private const val FRESH_TOTAL_MS = 15_000L      // fresh() hard cap
    /**
     * Leaves at least 7_000 ms of the 15_000 ms cap for the BALANCED leg.
     */
    private const val FRESH_PRECISE_MS = 8_000L     // precise leg of fresh()
    private const val TRIP_END_MS = 5_000L          // trip-end one-shot budget

    /**
     * The range is inclusive. A negative age, meaning a fix stamped after now, is never fresh.
     */
    fun isFresh(ageMs: Long, maxAgeMs: Long = LAST_MAX_AGE_MS): Boolean = ageMs in 0..maxAgeMs

    fun hasPermission(context: Context): Boolean = ContextCompat.checkSelfPermission(
        context, Manifest.permission.ACCESS_COARSE_LOCATION,
    ) == PackageManager.PERMISSION_GRANTED

    fun hasFine(context: Context): Boolean = ContextCompat.checkSelfPermission(
        context, Manifest.permission.ACCESS_FINE_LOCATION,
    ) == PackageManager.PERMISSION_GRANTED

    /** One fast fix using the client's internal default cancellation. */
    @SuppressLint("MissingPermission")
    suspend fun current(context: Context, maxAgeMs: Long = LAST_MAX_AGE_MS): Pair<Double, Double>? {
        // Only a coarse grant passes here. A fine-only grant returns null, unlike balancedFix and
        // precise.
        if (!hasPermission(context)) return null
        val fused = LocationServices.getFusedLocationProviderClient(context)
        val fresh = fused.getCurrentLocation(Priority.PRIORITY_BALANCED_POWER_ACCURACY, null).await()
        if (fresh != null) return fresh.latitude to fresh.longitude
        val byAge = fused.lastLocation.await()
            ?.takeIf { isFresh((SystemClock.elapsedRealtimeNanos() - it.elapsedRealtimeNanos) / 1_000_000, maxAgeMs) }
        return byAge?.let { it.latitude to it.longitude }
    }

    /**
     * One-shot BALANCED fix (lat, lng, accuracyMetres). The current-location
     * request uses its own cancellation token, which is cancelled once the
     * request ends. When no current fix comes back, a cached last fix is used
     * if it is no older than [maxAgeMs].
     */
    @SuppressLint("MissingPermission")
    private suspend fun balancedFix(context: Context, maxAgeMs: Long): Triple<Double, Double, Float>? {
        if (!(hasPermission(context) || hasFine(context))) return null
        val fused = LocationServices.getFusedLocationProviderClient(context)
        val cts = CancellationTokenSource()
        val fresh = try {
            fused.getCurrentLocation(Priority.PRIORITY_BALANCED_POWER_ACCURACY, cts.token).await()
        } finally {
            // Cancelled in finally so the pending request stops even when await throws or the
            // coroutine is cancelled.
            cts.cancel()
        }
        val loc = fresh ?: fused.lastLocation.await()?.takeIf {
            isFresh((SystemClock.elapsedRealtimeNanos() - it.elapsedRealtimeNanos) / 1_000_000, maxAgeMs)
        }
        // A fix without accuracy reads as the worst possible accuracy.
        return loc?.let { Triple(it.latitude, it.longitude, if (it.hasAccuracy()) it.accuracy else Float.MAX_VALUE) }
    }

    /**
     * One fix for the call path: a short PRECISE one-shot first, then a
     * BALANCED fix, then null. The whole chain is capped by [FRESH_TOTAL_MS];
     * a failing leg counts as no fix, while outside cancellation is passed on.
     */
    suspend fun fresh(context: Context): Triple<Double, Double, Float>? {
        return withTimeoutOrNull(FRESH_TOTAL_MS) {
            val preciseFix = try {
                precise(context, FRESH_PRECISE_MS)
            } catch (e: Throwable) {
                // A timeout counts as a missed leg and yields null; any other cancellation is
                // rethrown so that a caller's cancel still stops the chain.
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
                null
            }
            preciseFix ?: try {
                balancedFix(context, CALL_MAX_AGE_MS)
            } catch (e: Throwable) {
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
                null
            }
        }
    }

    /** One-shot HIGH_ACCURACY fix (lat, lng, accM), cancelled after [durationMs]. */
    @SuppressLint("MissingPermission")
    suspend fun precise(context: Context, durationMs: Long = 20_000L): Triple<Double, Double, Float>? {
        if (!(hasPermission(context) || hasFine(context))) return null
        val fused = LocationServices.getFusedLocationProviderClient(context)
        val request = CurrentLocationRequest.Builder()
            .setPriority(Priority.PRIORITY_HIGH_ACCURACY)
            .setDurationMillis(durationMs)
            .build()
        // The result is null when no fix arrives within durationMs. Only then is there no cached
        // fallback.
        val loc = fused.getCurrentLocation(request, null).await() ?: return null
        return Triple(loc.latitude, loc.longitude, if (loc.hasAccuracy()) loc.accuracy else Float.MAX_VALUE)
    }

    /**
     * Best available fix at trip end: a BALANCED fix bounded by [TRIP_END_MS],
     * rounded with [Geo.round]. Returns null when no fix is found in time, when
     * it fails, or when the fix is not inside Bangladesh.
     */
    suspend fun tripEnd(context: Context): Pair<Double, Double>? {
        val fix = try {
            withTimeoutOrNull(TRIP_END_MS) { balancedFix(context, CALL_MAX_AGE_MS) }
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            null
        }
        if (fix == null) return null
        // The bounds are checked on the unrounded values, before Geo.round.
        if (!Districts.inBangladesh(fix.first, fix.second)) return null
        return Geo.round(fix.first) to Geo.round(fix.second)
    }
}
