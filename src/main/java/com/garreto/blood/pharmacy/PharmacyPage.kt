package com.garreto.blood.pharmacy

import com.garreto.blood.rx.PharmOrder
import com.garreto.blood.work.PaneFit
import com.garreto.blood.work.WorkKey
import com.garreto.blood.work.WorkSegs

/** What one sub-page shows and how it should be fitted on a pane. */
object PharmacyPage {
    val WORKING = setOf("approved", "closed")

    /** Fit class for a page. */
    fun fit(k: WorkKey, paired: Boolean): PaneFit = when {
        // online/<status>
        k.main == "online" && k.sub != "cancelled" -> if (paired) PaneFit.SELF else PaneFit.WIDE
        // counter/pickup
        k.main == "counter" && k.sub == "pickup" -> if (paired) PaneFit.SELF else PaneFit.WIDE
        k.main == "stock" && k.sub != "transfers" -> PaneFit.SELF
        // Reached only after counter/pickup is matched above, so other counter subpages fit WIDE
        // even when paired.
        k.main == "counter" || k.main == "receipts" -> PaneFit.WIDE
        else -> PaneFit.SCROLL
    }

    /**
     * Which order kind a subkey lists: `online` for `online` without
     * an id, `shop` for `counter`; null otherwise.
     */
    fun orderMode(at: WorkKey): String? = when {
        // An online key with an id names one order, so it lists no kind.
        at.main == "online" && at.id != null -> null
        at.main == "online" -> "online"
        at.main == "counter" -> "shop"
        else -> null
    }

    /**
     * The route placing an order in its correct section; null when it
     * already is there, is not an online key, or cannot be found.
     */
    fun orderPlace(at: WorkKey, orders: List<PharmOrder>?): String? {
        val oid = at.id ?: return null
        return when {
            at.main != "online" -> null                               // NO migration for counter origin
            orders == null -> null
            else -> {
                val order = orders.firstOrNull { it.id == oid } ?: return null
                // non-online orders go to the counter pickup leg
                if (order.mode != "online") return "counter/pickup?id=$oid"
                // A status with no stage is routed to the cancelled section.
                val sec = WorkSegs.pharmStage(order.status) ?: "cancelled"
                // At online/closed with id 7 and stage "approved", this gives
                // "online/approved?id=7"; a matching stage gives null.
                if (sec == at.sub) null else "online/$sec?id=$oid"
            }
        }
    }
}
