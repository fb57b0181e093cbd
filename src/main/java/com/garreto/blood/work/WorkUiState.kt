package com.garreto.blood.work

import com.garreto.blood.doctor.Provider

/**
 * Screen-level state: the live day, the provider it is filled against, and
 * optimistic overlays layered over it.
 */
data class WorkUiState(
    val uid: String? = null,
    val live: WorkToday? = null,
    val provider: Provider? = null,
    val loaded: Boolean = false,
    val error: String? = null,
    /** Which unit's status change is in flight. */
    val busyId: String? = null,
    /** Optimistic status overlay: unitId -> (status, pausedUntil). */
    val optimistic: Map<String, Pair<String, Long?>> = emptyMap(),
    val closeAsk: Pair<WorkUnit, String>? = null,
    val statusError: Pair<String, String>? = null,
) {
    /** True until the state is loaded or a live day has arrived. */
    val loading: Boolean get() = !loaded && live == null

    /**
     * The merged day: [live] merged with the fallback built from [s] and
     * [provider] ([WorkFallback.merge]), with the optimistic status overlay
     * applied to matching units.
     */
    fun today(s: WorkSummary): WorkToday {
        val fallback = WorkFallback.build(s, provider)
        val merged = WorkFallback.merge(live, fallback)
        // With no overlay the merged day is returned as is, skipping the per-unit copy.
        if (optimistic.isEmpty()) return merged
        val items = merged.items.map { biz ->
            biz.copy(
                units = biz.units.map { unit ->
                    val override = optimistic[unit.id] ?: return@map unit
                    // Both fields come from the overlay, so a null pausedUntil there clears any
                    // pause the merged unit carried.
                    unit.copy(status = override.first, pausedUntil = override.second)
                },
            )
        }
        // Only items are replaced; every other field of the merged day is kept.
        return merged.copy(items = items)
    }
}
