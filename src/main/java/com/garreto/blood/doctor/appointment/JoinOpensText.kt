package com.garreto.blood.doctor.appointment

import com.garreto.blood.core.isBangla
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.invoice.InvoiceText

/** When something that is waiting opens: in minutes within the hour, in hours within the day, else its date and time. */
fun joinOpensText(at: Long, now: Long): String {
    val minutes = ((at - now).coerceAtLeast(0L) + 59_999L) / 60_000L
    return when {
        minutes < 60 -> tr("in $minutes min", "${num(minutes)} মিনিট পর")
        minutes < 24 * 60 -> (minutes / 60).let { h -> tr("in $h h", "${num(h)} ঘণ্টা পর") }
        else -> InvoiceText.dateTime(at, isBangla())
    }
}
