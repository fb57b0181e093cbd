package com.garreto.blood.pay

import com.garreto.blood.core.isBangla

// A chamber advance setting
data class ChamberAdvance(
    val chamberKey: String,
    val name: String = "",
    val nameBn: String = "",
    val amount: Double = 0.0,
    val refundableUntilHoursBefore: Int = 24,
    val fee: Double? = null,
) {
    // whether an advance is switched on
    val on: Boolean get() = amount > 0.004

    // the chamber name in the current language
    val label: String get() =
        if (isBangla() && nameBn.isNotBlank()) nameBn else name.ifBlank { chamberKey }
}
