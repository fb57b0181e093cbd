package com.garreto.blood.doctor.appointment

import com.garreto.blood.invoice.Invoice

/** Shared assembly pieces for the queue desks. */
object QueueDesks {
    /** `appointmentId` → invoice id, for appointment invoices with a ref id that are not voided. */
    fun feeReceipts(items: List<Invoice>): Map<String, String> =
        items.filter { it.refType == "appointment" && it.refId.isNotBlank() && it.status != "void" }
            .associate { it.refId to it.id }

    /** Drops the receipts of rows that carry an advance; returns [receipts] itself when there are none. */
    fun withoutAdvance(receipts: Map<String, String>, chambers: List<QueueChamber>): Map<String, String> {
        // Ids of rows with an advance above zero, across every chamber; their entries are removed
        // from the receipt map.
        val truth = chambers.flatMap { c -> c.rows.filter { it.advance > 0 }.map { it.id } }.toSet()
        // With no such rows the same map comes back, not a copy.
        return if (truth.isEmpty()) receipts else receipts.filterKeys { it !in truth }
    }
}
