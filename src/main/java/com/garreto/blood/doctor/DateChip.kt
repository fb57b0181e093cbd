package com.garreto.blood.doctor

import com.garreto.blood.core.Rules
import com.garreto.blood.core.isBangla
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import java.util.Calendar
import java.util.TimeZone

/** The words of a day chip: a calendar day (midnight UTC of that date) as "12 Mar". */
object DateChip {
    fun label(dayMs: Long): String {
        val c = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        c.timeInMillis = dayMs
        val m = c.get(Calendar.MONTH)
        return num(c.get(Calendar.DAY_OF_MONTH)) + " " + if (isBangla()) Rules.BN_MONTHS[m] else Rules.EN_MONTHS[m]
    }

    /** The chip's words while no date is set. */
    fun pick() = tr("Pick a date", "তারিখ বাছুন")
}
