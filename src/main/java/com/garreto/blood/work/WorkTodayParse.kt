/*
 * Builds a WorkToday from a JSON payload of today's work. parse accepts either an object or a bare
 * array, which it wraps as "items", and passes each business object through biz. biz gathers
 * counts, setup steps, tasks and role-specific units. Private helpers turn loosely typed fields
 * into text, positive longs or normalized statuses, so numeric strings, nulls and non-object array
 * entries are tolerated rather than rejected.
 */
package com.garreto.blood.work

import com.garreto.blood.ambulance.AmbPapers
import com.garreto.blood.core.isBangla
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import kotlin.math.floor

/** Parses the work-today payload into [WorkToday]. */
object WorkTodayParse {
    /**
     * The normalized statuses; status() maps "holiday" to "paused" and returns null for any other
     * value, e.g. "HOLIDAY" gives "paused" while "busy" gives null.
     */
    private val STATUSES = setOf("open", "paused", "closed")

    /**
     * Missing or null keys give "". Whole numbers print without a fraction, so 3.0 becomes "3"
     * while 2.5 stays "2.5".
     */
    private fun optText(o: JSONObject, k: String): String {
        if (!o.has(k) || o.isNull(k)) return ""
        return when (val v = o.opt(k)) {
            is String -> v
            is Number -> if (v.toDouble() == floor(v.toDouble())) v.toLong().toString() else v.toString()
            else -> v?.toString().orEmpty()
        }
    }

    /**
     * Gives null unless the value is a number or numeric string above zero, so "0", -5 and "abc"
     * all give null. Numbers are truncated by toLong, so 1.9 gives 1.
     */
    private fun optPositiveLong(o: JSONObject, k: String): Long? {
        if (!o.has(k) || o.isNull(k)) return null
        val v = o.opt(k)
        return when (v) {
            is Number -> v.toLong().takeIf { it > 0L }
            is String -> v.toLongOrNull()?.takeIf { it > 0L }
            else -> null
        }
    }

    private fun status(o: JSONObject): String? {
        val value = optText(o, "status").lowercase()
        return (if (value == "holiday") "paused" else value).takeIf { it in STATUSES }
    }

    // Chamber rows also know "later" (only with an opening time) and "done".
    private fun chamberStatus(o: JSONObject): String {
        val raw = optText(o, "status").lowercase()
        // A "later" row without a positive opensAt falls back to "open", so a unit is never
        // "later" without a time.
        if (raw == "later") return if (optPositiveLong(o, "opensAt") != null) "later" else "open"
        if (raw == "done") return "done"
        // Otherwise the generic status is used, and if that is unrecognized, closedToday chooses
        // between "closed" and "open".
        return status(o) ?: if (o.optBoolean("closedToday")) "closed" else "open"
    }

    private fun objs(a: JSONArray?): List<JSONObject> {
        if (a == null) return emptyList()
        val out = ArrayList<JSONObject>()
        // optJSONObject gives null for non-object entries, which are skipped, so output positions
        // can differ from input positions.
        for (i in 0 until a.length()) a.optJSONObject(i)?.let(out::add)
        return out
    }

    /**
     * Tasks with a blank title are dropped. A blank kind takes defaultKind, and a missing or
     * non-positive "at" becomes 0.
     */
    private fun task(o: JSONObject, defaultKind: String): WorkTask? {
        val title = optText(o, "title")
        if (title.isBlank()) return null
        val kind = optText(o, "kind").ifBlank { defaultKind }
        return WorkTask(kind, optText(o, "id"), title, optText(o, "sub"),
            optPositiveLong(o, "at") ?: 0L, optText(o, "action"), optText(o, "link"),
            optText(o, "type"), optText(o, "bizId"))
    }

    fun biz(o: JSONObject): WorkBiz {
        val counts = linkedMapOf<String, Double>()
        val rawCounts = o.optJSONObject("counts")
        // Counts keep the payload's key order. Numeric strings are parsed and any other
        // non-numeric value is skipped.
        rawCounts?.keys()?.forEach { key ->
            when (val value = rawCounts.opt(key)) {
                is Number -> counts[key] = value.toDouble()
                is String -> value.toDoubleOrNull()?.let { counts[key] = it }
            }
        }
        val kind = optText(o, "kind")
        val id = optText(o, "id")
        val role = optText(o, "role").ifBlank { "owner" }
        // listingStatus wins over listing. If both are blank the result is null, which the
        // bloodbank, pharmacy and lab branches treat like "approved".
        val listing = optText(o, "listingStatus").ifBlank { optText(o, "listing") }.ifBlank { null }
        val setup = o.optJSONArray("setup")?.let { arr ->
            (0 until arr.length()).mapNotNull { i ->
                arr.optJSONObject(i)?.let { WorkSetup(optText(it, "key"), it.optBoolean("done")) }
            }
        }.orEmpty().filter { it.key.isNotBlank() }
        var stockAt = 0L
        var stockStale = false
        var bloodFriday = false
        var units: List<WorkUnit> = emptyList()
        // Units depend on the role WorkRoles.of returns for kind; any role not matched here leaves
        // units empty.
        when (WorkRoles.of(kind)) {
            "chamber" -> {
                // Only chambers that sit today, are closed today or are paused become units.
                units = objs(o.optJSONArray("chambers"))
                    .filter { it.optBoolean("sitsToday") || it.optBoolean("closedToday") || status(it) == "paused" }
                    .map { c ->
                        val idx = if (c.has("chamberIndex") && !c.isNull("chamberIndex")) c.optInt("chamberIndex") else null
                        // Without a chamberKey the index stands in, so id "d1" with index 2 gives
                        // unit id "chamber:d1:2"; with neither, the key part is empty.
                        val key = optText(c, "chamberKey").ifBlank { idx?.toString().orEmpty() }
                        WorkUnit("chamber", "chamber:$id:$key",
                            (if (isBangla()) optText(c, "nameBn") else "").ifBlank { optText(c, "name") },
                            chamberStatus(c), optPositiveLong(c, "pausedUntil"),
                            optPositiveLong(c, "opensAt").takeIf { chamberStatus(c) == "later" }, idx,
                            doctorUid = if (role == "assistant") id else null,
                            chamberKey = optText(c, "chamberKey"),
                            notices = c.optJSONArray("notices")?.let { a ->
                                (0 until a.length()).map { a.optString(it) }.filter { it.isNotBlank() }
                            }.orEmpty())
                    }
            }
            "bloodbank" -> if (listing == null || listing == "approved") {
                // keepsStock defaults to true when absent, and pausedUntil is kept only while the
                // bank's status is "holiday".
                stockAt = optPositiveLong(o, "stockUpdatedAt") ?: 0L
                stockStale = o.optBoolean("stockStale"); bloodFriday = o.optBoolean("keepsStock", true)
                val holiday = optText(o, "status").lowercase() == "holiday"
                units = listOf(WorkUnit("bloodbank", id, optText(o, "name"), pausedUntil = optPositiveLong(o, "pausedUntil")?.takeIf { optText(o, "status").lowercase() == "holiday" },
                    stockUpdatedAt = stockAt, stockStale = stockStale, keepsStock = bloodFriday, holiday = holiday))
            }
            "ambulance" -> units = objs(o.optJSONArray("vehicles"))
                .filter { optText(it, "listingStatus").let { s -> s.isBlank() || s == "approved" } }.map { v ->
                    WorkUnit("ambulance", optText(v, "id"), optText(v, "name"),
                        if (v.optBoolean("available")) "open" else "closed", onTrip = v.optBoolean("onTrip"))
                }
            "pharmacy", "lab" -> if (listing == null || listing == "approved") {
                // An unrecognized status yields no unit at all for a pharmacy or lab.
                units = status(o)?.let {
                    listOf(WorkUnit(kind, id, optText(o, "name"), it,
                        optPositiveLong(o, "pausedUntil").takeIf { _ -> it == "paused" },
                        holiday = optText(o, "status").lowercase() == "holiday"))
                }.orEmpty()
            }
        }
        // vehicleListings and papersDue check kind literally against "ambulance", whereas units go
        // through WorkRoles.of.
        val ambulanceGroup = kind == "ambulance"
        return WorkBiz(kind = kind,
            id = id,
            name = optText(o, "name"),
            listingStatus = listing,
            access = role,
            counts = counts,
            tasks = objs(o.optJSONArray("tasks")).mapNotNull { task(it, kind) },
            setup = setup, units = units,
            vehicleListings = if (ambulanceGroup) objs(o.optJSONArray("vehicles")).map { v -> optText(v, "listingStatus").ifBlank { "approved" } } else emptyList(),
            absence = objs(o.optJSONArray("absence")).mapNotNull { p ->
                val day = AbsenceDay(optText(p, "chamberKey"), optText(p, "date"), p.optInt("patients"), p.optBoolean("stopped"))
                // Absence days lacking a chamberKey or a date are dropped.
                day.takeIf { it.chamberKey.isNotBlank() && it.date.isNotBlank() }
            },
            papersDue = if (ambulanceGroup) objs(o.optJSONArray("vehicles")).flatMap { v ->
                AmbPapers.dueOf(v, listOf(optText(v, "name"), optText(v, "vehicleNo")).filter { it.isNotBlank() }.joinToString(" · "))
            } else emptyList(),
            staffId = optText(o, "staffId"), staffSet = optText(o, "set"),
            perms = o.optJSONArray("perms")?.let { a -> (0 until a.length()).map { a.optString(it) }.filter { it.isNotBlank() } }.orEmpty(),
            maxDiscountPct = o.optInt("maxDiscountPct"))
    }

    fun parse(o: JSONObject): WorkToday {
        // "items" is preferred over "businesses", and groups whose kind is blank are discarded.
        val groups = objs(o.optJSONArray("items") ?: o.optJSONArray("businesses")).map(::biz).filter { it.kind.isNotBlank() }
        val favored = objs(o.optJSONArray("tasks")).mapNotNull { task(it, "") }
        // The count never falls below the parsed tasks: a taskCount of 2 with 5 tasks gives 5, and
        // a missing taskCount also gives 5.
        val count = o.optInt("taskCount", favored.size).let { if (it < favored.size) favored.size else it }
        return WorkToday(groups, true, favored, count,
            o.optJSONArray("roles")?.let { a -> (0 until a.length()).map { a.optString(it) }.filter { it.isNotBlank() } }.orEmpty(),
            o.optJSONArray("failed")?.let { a -> (0 until a.length()).map { a.optString(it) }.filter { it.isNotBlank() } }.orEmpty())
    }

    /**
     * The array is wrapped as "items" so it follows the same path as the object form.
     */
    @Throws(JSONException::class)
    fun parse(a: JSONArray): WorkToday = parse(JSONObject().put("items", a))
}
