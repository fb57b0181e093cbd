package com.garreto.blood.work

import com.garreto.blood.pharmacy.Pharmacy
import com.garreto.blood.rx.Lab
import com.garreto.blood.rx.LabHours

/** What a shop side knows about where it is right now, gathered in one place. */
data class ShopFacts(
    val listingStatus: String?,
    val openNow: Boolean?,
    val override: Boolean?,
    val overrideUntil: Long,
    val closedUntil: Long = 0L,
    val closedDays: List<Int> = emptyList(),
    val open24: Boolean = false,
    val openAt: String = "",
    val closeAt: String = "",
) {
    companion object {
        /** Pull one shop’s facts out of the loaded summary, falling back to the
         *  summary's own pharmacy or lab. Null if there is none or the role is unknown. */
        fun of(role: String, id: String, s: WorkSummary): ShopFacts? =
            when (role) {
                "pharmacy" -> (s.pharmacies.firstOrNull { it.id == id } ?: s.pharmacy)
                    ?.let(::of)
                "lab" -> (s.labs.firstOrNull { it.id == id } ?: s.lab)
                    ?.let(::of)
                else -> null
            }

        /**
         * A blank status becomes null, and the extras' openNow takes precedence over the
         * pharmacy's own openNow.
         */
        fun of(p: Pharmacy) = ShopFacts(
            listingStatus = p.status.ifBlank { null },
            openNow = p.extras.openNow ?: p.openNow,
            override = p.openOverride,
            overrideUntil = p.overrideUntil,
            closedUntil = p.closedUntil,
            closedDays = p.closedDays,
            open24 = p.open24,
            openAt = p.openAt,
            closeAt = p.closeAt,
        )

        /**
         * Labs never fill closedDays, so it stays empty.
         */
        fun of(l: Lab): ShopFacts {
            // Hours come from LabHours rather than the lab's own fields; when that is null, open24
            // is false and both times are empty.
            val eff = LabHours.of(l)
            return ShopFacts(
                listingStatus = l.status.ifBlank { null },
                openNow = l.extras.openNow,
                override = l.openOverride,
                overrideUntil = l.overrideUntil,
                closedUntil = l.closedUntil,
                open24 = eff?.open24 == true,
                openAt = eff?.openAt ?: "",
                closeAt = eff?.closeAt ?: "",
            )
        }
    }
}
