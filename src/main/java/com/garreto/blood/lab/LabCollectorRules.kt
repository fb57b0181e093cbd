/*
 * Gates collector picking for a lab order. canPick needs the lab_collectors flag, the requests
 * permission, an open visit and a non-null collector list; an empty list still passes if the order
 * already has a collector.
 */
package com.garreto.blood.lab

import com.garreto.blood.core.Features
import com.garreto.blood.rx.LabOrder
import com.garreto.blood.work.LabSlot
import com.garreto.blood.work.StaffSession

/**
 * ห้ามเก็บซ้ำ — three-gate: flag → RBAC(requests) → ไทม์ไลน์งานจริง
 */
object LabCollectorRules {
    /** เลือกผู้เก็บได้ไหม — ต้องมีผู้เก็บให้เลือก หรือใบสั่งมีผู้เก็บอยู่แล้ว */
    fun canPick(o: LabOrder, collectors: List<LabCollector>?, now: Long = System.currentTimeMillis()): Boolean =
        Features.on("lab_collectors") && StaffSession.can("requests") &&
            visitOpen(o, now) && collectors != null && (collectors.isNotEmpty() || o.collector != null)

    /** ยังเก็บได้ = ใบสั่ง sent + สถานะเยี่ยม requested/confirmed + สล็อตยังไม่เลย */
    fun visitOpen(o: LabOrder, now: Long = System.currentTimeMillis()): Boolean {
        // A null home returns false before any status check.
        val h = o.home ?: return false
        return o.status == "sent" && h.status in setOf("requested", "confirmed") &&
            !LabSlot.expired(h, now)
    }
}
