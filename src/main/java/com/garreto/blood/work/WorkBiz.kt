/*
 * Holds one business's work data as an immutable record: its identity, listing status, access,
 * counts, tasks, setup, units, absences and due papers. Its role is computed on each read by
 * passing kind to WorkRoles.of.
 */
package com.garreto.blood.work

import com.garreto.blood.ambulance.PaperDue

/**
 * A WorkBlock counts as pending only when every item has a non-null listingStatus other than
 * "approved". So a single business that is operating (null) or approved clears pending for the
 * whole block.
 */
data class WorkBiz(
    val kind: String,
    val id: String,
    val name: String,
    val listingStatus: String? = null,   // null = já operando
    val access: String = "owner",
    val counts: Map<String, Double> = emptyMap(),
    val tasks: List<WorkTask> = emptyList(),
    val setup: List<WorkSetup> = emptyList(),
    val units: List<WorkUnit> = emptyList(),
    val vehicleListings: List<String> = emptyList(),
    val absence: List<AbsenceDay> = emptyList(),
    val papersDue: List<PaperDue> = emptyList(),
    val staffId: String = "", val staffSet: String = "", val perms: List<String> = emptyList(),
    val maxDiscountPct: Int = 0,
) { val role get() = WorkRoles.of(kind) }
