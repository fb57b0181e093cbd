package com.garreto.blood.doctor.appointment

import com.garreto.blood.doctor.packages.PkgQueueData
import com.garreto.blood.doctor.packages.PkgSale

/** What may be written from these rows, plus the local money/arrival state of the desk. */
data class QueueDesk(
    /** Whether rows may be written from this desk. */
    val canWrite: Boolean,
    /** Names the writer for the locked-column empty copy. */
    val writeLabel: String,
    val invChamber: Boolean,
    /** Row ids marked as arrived locally. */
    val arrived: Set<String> = emptySet(),
    /** Row id → fee invoice id. */
    val receipts: Map<String, String> = emptyMap(),
    /** Defaults to [canWrite]. */
    val history: Boolean = canWrite,
    /** The package snapshot — see [saleOf]. Null until one is available. */
    val pkg: PkgQueueData? = null,
) {
    /**
     * A walk-in, a row marked arrived, a local mark or any fee receipt each counts, so taking the
     * fee also marks arrival.
     */
    fun isArrived(r: QueueRow): Boolean = r.walkin || r.arrived || r.id in arrived || feeTaken(r)
    /**
     * Either the row's own invoice id or a local receipt for its id counts.
     */
    fun feeTaken(r: QueueRow): Boolean = receiptOf(r) != null

    /** The fee invoice paying this row: the row's own, else the local receipt for its id. */
    fun receiptOf(r: QueueRow): String? = r.feeInvoiceId ?: receipts[r.id]

    /** The patient's package sale, if the snapshot has one. */
    fun saleOf(r: QueueRow): PkgSale? = pkg?.saleOf(r.id)
}
