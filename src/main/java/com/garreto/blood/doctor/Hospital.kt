/*
 * Hospital record with English and Bangla names, type, location fields and phone; label gives
 * nameBn only when isBangla() is true and nameBn isn't blank, otherwise nameEn.
 */
package com.garreto.blood.doctor

import com.garreto.blood.core.isBangla

data class Hospital(
    val id: String,
    val nameEn: String,
    val nameBn: String,
    val type: String,
    val district: String,
    val upazilaId: Int?,
    val unionId: Int?,
    val address: String,
    val phone: String
) {
    val label: String get() = if (isBangla() && nameBn.isNotBlank()) nameBn else nameEn
}
