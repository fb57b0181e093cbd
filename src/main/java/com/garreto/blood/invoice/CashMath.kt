package com.garreto.blood.invoice

import com.garreto.blood.shop.stock.ShopStock
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Cash matching in money-safe decimals ([BigDecimal] via valueOf, 2dp HALF_UP).
 */
object CashMath {
    enum class Diff { MATCH, SHORT, OVER }

    /**
     * valueOf goes through the double's shortest decimal string, so 0.1 stays 0.1 rather than its
     * binary expansion.
     */
    private fun dec(d: Double): BigDecimal = java.math.BigDecimal.valueOf(d)

    /** counted - cashIn - cashOut, computed with valueOf, 2dp HALF_UP. */
    fun diff(counted: Double, cashIn: Double, cashOut: Double): Double =
        dec(counted).subtract(dec(cashIn)).subtract(dec(cashOut))
            .setScale(2, RoundingMode.HALF_UP).toDouble()

    /** SHORT (negative) / OVER (positive) / MATCH (under half a cent either way). */
    fun kind(diff: Double): Diff = when {
        // Results from diff are already 2dp, so only zero counts as MATCH; -0.01 is SHORT.
        Math.abs(diff) < 0.005 -> Diff.MATCH
        diff < 0 -> Diff.SHORT
        else -> Diff.OVER
    }

    /** Parse a typed amount; null when it doesn't parse or is NaN. */
    fun read(s: String): Double? = ShopStock.readNum(s)?.takeUnless { it.isNaN() }
}
