/*
 * Turns one JSON object into an RxAgainDraft by reading two nested objects: "draft" supplies the
 * body and clinical fields, and "from" supplies the creation time and patient identity.
 */
package com.garreto.blood.rx

import com.garreto.blood.doctor.str
import org.json.JSONObject

/** "আবার বিবেচনা করুন" — a cloned `draft` plus the `from` record it was cloned from. */
data class RxAgainDraft(
    val body: RxTplBody,
    val createdAt: Long = 0,
    val diagnosis: String = "",
    val testPlace: String = "",
    val testPlaceId: String? = null,
    val followUpDays: Int = 0,
    val followUpNote: String = "",
    val patientName: String = "",
    val rxPatientId: String? = null,
    val appointmentId: String? = null,
) {
    companion object {
        fun parse(o: JSONObject): RxAgainDraft {
            // If either nested object is absent, an empty one stands in, so every field is read
            // from it and gets that field's fallback instead of failing.
            val d = o.optJSONObject("draft") ?: JSONObject()
            val from = o.optJSONObject("from") ?: JSONObject()
            // Blank ids are stored as null.
            fun nil(s: String?) = s?.takeIf { it.isNotBlank() }
            // Follow-up days are clamped to 0–365, so 400 becomes 365 and −3 becomes 0.
            return RxAgainDraft(
                body = RxTplBody.parse(d),
                createdAt = from.optLong("createdAt"),
                diagnosis = d.str("diagnosis"),
                testPlace = d.str("testPlace"),
                testPlaceId = nil(d.str("testPlaceId")),
                followUpDays = d.optInt("followUpDays").coerceIn(0, 365),
                followUpNote = d.str("followUpNote"),
                patientName = from.str("patientName"),
                rxPatientId = nil(from.str("rxPatientId")),
                appointmentId = nil(from.str("appointmentId")),
            )
        }
    }
}
