package com.garreto.blood.work

import com.garreto.blood.doctor.ChamberClock
import com.garreto.blood.doctor.Provider
import com.garreto.blood.listings.pharmacyOpen

/** Builds a today-dashboard from the work summary and merges it into a full result,
 *  so roles missing from that result still show up. */
object WorkFallback {

    /**
     * Every clock check uses this one now, so all items agree on the same instant.
     */
    fun build(s: WorkSummary, doc: Provider?, now: Long = System.currentTimeMillis()): WorkToday {
        val items = mutableListOf<WorkBiz>()
        s.professional?.let { prof ->
            // Nurses get no units; doctors get one unit per chamber that is open now
            // or closed today.
            val units = if (prof == "nurse") emptyList() else (doc?.chambers ?: emptyList())
                .mapIndexedNotNull { i, c ->
                    val st = ChamberClock.state(c, now)
                    if (!st.good && !c.closedToday) return@mapIndexedNotNull null
                    // The index comes from the full chamber list, so skipped chambers leave gaps:
                    // with three chambers and the middle one skipped, the ids are chamber:me:0 and
                    // chamber:me:2.
                    WorkUnit(kind = "chamber", id = "chamber:me:$i",
                        name = ChamberClock.shortName(c),
                        status = if (c.closedToday) "closed" else "open",
                        chamberIndex = i,
                        note = if (c.closedToday) "" else st.text)
                }
            items += WorkBiz(kind = if (prof == "nurse") "homecare" else "doctor",
                id = "me", name = "", listingStatus = "approved", units = units)
        }
        s.pharmacy?.let { p ->
            val paused = p.closedUntil > now
            val open = when {
                // Closed for at most a day → paused; longer closure or outside
                // opening hours → closed.
                paused && (p.closedUntil - now) <= 86_400_000L -> "paused"
                paused -> "closed"
                // Only an explicit false closes it; a null from pharmacyOpen leaves it open.
                pharmacyOpen(p) == false -> "closed"
                else -> "open"
            }
            items += WorkBiz(kind = "pharmacy", id = p.id, name = p.name, listingStatus = p.status,
                units = if (p.status == "approved") listOf(WorkUnit(kind = "pharmacy", id = p.id, name = p.name,
                    status = open, pausedUntil = if (open == "paused") p.closedUntil else null)) else emptyList())
        }
        s.lab?.let { l ->
            items += WorkBiz(kind = "lab", id = l.id, name = l.name, listingStatus = l.status,
                units = if (l.status == "approved") listOf(WorkUnit(kind = "lab", id = l.id, name = l.name,
                    status = if (l.extras.openNow == false) "closed" else "open")) else emptyList())
        }
        s.bloodBanks.forEach { b ->
            items += WorkBiz(kind = "bloodbank", id = b.id, name = b.name, listingStatus = b.status,
                units = if (b.status == "approved") listOf(WorkUnit(kind = "bloodbank", id = b.id, name = b.name,
                    stockUpdatedAt = b.extras.stockUpdatedAt, stockStale = b.extras.stockStale(now),
                    keepsStock = b.kind != "org")) else emptyList())
        }
        if (s.ambulances.isNotEmpty()) {
            val first = s.ambulances.first()
            // The whole fleet becomes one item. Its status is approved if any ambulance is
            // approved, otherwise the first ambulance's status.
            items += WorkBiz(kind = "ambulance", id = "me", name = businessName("ambulance"),
                listingStatus = s.ambulances.map { it.status }.find { it == "approved" } ?: first.status,
                units = s.ambulances.filter { it.status == "approved" }.map { a ->
                    WorkUnit(kind = "ambulance", id = a.id, name = a.name,
                        status = if (a.available) "open" else "closed", onTrip = a.onTrip)
                },
                // Statuses of all ambulances, blank ones counted as approved.
                vehicleListings = s.ambulances.map { it.status.ifBlank { "approved" } })
        }
        return WorkToday(items = items)
    }

    /** Gates the current result and adds the fallback roles it does not already have. */
    fun merge(current: WorkToday?, fallback: WorkToday): WorkToday {
        // With no current result, the fallback is returned without passing through the gate.
        if (current == null) return fallback
        // Roles are collected before gating, so a role the gate removes is not brought back from
        // the fallback.
        val seen = current.items.map { it.role }.toSet()
        val gated = WorkGate.filter(current)
        return gated.copy(items = gated.items + fallback.items.filterNot { it.role in seen })
    }
}
