/*
 * Builds bilingual report status labels; due and seen append the timestamp t, formatted by
 * InvoiceText.dateTime in the current language.
 */
package com.garreto.blood.lab

import com.garreto.blood.core.isBangla
import com.garreto.blood.core.tr
import com.garreto.blood.invoice.InvoiceText

object LabDue {
    fun due(t: Long): String = tr("Report due ", "রিপোর্ট দেওয়ার কথা ") + InvoiceText.dateTime(t, isBangla())

    fun late(): String = tr("Running late", "দেরি হচ্ছে")

    fun seen(t: Long): String = tr("Patient saw it · ", "রোগী দেখেছেন · ") + InvoiceText.dateTime(t, isBangla())
}
