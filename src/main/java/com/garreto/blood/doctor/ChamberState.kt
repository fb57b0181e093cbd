package com.garreto.blood.doctor

/** A chamber's availability state, with its display text. */
data class ChamberState(
    val kind: ChamberStateKind,
    val text: String,
    val date: Long?,
    val start: String,
    val end: String
) {
    /** Green pip = yes, for both "now" and "today". */
    val good: Boolean get() = kind == ChamberStateKind.NOW || kind == ChamberStateKind.TODAY
}
