/*
 * Holds a prescription sale preview and recomputes its pricing flag and rounded totals from its
 * lines on every read.
 */
package com.garreto.blood.pharmacy

/** 調劑處方預覽。 */
data class RxSalePreview(
    val code: String,
    val at: Long,
    val source: String,
    val recorded: Boolean,
    val lines: List<RxSaleLine>,
) {
    /**
     * True if any line has a unit price.
     */
    val priced: Boolean get() = lines.any { it.unitPrice != null }
    /**
     * Lines without a net unit price add nothing; the sum passes through r2.
     */
    val total: Double get() = PharmacyBooks.r2(lines.sumOf { line -> line.unitNet?.let { line.qty * it.toDouble() } ?: 0.0 })

    // 折讓只計有單價的列
    val discount: Double get() = PharmacyBooks.r2(lines.sumOf { if (it.unitPrice != null) it.qty * it.unitDisc else 0.0 })
}
