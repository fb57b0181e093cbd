/*
 * Checks typed weights and turns a list of Weight readings into chart text and chart geometry.
 * cleanInput filters raw typing, and parseKg converts the result to a range-checked kilogram
 * value. charted picks up to twelve of the latest readings by day. trend, chartLabel and layout
 * all start from that same selection, so they describe the same points. Wording comes from
 * WeightText, WeightDates and tr, which picks English or Bangla.
 */
package com.garreto.blood.health

import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import java.util.regex.Pattern
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.max

object WeightRules {
    // Accepted weight range in kilograms.
    const val MIN_KG = 2.0
    const val MAX_KG = 300.0
    const val CHART_MAX = 12

    // Keeps digits (ASCII or Bangla) and a single decimal separator with at
    // most one digit after it, capped at five characters.
    fun cleanInput(s: String): String =
        buildString {
            var fraction = 0
            var afterDot = false
            for (c in s) {
                when {
                    // Only the first separator is kept, and it is always written as '.'. For
                    // example, "1,2,3" gives "1.2", because the second comma is dropped and the 3
                    // exceeds the one fraction digit.
                    c == '.' || c == ',' -> if (!afterDot) {
                        afterDot = true
                        append('.')
                    }
                    c in '0'..'9' || c in '০'..'৯' -> {
                        if (!afterDot || fraction < 1) {
                            append(c)
                            if (afterDot) fraction++
                        }
                    }
                }
                // The cap counts what has been built so far, so "123.45" stops at "123.4".
                if (length >= 5) break
            }
        }

    // Null when the text is not a weight in range. The value is rounded to one
    // decimal place.
    fun parseKg(s: String): Double? {
        val digits = s.trim()
            .map { c ->
                when {
                    // Bangla digits map to ASCII by their offset from '০', so '৭' becomes '7'.
                    c in '০'..'৯' -> '0' + (c - '০')
                    c == ',' -> '.'
                    else -> c
                }
            }
            .joinToString("")
        // Allows one to three whole digits and any number of fraction digits, including a trailing
        // dot. Spaces, signs or other characters inside the text fail the match.
        if (!Pattern.compile("^[0-9]{1,3}(\\.[0-9]*)?$").matcher(digits).matches()) return null
        val v = digits.toDoubleOrNull() ?: return null
        // Rounding comes before the range check, so 1.96 becomes 2.0 and is accepted, and 300.04
        // becomes 300.0.
        val kg = Math.round(v * 10) / 10.0
        return kg.takeIf { it in MIN_KG..MAX_KG }
    }

    // The twelve most recent readings, oldest first.
    fun charted(items: List<Weight>): List<Weight> =
        items.sortedByDescending { it.day }.take(CHART_MAX).sortedBy { it.day }

    // Whole kilograms print without a decimal.
    fun tickText(kg: Double): String =
        if (kg == kotlin.math.floor(kg)) num(kg.toLong()) else WeightText.kgShort(kg)

    // Change between the first and last charted readings.
    fun trend(items: List<Weight>): String {
        // With fewer than two charted readings there is no change to report.
        val c = charted(items)
        if (c.size < 2) return WeightText.needTwo()
        val first = c.first()
        // Rounding to one decimal decides the wording, so a change of 0.04 counts as the same.
        val diff = Math.round((c.last().kg - first.kg) * 10) / 10.0
        // The date is that of the oldest charted reading, not of the oldest reading overall.
        val date = WeightDates.dayMonth(first.day)
        val mag = WeightText.kg(abs(diff))
        return when {
            diff < 0 -> tr("Down $mag since $date", "$date থেকে $mag কমেছে")
            diff > 0 -> tr("Up $mag since $date", "$date থেকে $mag \u09ac\u09c7\u09a1\u09bc\u09c7\u099b\u09c7")
            else -> tr("The same since $date", "$date থেকে একই আছে")
        }
    }

    // Description of the chart for accessibility.
    fun chartLabel(items: List<Weight>): String {
        val c = charted(items)
        if (c.size < 2) return WeightText.needTwo()
        val first = c.first()
        val last = c.last()
        val dir = when {
            last.kg < first.kg -> tr("down", "কমেছে")
            last.kg > first.kg -> tr("up", "\u09ac\u09c7\u09a1\u09bc\u09c7\u099b\u09c7")
            else -> tr("the same", "একই আছে")
        }
        val en = "From ${WeightText.kg(first.kg)} on ${WeightDates.dayMonth(first.day)} " +
            "to ${WeightText.kg(last.kg)} on ${WeightDates.dayMonth(last.day)}, $dir"
        val bn = "${WeightDates.dayMonth(first.day)} ${WeightText.kg(first.kg)} থেকে " +
            "${WeightDates.dayMonth(last.day)} ${WeightText.kg(last.kg)}, $dir"
        // Both sentences are built, and tr returns the one for the current language.
        return tr(en, bn)
    }

    // Chart geometry: point positions and the three grid lines.
    data class Layout(val points: List<Pair<Float, Float>>, val grid: List<Pair<Float, Double>>)

    fun layout(
        items: List<Weight>,
        left: Float,
        right: Float,
        top: Float,
        bottom: Float
    ): Layout {
        val c = charted(items)
        /**
         * With no readings there are no points and no grid lines.
         */
        if (c.isEmpty()) return Layout(emptyList(), emptyList())
        val lo = floor(c.minOf { it.kg })
        /**
         * Bounds are whole kilograms. Taking the max with lo + 1 keeps hi above lo, so yAt never
         * divides by zero. For example, readings all at 70.0 give lo 70 and hi 71.
         */
        val hi = max(ceil(c.maxOf { it.kg }), lo + 1)

        /**
         * hi maps to top and lo to bottom. With lo 70, hi 72, top 0 and bottom 100, a reading of
         * 71 lands at 50.
         */
        fun yAt(kg: Double): Float =
            ((hi - kg) / (hi - lo) * (bottom - top) + top).toFloat()

        val day0 = c.first().day
        val day1 = c.last().day
        /**
         * x follows the day gaps rather than the list index. When the first and last readings
         * share a day, every point is centred.
         */
        val points = c.map { w ->
            val x = if (day1 == day0) (left + right) / 2 else
                left + (right - left) * ((w.day - day0).toFloat() / (day1 - day0))
            x to yAt(w.kg)
        }
        val mid = (hi + lo) / 2
        /**
         * Three (y, kg) pairs run from top to bottom. The middle one may be a half kilogram, such
         * as 70.5.
         */
        val grid = listOf((top to hi), (yAt(mid.toDouble()) to mid.toDouble()), (bottom to lo))
        return Layout(points, grid)
    }
}
