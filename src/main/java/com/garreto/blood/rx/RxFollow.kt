package com.garreto.blood.rx

import com.garreto.blood.core.Rules
import com.garreto.blood.core.tr
import com.garreto.blood.lab.LabPriceText

object RxFollow {
    const val MAX_DAYS = 365

    /**
     * Whole days from [today] to [followAt], or null when there is no date or the
     * wait falls outside 1..[MAX_DAYS].
     */
    fun days(followAt: Long?, today: Long): Int? {
        // Rounds to the nearest whole day of 86400000 ms, so 1.6 days gives 2; past or same-day
        // dates fall outside the range.
        val d = followAt?.let { Math.round((it - today).toDouble() / 86400000L).toInt() } ?: return null
        return d.takeIf { it in 1..MAX_DAYS }
    }

    /** "Pick a date" when no wait is set, else the date [days] days after [today]. */
    fun label(days: Int, today: Long = LabPriceText.today()): String = when {
        // Negative counts are treated like zero.
        days <= 0 -> tr("Pick a date", "তারিখ বাছুন")
        else -> tr("Date: ", "তারিখ: ") + Rules.formatDate(days * 86400000L + today)
    }
}
