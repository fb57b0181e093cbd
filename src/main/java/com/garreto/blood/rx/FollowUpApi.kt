package com.garreto.blood.rx

import com.garreto.blood.core.net.ServerApi
import org.json.JSONArray
import org.json.JSONObject

/*
Loads the follow-ups from the server. The seg of each item is taken as the
server sent it, not worked out again here.
*/
object FollowUpApi {
    const val TODAY = "today"
    const val WEEK = "week"
    const val OVERDUE = "overdue"
    val SEGS = listOf(TODAY, WEEK, OVERDUE)

    /** The first of SEGS that some item has, else TODAY */
    fun firstSeg(list: List<FollowUp>): String = SEGS.firstOrNull { s -> list.any { it.seg == s } }
        ?: TODAY

    /** Marks the follow-up of [rxId] seen; the reply's target, when there is one, is whom to write for next. */
    suspend fun done(type: String, rxId: String): RxTarget? {
        val o = ServerApi.post("/api/community", JSONObject().put("action", "rx_follow_up_done").put("type", type).put("rxId", rxId))
        return o.optJSONObject("target")?.let { t ->
            RxTarget(t.str("appointmentId").ifBlank { null }, t.str("rxPatientId").ifBlank { null }, t.str("name"),
                t.intN("age"), t.str("gender"), chamberIndex = t.intN("chamberIndex"))
        }
    }

    suspend fun load(): List<FollowUp> {
        val res = ServerApi.post("/api/community", JSONObject().put("action", "rx_follow_ups"))
        return parse(res)
    }

    /**
     * A missing "items" array gives an empty list, and entries that are not objects are skipped.
     */
    fun parse(o: JSONObject): List<FollowUp> {
        val items = o.optJSONArray("items") ?: JSONArray()
        return (0 until items.length()).mapNotNull { items.optJSONObject(it) }.map { item ->
            FollowUp(
                rxId = item.str("rxId"),
                name = item.str("patientName"),
                age = item.intN("patientAge"),
                gender = item.str("patientGender"),
                rxPatientId = item.str("rxPatientId").ifBlank { null },
                phone = item.str("phone"),
                date = item.optLong("followUpDate"),
                note = item.str("followUpNote"),
                chamberIndex = item.intN("chamberIndex"),
                bookedFor = item.longN("bookedFor"),
                seg = item.str("seg"),
            )
        }
    }

    /**
     * The has/isNull check keeps an absent or JSON-null key from reading as 0.
     */
    private fun JSONObject.intN(key: String): Int? = if (!has(key) || isNull(key)) null else optInt(key)

    // Absent, null or non-positive values read as null
    private fun JSONObject.longN(key: String): Long? = if (!has(key) || isNull(key)) null else optLong(key).takeIf { it > 0 }

    /**
     * The isNull check keeps a JSON null from coming back as the text "null".
     */
    private fun JSONObject.str(key: String): String = if (!has(key) || isNull(key)) "" else optString(key)
}
