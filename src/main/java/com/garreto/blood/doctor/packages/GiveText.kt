package com.garreto.blood.doctor.packages

import com.garreto.blood.core.tr
import com.garreto.blood.doctor.DateChip

/** Pure strings + the back-arrow word for the give screen. */
internal object GiveText {
    /** Back label — returns to where the give was launched from ("queue" → Queue). */
    fun backWord(from: String): String =
        if (from == "queue") tr("Queue", "\u09b8\u09bf\u09b0\u09bf\u09af\u09bc\u09be\u09b2") else tr("Bookings", "\u09ac\u09c1\u0995\u09bf\u0982")

    /** The line that tells the doctor who: serial and chamber, with the date unless it is today. */
    fun who(t: GiveTarget, today: Long): String =
        if (t.date == today && t.serial != null) PkgText.whoToday(t.serial, t.chamber)
        else PkgText.whoOn(DateChip.label(t.date), t.serial, t.chamber)
}
