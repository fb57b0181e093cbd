package com.garreto.blood.doctor

import com.garreto.blood.core.isBangla

/**
 * An upazila of a district.
 */
data class Upazila(
    val id: Int,
    val district: String,
    val bn: String,
    val en: String,
) {
    /**
     * Picked on every read, so it follows the current language.
     */
    val label: String get() = if (isBangla()) bn else en
}
