package com.garreto.blood.doctor.packages

import com.garreto.blood.core.num
import com.garreto.blood.doctor.Appointment
import com.garreto.blood.doctor.DateChip

/**
 * Derivation of the attach-to-bookings picker rows for a package sale.
 * Bookings qualify when the doctor is the provider, the other party is the sale's patient, the
 * status is pending or confirmed, the date lies between [fromMs] and the sale's valid-until day,
 * and the id is not already taken; they are listed by date. Untaken walk-ins follow.
 * Walk-in entry = (walk-in id, display name, (date epoch-millis, serial)).
 */
object AttachRules {
    fun rows(
        s: PkgSale,
        bookings: List<Appointment>,
        walkins: List<Triple<String, String, Pair<Long, Int>>>,
        taken: Set<String>,
        fromMs: Long,
    ): List<AttachRow> {
        val validDay = PkgLogic.dayMs(s.validUntil)
        // When validUntil gives no day, bookings have no upper date limit.
        val untilMs = validDay ?: Long.MAX_VALUE
        val patient = s.patient
        val patientKey = patient?.key ?: ""
        // A blank or missing patient key yields no booking rows, because none could match
        // otherKey. Walk-ins are still listed.
        val app = if (patientKey.isBlank()) {
            emptyList<AttachRow>()
        } else {
            bookings.filter {
                it.role == "provider" &&
                    it.otherKey == patientKey &&
                    setOf("pending", "confirmed").contains(it.status) &&
                    it.date >= fromMs &&
                    it.date <= untilMs &&
                    !taken.contains(it.id)
            }.sortedBy { it.date }
                .map { it ->
                    val id = it.id
                    val otherName = it.otherName
                    val dateLabel = DateChip.label(it.date)
                    val serial = it.serial
                    // A serial of zero or below counts as none, so the label drops the "#" part
                    // and shows only name and date.
                    val number: Int? = if (serial <= 0) null else serial
                    val text = listOfNotNull(
                        otherName,
                        dateLabel,
                        number?.let { "#" + num(it) },
                    ).joinToString(" · ")
                    AttachRow(id, null, text)
                }
        }
        // Walk-ins are filtered only by taken ids, not by patient or date, and they keep their
        // input order.
        val openWalkins = walkins.filter { !taken.contains(it.first) }
        val walkinRows = openWalkins
            .map {
                val first = it.first
                val second = it.second
                val third = it.third
                val dateLabel = DateChip.label(third.first)
                val walkinSerial = third.second
                val number: Int? = if (walkinSerial <= 0) null else walkinSerial
                val text = listOfNotNull(
                    second,
                    dateLabel,
                    number?.let { "#" + num(it) },
                ).joinToString(" · ")
                AttachRow(null, first, text)
            }
        // Booking rows always come before walk-in rows.
        return app + walkinRows
    }
}
