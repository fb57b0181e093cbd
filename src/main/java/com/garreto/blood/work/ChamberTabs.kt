/*
 * Builds chamber tabs, listing approved businesses' chamber units first and then queue entries
 * whose keys those units do not already cover.
 */
package com.garreto.blood.work

object ChamberTabs {
    fun approvedUnits(rows: List<WorkBiz>): List<WorkUnit> = rows
        .filter { it.listingStatus.isNullOrBlank() || it.listingStatus == "approved" }
        .flatMap { it.units }
        .filter { it.role == "chamber" }

    fun of(
        units: List<WorkUnit>,
        queue: List<Pair<String, String>>,
    ): List<MenuTab> {
        val fromMenu = units.filter { it.chamberKey.isNotBlank() }.distinctBy { it.chamberKey }
            .map { MenuTab(it.chamberKey, it.name) }
        val fromQueue = queue.filter { it.first.isNotBlank() && fromMenu.none { t -> t.key == it.first } }
            .distinctBy { it.first }
            .map { MenuTab(it.first, it.second) }
        val all = fromMenu + fromQueue
        // One tab or none means no tab bar is needed, so both return empty: one unit plus a queue
        // pair with the same key gives one tab.
        if (all.size <= 1) return emptyList()
        return all
    }
}
