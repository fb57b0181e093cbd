package com.garreto.blood.work

/**
 * One unit card on the work day screen.
 */
data class WorkUnit(
    val kind: String,
    val id: String,
    val name: String,
    val status: String? = null,
    val pausedUntil: Long? = null,
    val opensAt: Long? = null,
    val chamberIndex: Int? = null,
    val doctorUid: String? = null,
    val chamberKey: String = "",
    val notices: List<String> = emptyList(),
    /** This provider's own per-unit note. "" when none. */
    val note: String = "",
    val stockUpdatedAt: Long = 0L,
    val stockStale: Boolean = false,
    val keepsStock: Boolean = true,
    val onTrip: Boolean = false,
    val holiday: Boolean = false,
) {
    /** The kind-level role this unit answers to — [WorkRoles.of]. */
    val role: String get() = WorkRoles.of(kind)
}
