/*
 * Holds a chamber's fee entry; label uses nameBn only in Bangla when nonblank.
 */
package com.garreto.blood.invoice

import com.garreto.blood.core.isBangla

data class FeeChamber(val chamberKey: String, val name: String, val nameBn: String,
                      val fee: String, val noFee: Boolean) {
    val label: String get() = if (isBangla() && nameBn.isNotBlank()) nameBn else name
}
