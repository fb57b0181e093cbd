package com.garreto.blood.doctor

import com.garreto.blood.core.isBangla
import com.garreto.blood.invoice.InvoiceText

/**
 * What a home visit costs, folded into lines the patient can read — the services first, then
 * the night and travel surcharges. Empty parts are left out rather than printed as zero.
 */
object HomeMoney {
    /** Each service with its fee, falling back to the code's label when the name is blank. */
    fun lines(b: HomeBooking): List<Pair<String, String>> {
        // Services keep their booking order, and the surcharges always follow them.
        return b.services.map { s ->
            val name = s.name.ifBlank { HomeServices.label(s.service) }
            name to fee(s.fee)
        } + extras(b)
    }

    /** The night and travel surcharges as lines, each only when above zero. */
    fun extras(b: HomeBooking): List<Pair<String, String>> = listOfNotNull(
        if (b.nightFee > 0) HomeBookText.night() to tk(b.nightFee) else null,
        if (b.travelFee > 0) HomeBookText.travel() to tk(b.travelFee) else null,
    )

    /** A fee for display, with the [HomeBookText.noFee] phrase when it has not been priced. */
    fun fee(v: Double?): String =
        if (v == null) HomeBookText.noFee() else tk(v)

    /**
     * The language is read on each call, so the format follows the current Bangla or English
     * setting.
     */
    fun tk(v: Double): String =
        InvoiceText.money(v, isBangla())
}
