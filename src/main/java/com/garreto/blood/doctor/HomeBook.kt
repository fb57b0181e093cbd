/*
 * Turns server JSON into HomeBooking values without failing on absent, null or mistyped fields.
 * list walks an array and hands each object entry to parse. parse reads every field through small
 * helpers that treat a missing key and a JSON null alike, then picks a default per field. The
 * nested pay object and services array are optional and are read the same way.
 */
package com.garreto.blood.doctor

import org.json.JSONArray
import org.json.JSONObject

/** Parses home-visit bookings from their JSON form. */
object HomeBook {
    /**
     * A null array gives an empty list, and entries that are not JSON objects are skipped, so {}
     * and "x" in one array yield one booking.
     */
    fun list(a: JSONArray?): List<HomeBooking> =
        a?.let { arr -> (0 until arr.length()).mapNotNull { arr.optJSONObject(it)?.let(::parse) } }.orEmpty()

    /**
     * The has/isNull check comes first so an explicit JSON null reads as empty, the same as an
     * absent key.
     */
    private fun stringOrEmpty(o: JSONObject, k: String): String =
        if (!o.has(k) || o.isNull(k)) "" else o.optString(k)

    /**
     * Whitespace-only text also becomes null, so "  " and a missing key look the same to callers.
     */
    private fun stringOrNull(o: JSONObject, k: String): String? {
        val v = stringOrEmpty(o, k)
        return v.ifBlank { null }
    }

    /**
     * A present but non-numeric value falls through to optLong's default of 0, not null.
     */
    private fun longOrNull(o: JSONObject, k: String): Long? =
        if (!o.has(k) || o.isNull(k)) null else o.optLong(k)

    /**
     * optDouble returns NaN for a value it cannot read as a number, and the filter turns that into
     * null.
     */
    private fun doubleOrNull(o: JSONObject, k: String): Double? =
        if (!o.has(k) || o.isNull(k)) null else o.optDouble(k).takeIf { !it.isNaN() }

    fun parse(o: JSONObject): HomeBooking {
        val svcs = o.optJSONArray("services") ?: JSONArray()
        val pay = o.optJSONObject("pay")
        val status = stringOrEmpty(o, "status")
        val providerUid = stringOrEmpty(o, "providerUid")
        // A blank or missing provider type defaults to "nurse".
        val providerType = stringOrEmpty(o, "providerType").ifBlank { "nurse" }
        val providerName = stringOrEmpty(o, "providerName")
        val day = longOrNull(o, "day") ?: 0L
        val time = stringOrEmpty(o, "time")
        val visitAt = longOrNull(o, "visitAt") ?: 0L
        // An absent or null upazilaId reads as null.
        val upazilaId = if (!o.has("upazilaId") || o.isNull("upazilaId")) null else o.optInt("upazilaId")
        // Service entries that are not objects are dropped, and a service without a fee keeps a
        // null fee.
        val services = (0 until svcs.length()).mapNotNull { svcs.optJSONObject(it) }.mapNotNull { s ->
            HomeBookService(stringOrEmpty(s, "service"), stringOrEmpty(s, "name"), doubleOrNull(s, "fee"))
        }
        // An absent or NaN fee reads as 0.
        val nightFee = doubleOrNull(o, "nightFee") ?: 0.0
        val travelFee = doubleOrNull(o, "travelFee") ?: 0.0
        // An absent total stays null.
        val total = doubleOrNull(o, "total")
        // A missing "priced" key reads as priced.
        val priced = o.optBoolean("priced", true)
        // Null when the pay object or its amount is missing or unreadable.
        val payAmount = pay?.let { doubleOrNull(it, "amount") }
        return HomeBooking(
            id = stringOrEmpty(o, "id"), status = status,
            providerUid = providerUid, providerType = providerType, providerName = providerName,
            day = day, time = time, visitAt = visitAt,
            district = stringOrEmpty(o, "district"), upazilaId = upazilaId, area = stringOrEmpty(o, "area"),
            services = services, nightFee = nightFee, travelFee = travelFee, total = total,
            priced = priced,
            patientName = stringOrEmpty(o, "patientName"),
            payMode = pay?.let { stringOrNull(it, "mode") }, payAmount = payAmount,
            refundHours = if (pay == null || !pay.has("refundHours") || pay.isNull("refundHours")) null else pay.optInt("refundHours"),
            payRequestId = stringOrNull(o, "payRequestId"), payStatus = stringOrNull(o, "payStatus"),
            invoiceId = stringOrNull(o, "invoiceId"),
            declineReason = stringOrNull(o, "declineReason"), reasonNote = stringOrNull(o, "reasonNote"),
            cancelledBy = stringOrNull(o, "cancelledBy"),
            amountTaken = doubleOrNull(o, "amountTaken"),
            autoClosed = o.optBoolean("autoClosed"),
            createdAt = longOrNull(o, "createdAt") ?: 0L, closedAt = longOrNull(o, "closedAt"),
            address = stringOrNull(o, "address"), phone = stringOrNull(o, "phone"), note = stringOrNull(o, "note"),
            rated = o.optBoolean("rated"),
            photo = stringOrEmpty(o, "photo"),
            // Action flags come from the server.
            canCancel = o.optBoolean("canCancel"),
            canRate = o.optBoolean("canRate"),
            providerPhone = stringOrNull(o, "providerPhone"),
            canDone = o.optBoolean("canDone"),
            canNotThere = o.optBoolean("canNotThere"),
            canReceipt = o.optBoolean("canReceipt"),
        )
    }
}
