package com.garreto.blood.doctor

import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import kotlin.math.abs

/** Fee slider scale and taka labels. */
internal object FeeScale {
    data class Scale(val lo: Int, val hi: Int, val step: Int)

    /** Slider rail: floor/step to the lower bound (never above it),
     *  ceil/step to the upper (never below). The step is 10 for spans up
     *  to 500, else 50. */
    fun of(r: Pair<Int, Int>?): Scale? {
        val (lo, hi) = r ?: return null
        /**
         * An empty or inverted range yields no scale.
         */
        if (hi <= lo) return null
        val step = if (hi - lo <= 500) 10 else 50
        /**
         * -floorDiv(-hi, step) rounds up. Example: 135..1020 spans 885, so step 50 and the rail is
         * 100..1050.
         */
        return Scale(Math.floorDiv(lo, step) * step, -Math.floorDiv(-hi, step) * step, step)
    }

    /** ৳ grouping: last 3 ungrouped, then pairs (৳1,00,000). */
    fun taka(n: Int): String {
        val neg = n < 0
        val a = abs(n).toString()
        val grouped = if (a.length <= 3) a else {
            // The digits before the last three are grouped in pairs from the right: 1234567 gives
            // "12", "34", then "12,34,567".
            val head = a.dropLast(3).reversed().chunked(2).map { it.reversed() }.reversed()
            head.joinToString(",") + "," + a.takeLast(3)
        }
        return num("${if (neg) "-" else ""}$grouped").let { "৳$it" }
    }

    /** Summary-rail label — en-dash between. */
    fun rangeLabel(lo: Int, hi: Int) =
        "${taka(lo)} – ${taka(hi)}"

    /** Fee chip label. Partial readings ("from"/"up to") mark a one-sided
     *  constraint; [scale] supplies a missing bound. */
    fun chip(lo: Int?, hi: Int?, scale: Scale?): String {
        val lo = lo ?: scale?.lo
        val hi = hi ?: scale?.hi
        // With no bounds and no scale the chip reads "up to ৳0".
        return when {
            lo != null && hi != null -> tr("Fee ${taka(lo)}–${taka(hi)}", "\u09ab\u09bf ${taka(lo)}\u2013${taka(hi)}")
            lo != null -> tr("Fee from ${taka(lo)}", "\u09ab\u09bf ${taka(lo)} \u09a5\u09c7\u0995\u09c7")
            else -> tr("Fee up to ${taka(hi ?: 0)}", "\u09ab\u09bf ${taka(hi ?: 0)} \u09aa\u09b0\u09cd\u09af\u09a8\u09cd\u09a4")
        }
    }
}
