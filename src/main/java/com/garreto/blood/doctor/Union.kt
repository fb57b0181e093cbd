package com.garreto.blood.doctor

import com.garreto.blood.core.isBangla

/**
 * A union within an upazila.
 */
data class Union(
    val id: Int,
    val upazilaId: Int,
    val bn: String,
    val en: String,
) {
    /**
     * Picked on every read, so it follows the current language.
     */
    val label: String get() = if (isBangla()) bn else en
}
