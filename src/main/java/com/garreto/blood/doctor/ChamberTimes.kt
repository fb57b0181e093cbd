package com.garreto.blood.doctor

import com.garreto.blood.core.tr

/** Which chambers fight over the same minute. Intervals running past the end of
 *  the week are split and wrap around to its start. */
object ChamberTimes {
    private const val WEEK = 7 * 24 * 60

    /** A time as (start, end) minute intervals across the week. */
    private fun intervals(t: ChamberTime): List<Pair<Int, Int>> {
        // A start or end that is not "H:M" gives no intervals, so that time never clashes.
        val s = min(t.start) ?: return emptyList()
        var e = min(t.end) ?: return emptyList()
        // Equal start and end also counts as a full 24 hours.
        if (e <= s) e += 24 * 60 // overnight (22:00→06:00): the end falls on the next day
        return t.days.flatMap { d ->
            val a = d * 24 * 60 + s
            val b = d * 24 * 60 + e
            // Day 6, 22:00→06:00 gives 9960–10440, past 10080, so it becomes 9960–10080 plus
            // 0–360.
            if (b <= WEEK) listOf(a to b) else listOf(a to WEEK, 0 to (b - WEEK))
        }
    }

    private fun min(s: String): Int? {
        val p = s.split(":")
        if (p.size != 2) return null
        val h = p[0].toIntOrNull() ?: return null
        val m = p[1].toIntOrNull() ?: return null
        return h * 60 + m
    }

    /** Two appointments claiming the same minute. Back-to-back is fine —
     *  9–12 and 12–15 never overlap, because they touch instead of crossing. */
    fun clash(chambers: List<Chamber>): Triple<Chamber, Chamber, Int>? {
        val all = chambers.flatMap { c -> c.slots.flatMap { t -> intervals(t).map { c to it } } }
            .sortedBy { it.second.first }
        for (i in 1 until all.size) {
            for (j in i - 1 downTo 0) {
                // Strict > lets an interval ending exactly at this start pass.
                if (all[j].second.second > all[i].second.first) {
                    // The reported day is where the later-starting interval begins, e.g. minute
                    // 2900 / 1440 = day 2.
                    return Triple(all[j].first, all[i].first, all[i].second.first / (24 * 60))
                }
            }
        }
        return null
    }

    /** Obvious duplicates, caught before they happen. "Sat 09–13" twice overlaps;
     *  Sat 09–13 and Sat 14–18 never do. */
    fun clashSlots(slots: List<ChamberTime>): Boolean =
        clash(listOf(Chamber(null, "", "", "", null, null, "", "", "", false, "").withSlots(slots).copy(times = slots))) != null

    fun clashText(a: String, b: String?, day: Int): String {
        val d = Weekdays.long(day)
        return if (b == null)
            tr("Two times in \"$a\" overlap on $d", "\"$a\" চেম্বারে $d দুটো সময় মিলে যাচ্ছে")
        else tr(
            "\"$a\" and \"$b\" overlap on $d — one person cannot sit in two places at once",
            "\"$a\" আর \"$b\" $d একই সময়ে পড়েছে — একসাথে দুই জায়গায় বসা যায় না",
        )
    }

}
