package com.garreto.blood.core.security

import android.util.Base64
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

/**
 * Seals text that the app keeps on the phone (form drafts, the offline cache, medicine plans) with
 * an AES key of the Android Keystore, so a copy of the app's files can't be read elsewhere.
 * [seal] with androidKeystore uses the [KeystoreBox] key that the shop's stores share, else
 * LocalSeal's own key. The sealed text names its key: "k1:" or "l1:", then Base64.
 */
object LocalSeal {
    private const val BOX = "k1:"
    private const val OWN = "l1:"
    private const val OWN_ALIAS = "lifolo_local"

    /** Throws when the Keystore can't seal; callers drop the write then, never storing plain text. */
    fun seal(plain: String, androidKeystore: Boolean = false): String {
        val bytes = plain.toByteArray(Charsets.UTF_8)
        return if (androidKeystore) BOX + Base64.encodeToString(KeystoreBox.seal(bytes), Base64.NO_WRAP)
        else OWN + Base64.encodeToString(KeystoreBox.seal(bytes, OWN_ALIAS), Base64.NO_WRAP)
    }

    /** The plain text, or null for text that is not sealed, was changed or can't be opened. */
    fun open(sealed: String): String? = try {
        when {
            sealed.startsWith(BOX) -> KeystoreBox.open(Base64.decode(sealed.substring(BOX.length), Base64.NO_WRAP))
            sealed.startsWith(OWN) -> KeystoreBox.open(Base64.decode(sealed.substring(OWN.length), Base64.NO_WRAP), OWN_ALIAS)
            else -> null
        }?.toString(Charsets.UTF_8)
    } catch (e: Throwable) {
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        null
    }
}
