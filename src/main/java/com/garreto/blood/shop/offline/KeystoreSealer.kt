package com.garreto.blood.shop.offline

import com.garreto.blood.core.security.KeystoreBox
import com.garreto.blood.shop.counter.B64

/** Seals the offline rows under the Android Keystore; a phone that can't seal gets [OffError] "keystore". */
object KeystoreSealer : OffSealer {
    override fun seal(plaintext: String): String = try {
        B64.encode(KeystoreBox.seal(plaintext.toByteArray(Charsets.UTF_8)))
    } catch (e: Exception) {
        throw OffError("keystore", OfflineText.keystore())
    }

    override fun open(stored: String): String = String(KeystoreBox.open(B64.decode(stored)), Charsets.UTF_8)
}
