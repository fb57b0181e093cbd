/*
 * Holds one recorded sale and derives two views from its lines: a readable summary, and the
 * unconverted no-stock lines, each copied into a NostockLine stamped with this sale's id and time.
 */
package com.garreto.blood.shop.sale

import com.garreto.blood.pharmacy.PharmacyBooks
import com.garreto.blood.shop.stock.NostockLine
import com.garreto.blood.shop.stock.packWord

/** One recorded sale. */
data class SaleRow(
    val id: String,
    val at: Long,
    val source: String,
    val lines: List<SaleLineLite>,
    val net: Double,
    val profit: Double,
    val rxCode: String = "",
    val customer: String = "",
    val invoiceId: String? = null,
) {
    /**
     * Each line renders as its name, ×, and the quantity formatted by PharmacyBooks.qty, plus a
     * pack word only when pack is non-blank.
     */
    val linesText: String
        get() = lines.joinToString(", ") {
            "${it.name} ×${PharmacyBooks.qty(it.qty)}" +
                if (it.pack.isNotBlank()) " ${packWord(it.pack, "", null)}" else ""
        }

    /** The no-stock lines not yet converted. */
    val pending: List<NostockLine>
        get() = lines.filter { it.pending }.map { l ->
            NostockLine(
                saleId = id, idx = l.idx, name = l.name, qty = l.qty,
                unitPrice = l.unitPrice, net = l.net, at = at,
                pack = l.pack, per = l.per,
            )
        }
}
