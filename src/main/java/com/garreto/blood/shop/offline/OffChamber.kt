package com.garreto.blood.shop.offline

import com.garreto.blood.core.isBangla

/** A chamber: its [key], display [name] (+ optional Bangla [nameBn]) and [fees] by name. */
data class OffChamber(val key: String, val name: String, val nameBn: String = "", val fees: Map<String, Double> = emptyMap()) {
    /** Shown label: the Bangla name when the app language is Bangla and one is set, else the name (or [key] when blank). */
    val label: String get() = if (isBangla() && nameBn.isNotBlank()) nameBn else name.ifBlank { key }
}
