/*
 * Line amounts and invoice totals are turned into whole paisa as Longs, combined with integer
 * arithmetic, then turned back into taka, so repeated Double additions do not drift.
 */
package com.garreto.blood.shop.offline

import com.garreto.blood.core.Money
import com.garreto.blood.invoice.InvFee
import com.garreto.blood.invoice.InvLine
import com.garreto.blood.invoice.InvPayment
import java.math.RoundingMode

/** Money arithmetic for the offline logic: half-up rounding to 2 decimals, summed in paisa. */
object OffMoney {
    fun r2(n: Double): Double = Money.r2(n)

    fun paisa(n: Double): Long {
        // Non-finite input such as NaN or infinity counts as zero paisa.
        if (!n.isFinite()) return 0L
        // Example: 0.125 moves to 12.5 and rounds half-up to 13 paisa.
        return Money.dec(n).movePointRight(2).setScale(0, RoundingMode.HALF_UP).toLong()
    }

    fun taka(p: Long): Double = p.toDouble() / 100.0

    /** Compute one line (qty×rate, minus the line discount, never below zero). */
    fun line(name: String, qty: Double, rate: Double, disc: Double = 0.0, unit: String = "", code: String = ""): InvLine {
        val rate2 = r2(rate); val disc2 = r2(if (disc < 0) 0.0 else disc)
        // The discount is taken off in paisa and clamped at zero: with a 2000-paisa product and a
        // 25.00 discount (2500), the amount is 0.
        val amt = (paisa(Money.times(qty, rate2)) - paisa(disc2)).let { if (it < 0L) 0L else it }
        return InvLine(name.trim(), qty, unit, rate2, disc2, taka(amt), code)
    }

    /** Invoice totals, summed in paisa. */
    data class Totals(val subtotal: Double, val disc: Double, val total: Double, val paid: Double, val due: Double)

    fun totals(lines: List<InvLine>, discount: Double, fees: List<InvFee>, payments: List<InvPayment>): Totals {
        val subtotal = lines.sumOf { paisa(it.amount) }
        /**
         * A negative discount becomes zero, and the discount is capped at the subtotal.
         */
        val disc = minOf(subtotal, paisa(if (discount < 0) 0.0 else discount))
        val additions = fees.sumOf { paisa(it.amount) }
        val total0 = subtotal - disc + additions
        /**
         * Since the discount cannot exceed the subtotal, only negative fees can push the total
         * below zero.
         */
        val total = if (total0 < 0L) 0L else total0
        val paid = payments.sumOf { paisa(it.amount) }
        /**
         * On overpayment, paid still reports the full amount while due is reported as zero.
         */
        val due = total - paid
        return Totals(taka(subtotal), taka(disc), taka(total), taka(paid), taka(if (due >= 0L) due else 0L))
    }
}
