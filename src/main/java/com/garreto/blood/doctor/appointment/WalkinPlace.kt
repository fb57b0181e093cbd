package com.garreto.blood.doctor.appointment

import com.garreto.blood.core.isBangla

/**
 * A chamber offered as the place for a walk-in patient.
 */
data class WalkinPlace(
    val chamberKey: String,
    val name: String,
    val nameBn: String,
) {
    /** The Bangla name when the app is in Bangla and one is set, else the English name. */
    val label: String get() = if (isBangla() && nameBn.isNotBlank()) nameBn else name
}
