package com.garreto.blood.core.security

import com.garreto.blood.core.ErrorFilter

/** Reports a Keystore that failed to seal or open ([where] names the store), so such phones are seen. */
object KeystoreHealth {
    fun failed(where: String) {
        ErrorFilter.report(IllegalStateException("Keystore failed: $where"))
    }
}
