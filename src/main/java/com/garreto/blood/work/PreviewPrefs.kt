/*
 * Stores in a private SharedPreferences file, per listing type and signed-in user, whether the
 * listing preview is collapsed; storage failures are swallowed.
 */
package com.garreto.blood.work

import android.content.Context
import com.garreto.blood.core.data.AuthRepository
import com.garreto.blood.listings.ListingType
import kotlinx.coroutines.TimeoutCancellationException
import java.util.concurrent.CancellationException

/** Per-listing-type collapsed state of the preview, stored on the device and keyed by the signed-in
 *  uid (or "guest"). */
object PreviewPrefs {
    private const val FILE = "listing_preview"

    /**
     * Prefixes the type key with the uid, or "guest" when signed out, so each user on a device
     * keeps separate states.
     */
    private fun key(type: ListingType) = "${AuthRepository.currentUid ?: "guest"}_${type.key}"

    /**
     * Any failure reads as false, except a non-timeout cancellation, which is rethrown so
     * coroutine cancellation still propagates.
     */
    fun collapsed(context: Context, type: ListingType): Boolean =
        runCatching { context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getBoolean(key(type), false) }
            .onFailure { if (it is CancellationException && it !is TimeoutCancellationException) throw it }
            .getOrDefault(false)

    fun set(context: Context, type: ListingType, value: Boolean) {
        runCatching {
            // apply() writes asynchronously, so a later write failure never reaches this call.
            context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putBoolean(key(type), value).apply()
        }.onFailure { if (it is CancellationException && it !is TimeoutCancellationException) throw it }
    }
}
