package com.garreto.blood.shop.counter

import android.content.Context
import android.util.Base64
import com.garreto.blood.core.security.KeystoreBox
import com.garreto.blood.core.security.KeystoreHealth
import kotlinx.coroutines.TimeoutCancellationException
import java.util.concurrent.CancellationException

/** Production vault — [FILE], sealed under the Keystore. */
class PrefsPinVault(context: Context) : PinVault {
    private val prefs =
        context.applicationContext.getSharedPreferences(FILE, Context.MODE_PRIVATE)

    /**
     * has() is not overridden here, so a stored value that cannot be opened also counts as not
     * set.
     */
    override fun read(name: String): String? {
        val stored = runCatching { prefs.getString(name, null) }
            .onFailure { if (it is CancellationException && it !is TimeoutCancellationException) throw it }
            .getOrNull() ?: return null
        // No plaintext branch: an unknown prefix is garbage, and garbage is "absent",
        // which fails every verification closed.
        if (!stored.startsWith("k1:")) return null
        // A value that fails Base64 decoding or cannot be opened by the Keystore also reads as
        // absent.
        return runCatching {
            // substring(3) drops the "k1:" prefix checked above.
            val bytes = Base64.decode(stored.substring(3), Base64.NO_WRAP)
            String(KeystoreBox.open(bytes), Charsets.UTF_8)
        }.onFailure { if (it is CancellationException && it !is TimeoutCancellationException) throw it }.getOrNull()
    }

    override fun write(name: String, value: String?): Boolean {
        // Removal never touches the Keystore, so a pin can still be deleted when sealing fails.
        if (value == null) return runCatching { prefs.edit().remove(name).commit() }
            .onFailure { if (it is CancellationException && it !is TimeoutCancellationException) throw it }
            .getOrDefault(false)
        val sealed = runCatching {
            "k1:" + Base64.encodeToString(KeystoreBox.seal(value.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
        }.onFailure { if (it is CancellationException && it !is TimeoutCancellationException) throw it }
            .getOrNull() ?: run {
            // A Keystore that cannot seal is reported, never a silently vanished pin.
            KeystoreHealth.failed("pin")
            // Nothing is written in this case, so any earlier sealed value stays as it was.
            return false
        }
        // commit() so the answer says whether the pin reached disk.
        return runCatching { prefs.edit().putString(name, sealed).commit() }
            .onFailure { if (it is CancellationException && it !is TimeoutCancellationException) throw it }
            .getOrDefault(false)
    }

    companion object {
        /**
         * Every stored pin lives in this file, so a different name leaves them unread.
         */
        const val FILE = "staff_pin"
    }
}
