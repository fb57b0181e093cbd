package com.garreto.blood.doctor

import com.garreto.blood.core.isBangla
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import org.json.JSONArray
import org.json.JSONObject
import java.util.Calendar
import java.util.TimeZone

/** One chamber where a doctor sees patients: either a hospital from the directory
 *  or a custom place the doctor added ([custom]).
 *
 *  An [online] chamber has no physical address; [days]/[times] then hold the
 *  consultation times. [bkashNumber] is this chamber's own bKash line and
 *  [bkashSaved] the stored one. [advance] is the amount due at booking (0 = none);
 *  [advanceRefundHours] is how many hours before the slot it can be refunded. */
data class Chamber(
    val hospitalId: String?,
    val hospitalName: String,
    /** Bangla name from the directory. */
    val hospitalNameBn: String,
    val district: String,
    val upazilaId: Int?,
    val unionId: Int?,
    val room: String,
    /** Free-text schedule note. */
    val schedule: String,
    /** Fee as entered, kept as a string. */
    val fee: String,
    val appointments: Boolean,
    val serialPhone: String,
    /** Weekdays the chamber is open, 0 = Sunday. */
    val days: List<Int> = emptyList(),
    /** Start time, empty when unknown. */
    val start: String = "",
    /** End time, empty when unknown. */
    val end: String = "",
    /** Free consultation, overrides [fee]. */
    val noFee: Boolean = false,
    /** A place the doctor added, not one from the directory. */
    val custom: Boolean = false,
    /** Street address; usually empty for a directory hospital. */
    val address: String = "",
    /** Per-slot schedules, each with its own days. Empty when only the one
     *  top-level [days]/[start]/[end] triple exists. */
    val times: List<ChamberTime> = emptyList(),
    /** Max patients; null when the field is absent. */
    val patientMin: Int? = null,
    /** "in_person" (the default) or "online". */
    val mode: String = "in_person",
    /** This chamber's own bKash number, for an online consultation. */
    val bkashNumber: String = "",
    val note: String = "",
    val bkashSaved: String = "",
    val bkashPendingUntil: Long? = null,
    /** Amount due at booking; 0 when none. */
    val advance: Double = 0.0,
    /** Hours before the slot up to which the advance is refundable. */
    val advanceRefundHours: Int = 0,
    /** The chamber is closed today. */
    val closedToday: Boolean = false,
    /** Fee for a return visit within [againDays]. */
    val feeAgain: Int? = null,
    val againDays: Int? = null
) {
    /**
     * Any mode other than "online" counts as in-person.
     */
    val online: Boolean get() = mode == "online"

    /** The per-slot schedules, or the top-level triple as a single slot. */
    val slots: List<ChamberTime>
        get() = if (times.isNotEmpty()) times
                else listOf(ChamberTime(days, start, end))

    /** Each slot's text plus the free-text schedule, one per line, blank parts skipped. */
    val timeText: String
        get() = (slots.map { it.text } + schedule).filter { it.isNotBlank() }.joinToString("\n")

    /** Address and area name, blank parts skipped; empty for an online chamber. */
    val area: String
        get() {
            // District and area ids are ignored here even when set.
            if (online) return ""
            return listOf(address, Areas.label(district, upazilaId, unionId))
                .filter { it.isNotBlank() }.joinToString(", ")
        }

    /** The fee line. */
    val feeText: String get() = if (noFee) tr("No fee", "ফি নেই") else if (fee.isNotBlank()) tr("Fee: ", "ফি: ") + num(fee) else ""

    /** A re-visit fee, shown only on a paid, in-person chamber. */
    val hasRevisit: Boolean get() = !online && !noFee && feeAgain != null && againDays != null

    /** Bangla name preferred in Bangla mode. */
    val label: String get() = if (isBangla() && hospitalNameBn.isNotBlank()) hospitalNameBn else hospitalName

    /** True when any slot lists the weekday of [anchorMillis], taken in UTC.
     *  No days at all counts as open. */
    fun openOn(anchorMillis: Long): Boolean {
        // This is the union of every slot's days. Without per-slot times it is just the top-level
        // days.
        val pool = slots.flatMap { it.days }
        if (pool.isEmpty()) return true
        // DAY_OF_WEEK runs 1 = Sunday to 7 = Saturday, so subtracting 1 matches the 0 = Sunday
        // numbering of days. For example, Monday gives 2 - 1 = 1. The weekday is taken in UTC, so
        // an anchor near local midnight can fall on the neighbouring day.
        return Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply {
            timeInMillis = anchorMillis
        }.get(Calendar.DAY_OF_WEEK) - 1 in pool
    }

    /** The chamber as stored JSON. */
    fun toJson(): JSONObject = JSONObject()
        .put("hospitalId", hospitalId).put("room", room).put("schedule", schedule).apply {
            // Only a custom place stores its own name, district and address. A directory chamber
            // is stored by hospitalId alone.
            if (custom) {
                put("placeName", hospitalName).put("district", district).put("address", address)
                if (upazilaId != null) put("upazilaId", upazilaId)
                if (unionId != null) put("unionId", unionId)
            }
        }
        .put("fee", fee).put("noFee", noFee).put("appointments", appointments)
        .put("serialPhone", serialPhone).put("days", JSONArray(days))
        .put("start", start).put("end", end)
        // Slots are only written when there are several.
        .apply { if (times.size > 1) put("times", JSONArray(times.map { it.toJson() })) }
        .put("patientMin", patientMin ?: JSONObject.NULL)
        .apply {
            if (online) {
                // This replaces the hospitalId written at the start, so an online chamber is
                // always stored with a null hospitalId. "mode" is written only here, and parse
                // reads a missing mode as in_person.
                put("mode", "online").put("hospitalId", JSONObject.NULL)
                put("bkashNumber", bkashNumber).put("note", note)
            }
            // Re-visit fields are written under the same paid, in-person rule as hasRevisit. When
            // both are null the keys are left out, and when only one is set the other is stored as
            // JSON null.
            if (!online && !noFee) {
                if (feeAgain != null || againDays != null) {
                    put("feeAgain", feeAgain ?: JSONObject.NULL).put("againDays", againDays ?: JSONObject.NULL)
                }
            }
        }

    /**
     * An empty list becomes a single default slot, so first() below never fails. A single slot is
     * kept only in days/start/end, with times left empty, matching what toJson and parse store.
     * For example, slots on days [1, 3] and [0, 1] give days [0, 1, 3], with start and end taken
     * from the first slot.
     */
    fun withSlots(list: List<ChamberTime>): Chamber {
        // The first slot also fills the top-level triple; days are the union of all slots.
        val slots = list.ifEmpty { listOf(ChamberTime()) }
        // Every field apart from the slot ones is carried over unchanged.
        return copy(
            times = slots.takeIf { it.size > 1 } ?: emptyList(),
            days = slots.flatMap { it.days }.distinct().sorted(),
            start = slots.first().start, end = slots.first().end)
    }

    companion object {
        /** Reads a chamber back from its stored JSON. The stored bKash number is
         *  taken as the saved one. */
        fun parse(o: JSONObject): Chamber = Chamber(
            hospitalId = if (o.isNull("hospitalId")) null else o.optString("hospitalId"),
            hospitalName = o.str("hospitalName"), hospitalNameBn = o.str("hospitalNameBn"),
            district = o.str("district"), upazilaId = o.intOrNull("upazilaId"),
            unionId = o.intOrNull("unionId"), room = o.str("room"),
            schedule = o.str("schedule"), fee = o.str("fee"),
            appointments = o.optBoolean("appointments"), serialPhone = o.str("serialPhone"),
            days = o.optJSONArray("days").ints(), start = o.str("start"), end = o.str("end"),
            noFee = o.optBoolean("noFee"), custom = o.optBoolean("custom"),
            address = o.str("address"),
            times = parseTimes(o.optJSONArray("times")).let { if (it.size > 1) it else emptyList() },
            patientMin = o.intOrNull("patientMin"),
            mode = if (o.str("mode") == "online") "online" else "in_person",
            bkashNumber = o.str("bkashNumber"), note = o.str("note"),
            bkashSaved = o.str("bkashNumber"),
            bkashPendingUntil = if (o.isNull("bkashPendingUntil")) null
                else o.optLong("bkashPendingUntil").takeIf { it > 0 },
            advance = o.optJSONObject("advance")?.optDouble("amount", 0.0)?.takeUnless { it.isNaN() }?.takeIf { it > 0 } ?: 0.0,
            advanceRefundHours = (o.optJSONObject("advance")?.optInt("refundableUntilHoursBefore", 0) ?: 0).coerceAtLeast(0),
            closedToday = o.optBoolean("closedToday"),
            feeAgain = o.intOrNull("feeAgain"), againDays = o.intOrNull("againDays"))

        /**
         * This chamber has no hospital or area and takes appointments. Its fee, room and serial
         * phone start empty.
         */
        fun onlineNew() = Chamber(
            null, "Online video consultation", "অনলাইন ভিডিও পরামর্শ", "", null, null,
            "", "", "", true, "", mode = "online")

        /** A blank custom chamber with its district pre-filled. */
        fun customNew(district: String) = Chamber(
            null, "", "", district, null, null, "", "", "", true, "", custom = true)

        /** A new chamber at a directory hospital, taking appointments by default. */
        fun from(h: Hospital) = Chamber(
            h.id, h.nameEn, h.nameBn, h.district, h.upazilaId, h.unionId,
            room = "", schedule = "", fee = "",
            appointments = true, serialPhone = "",
        )
    }
}
