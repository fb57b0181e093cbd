package com.garreto.blood.invoice

import com.garreto.blood.core.Money

data class Invoice(
    val id: String,
    val no: String,
    val kind: String,
    val bizId: String,
    val bizName: String,
    val bizPhone: String = "",
    val bizAddress: String = "",
    val patientUid: String = "",
    val customerName: String = "",
    val customerPhone: String = "",
    val refType: String = "",
    val refId: String = "",
    val lines: List<InvLine> = emptyList(),
    val subtotal: Double = 0.0,
    val disc: Double = 0.0,
    val fees: List<InvFee> = emptyList(),
    val total: Double = 0.0,
    val paid: Double = 0.0,
    val due: Double = 0.0,
    val payments: List<InvPayment> = emptyList(),
    val status: String = "issued",
    val voidReason: String = "",
    val issuedAt: Long = 0,
    val issuedBy: String = "",
    val deviceId: String = "",
    val offline: Boolean = false,
    val verifyCode: String = "",
    val verifyUrl: String = "",
    val overFare: Boolean = false,
    val canManage: Boolean = false,
    val demo: Boolean = false,
    val chartFare: Int? = null,
    val voidNote: String = "",
    val voidedAt: Long = 0,
    val footer: String = "",
    val refunded: Double = 0.0,
    val returns: List<InvReturn> = emptyList(),
    val issuedByName: String = "",
    val voidedByName: String = "",
    val approvedByName: String = "",
    val credited: Double = 0.0,
) {
    val isVoid get() = status == "void"
    /**
     * Remainders up to 0.004 count as settled, so floating-point leftovers don't show as owed; a
     * void invoice never has a due.
     */
    val hasDue get() = !isVoid && due > 0.004

    /** `verifyUrl`, or a link built from [verifyCode] when the URL is blank; empty when both are. */
    val link get() = verifyUrl.ifBlank {
        if (verifyCode.isBlank()) "" else InvoiceText.VERIFY_BASE + verifyCode
    }

    /** The cash-refund part of [returnSplit]. */
    fun returnMoney(want: Map<Int, Double>): Double = returnSplit(want).second

    /** Splits the worth of the wanted return quantities (line index → qty) into the part that
     *  reduces the due and the cash refund, the latter limited to what was paid and not already
     *  refunded. Neither part goes below zero. */
    fun returnSplit(want: Map<Int, Double>): Pair<Double, Double> {
        val priorQty = returnedQty()
        val priorMoney = returnedMoney()
        // Indexes past the end of lines and quantities of zero or less are skipped. The wanted
        // quantity is priced against what remains of the line after earlier return slips, using
        // net when set, else amount.
        val cost = want.entries
            .mapNotNull { (i, q) ->
                lines.getOrNull(i)?.takeIf { q > 0 }?.let {
                    Money.back(
                        Money.minus(it.net ?: it.amount, priorMoney[i] ?: 0.0),
                        Money.minus(it.qty, priorQty[i] ?: 0.0),
                        q,
                    )
                }
            }.let(Money::sum)
        // The due absorbs the return's worth first; only the rest can come back as cash. Example:
        // cost 30, due 20, paid 50, refunded 45 gives 20 off the due and min(10, 5) = 5 cash.
        val reduceDue = minOf(cost, due).coerceAtLeast(0.0)
        // Clamped at zero so a refund total above paid never yields a negative cash part.
        val cash = minOf(Money.minus(cost, reduceDue), Money.minus(paid, refunded)).let { if (it < 0) 0.0 else it }
        return reduceDue to cash
    }

    /** Amount already returned per line index, summed across the return slips. */
    fun returnedMoney(): Map<Int, Double> =
        returns.flatMap { it.lines }.groupBy { it.i }.mapValues { (_, v) -> Money.sum(v.map { it.amount }) }

    /** Quantity already returned per line index, summed across the return slips. */
    fun returnedQty(): Map<Int, Double> =
        returns.flatMap { it.lines }.groupBy { it.i }.mapValues { (_, v) -> Money.sum(v.map { it.qty }) }

    /** The void reason's text followed by the void note, blank parts left out. */
    val voidText: String
        get() = listOf(
            if (voidReason.isBlank()) "" else InvoiceKinds.voidReason(voidReason, kind),
            voidNote,
        ).filter { it.isNotBlank() }.joinToString(" — ")
}
