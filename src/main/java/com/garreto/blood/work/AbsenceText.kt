/*
 * Holds the two-language texts for absence notices, plus a date formatter. The texts are getters,
 * so each read calls tr again.
 */
package com.garreto.blood.work

import com.garreto.blood.core.Rules
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import java.time.LocalDate
import java.time.ZoneOffset
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

object AbsenceText {

  /**
   * Parses an ISO date and formats midnight UTC of that day. A string that fails to parse, such as
   * "abc", comes back unchanged.
   */
  fun date(d: String): String = try {
    Rules.formatDate(LocalDate.parse(d).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli())
  } catch (e: Throwable) {
    // Cancellation is passed on; any other failure falls back to the raw date.
    if (e is CancellationException && e !is TimeoutCancellationException) throw e
    null
  } ?: d

  /**
   * The English text shows the raw count, while the Bengali text formats it through num.
   */
  fun head(patients: Int, date: String): String = tr(
    "$patients patient(s) said you did not come \u00B7 $date",
    "${num(patients)} জন রোগী জানিয়েছেন আপনি আসেননি \u00B7 $date"
  )

  val STOPPED: String get() = tr(
    "Bookings with an advance are stopped for now at this chamber",
    "এই চেম্বারে অগ্রিমসহ বুকিং আপাতত বন্ধ"
  )

  val ANSWER: String get() = tr("I was at the chamber", "আমি চেম্বারে ছিলাম")

  val ANSWERED: String get() = tr(
    "Noted — the reports go to Medora as a dispute.",
    "জানানো হয়েছে — রিপোর্টগুলো মেডোরা আপত্তি হিসেবে দেখবে।"
  )
}
