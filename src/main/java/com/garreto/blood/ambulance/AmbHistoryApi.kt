/*
 * Fetches pages of closed ambulance trips from the community endpoint, along with a driver's trip
 * count, and turns the JSON into TripRow and TripPage values. It can also filter rows by a
 * free-text query on the client. page builds the request body and passes the server reply to
 * parse, which can also be called on its own with a reply already in hand.
 */
package com.garreto.blood.ambulance

import com.garreto.blood.account.DT
import com.garreto.blood.core.net.ServerApi
import com.garreto.blood.doctor.Areas
import com.garreto.blood.work.latinDigits
import org.json.JSONArray
import org.json.JSONObject

/** Closed-trip history + this month's trip count. */
object AmbHistoryApi {

    /** The value at [k], or "" when it is missing or null. */
    private fun str(o: JSONObject, k: String) = if (o.has(k) && !o.isNull(k)) o.optString(k) else ""

    /**
     * Both filters are optional, and each is put into the body only when it is non-null, so a null
     * leaves that key out of the request.
     */
    suspend fun page(ambulanceId: String? = null, before: Long? = null): TripPage {
        val b = JSONObject().put("action", "ambreq_history")
        if (ambulanceId != null) b.put("ambulanceId", ambulanceId)
        if (before != null) b.put("before", before)
        return parse(ServerApi.post("/api/community", b))
    }

    fun parse(o: JSONObject): TripPage {
        // A missing items array gives an empty list, and any entry that is not a JSON object is
        // dropped by mapNotNull.
        val arr = o.optJSONArray("items") ?: JSONArray()
        // For upazilaId, a missing key, a JSON null, a zero or a negative number all become null.
        // hasReceipt is true when the flag is set or when invoiceId is non-blank.
        val items = (0 until arr.length()).mapNotNull { arr.optJSONObject(it) }.map { t ->
            TripRow(
                id = str(t, "id"),
                ambulanceId = str(t, "ambulanceId"),
                ambulanceName = str(t, "ambulanceName"),
                closedAt = t.optLong("closedAt"),
                district = str(t, "district"),
                upazilaId = if (t.isNull("upazilaId")) null else t.optInt("upazilaId").takeIf { it > 0 },
                destLabel = str(t, "destLabel"),
                driverName = if (t.has("driverName") && !t.isNull("driverName")) t.optString("driverName") else null,
                agreedFare = if (t.has("agreedFare") && !t.isNull("agreedFare")) t.optInt("agreedFare") else null,
                invoiceId = str(t, "invoiceId"),
                receiptNo = str(t, "receiptNo"),
                receiptTotal = if (t.has("receiptTotal") && !t.isNull("receiptTotal")) t.optDouble("receiptTotal") else null,
                hasReceipt = t.optBoolean("hasReceipt") || str(t, "invoiceId").isNotBlank()
            )
        }
        // thisMonth is the trips value of the first months entry, and a missing array or entry
        // gives 0.
        val months = o.optJSONArray("months")
        return TripPage(
            role = str(o, "role"),
            items = items,
            next = if (o.has("next") && !o.isNull("next")) o.optLong("next") else null,
            thisMonth = months?.optJSONObject(0)?.optInt("trips") ?: 0
        )
    }

    suspend fun driverThisMonth(): Int {
        val body = JSONObject().put("action", "driver_trip_counts").put("period", "30d")
        val months = ServerApi.post("/api/community", body).optJSONArray("months")
        // Unlike parse, this reads the last months entry. With an empty array, length minus one is
        // -1, optJSONObject returns null, and the result is 0.
        return months?.optJSONObject(months.length() - 1)?.optInt("trips") ?: 0
    }

    /** Client-side search over a trip row. */
    fun matches(t: TripRow, q: String, carLabel: String): Boolean {
        // The query and every field go through latinDigits and lowercase, so both sides are
        // compared in the same form. A blank query matches every row.
        val query = latinDigits(q).trim().lowercase()
        if (query.isEmpty()) return true
        // A row matches if any one of these fields contains the query, and a null driverName
        // counts as empty text.
        return listOf(
            Areas.label(t.district, t.upazilaId, null),
            t.destLabel,
            carLabel,
            t.driverName ?: "",
            t.receiptNo
        ).any { latinDigits(it).lowercase().contains(query) }
    }
}
