package com.garreto.blood.doctor.appointment

import com.garreto.blood.core.isBangla
import com.garreto.blood.core.net.ServerApi
import com.garreto.blood.doctor.Appointments
import kotlinx.coroutines.TimeoutCancellationException
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.CancellationException

/** The doctor's per-date closing calendar across every chamber. */
object ChamberDaysApi {

    private suspend fun call(action: String, json: JSONObject): Any? =
        ServerApi.post("/api/community", json.put("action", action))

    /** Pull the chamber calendars in a single round trip. */
    suspend fun load(): List<ChamberDays> {
        val o = call("chamber_days", JSONObject())
        // A response that is not a JSON object, including null, throws here instead of yielding an
        // empty list.
        return parse(o as JSONObject)
    }

    /** Combine the practice card's chamber weekdays with the
     *  server's closed dates. */
    fun parse(o: JSONObject): List<ChamberDays> {
        val provider = o.optJSONObject("card")?.let {
            // A card that fails to parse just leaves the weekdays empty;
            // cancellation still propagates.
            try {
                Appointments.parseProvider(it)
            } catch (e: Throwable) {
                // A timeout is a CancellationException subtype but is handled like a parse
                // failure; any other cancellation is rethrown.
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
                null
            }
        }
        val hours = o.optJSONArray("items") ?: JSONArray()
        val items = (0 until hours.length()).mapNotNull { hours.optJSONObject(it) }
        // Items with a blank or missing chamberKey are dropped after mapping.
        return items.map { h ->
            val index = h.optInt("chamberIndex", -1)
            // A missing chamberIndex reads as -1, so getOrNull gives empty weekdays; a day
            // repeated across slots appears once.
            val days = provider?.chambers?.getOrNull(index)?.slots
                ?.flatMap { it.days }?.distinct() ?: emptyList()
            val name = (if (isBangla()) h.optString("nameBn") else "")
                .ifBlank { h.optString("name") }
            // Missing or non-numeric entries read as 0 and are dropped along with negatives; dates
            // end up ascending.
            val closed = h.optJSONArray("closedDates")?.let { arr ->
                (0 until arr.length())
                    .map { arr.optLong(it) }
                    .filter { it > 0L }
                    .sorted()
            } ?: emptyList()
            ChamberDays(
                h.optString("chamberKey"),
                name,
                h.optBoolean("online"),
                days,
                closed,
            )
        }.filter { it.key.isNotBlank() }
    }

    /** Close a date out in one chamber, or reopen it.
     *  [cancelBookings] is sent only when true. */
    suspend fun set(
        chamberKey: String,
        date: Long,
        closed: Boolean,
        cancelBookings: Boolean = false,
    ) {
        call(
            "chamber_day_set",
            JSONObject()
                .put("chamberKey", chamberKey)
                .put("date", date)
                .put("closed", closed)
                .apply { if (cancelBookings) put("cancelBookings", true) },
        )
    }
}
