/*
 * Builds request bodies for home-visit bookings, fees and payment settings, sends them to the
 * server, and turns the JSON replies into booking, page, fee and payment objects. Most calls go
 * through pro, which posts to one community endpoint and adds the action name to the body. Some
 * calls go through careCall instead. The *Body helpers only build JSON, so callers build a body
 * with one of them and then pass it to book, feesSet or paySet.
 */
package com.garreto.blood.doctor

import com.garreto.blood.core.isBangla
import com.garreto.blood.core.net.ServerApi

import org.json.JSONArray
import org.json.JSONObject

/**
 * Calls for home-visit bookings, fees and payment settings.
 */
object HomeBookApi {

    // Every call goes to the community endpoint with its action name in the body.
    private suspend fun pro(a: String, body: JSONObject = JSONObject()): JSONObject =
        ServerApi.post("/api/community", body.put("action", a))

    /**
     * The cursor key is left out on the first page. When counts is missing, both counts are 0.
     */
    suspend fun page(segment: String, cursor: String? = null): HomeBookPage {
        // pro adds "action" to the body object it is given, so that object is changed in place.
        val res = pro("home_bookings", JSONObject().put("segment", segment)
            .apply { if (cursor != null) put("cursor", cursor) })
        val counts = res.optJSONObject("counts")
        // The optString check alone turns a missing "next" into null. An explicit JSON null would
        // read as the text "null", so takeUnless also maps that case to null.
        return HomeBookPage(
            items = HomeBook.list(res.optJSONArray("items")),
            newCount = counts?.optInt("new") ?: 0,
            agreedCount = counts?.optInt("agreed") ?: 0,
            next = res.optString("next").ifBlank { null }.takeUnless { res.isNull("next") })
    }

    /**
     * Accepts or declines one booking; returns the updated booking if the
     * server sent it back.
     */
    suspend fun answer(id: String, accept: Boolean, reason: String? = null,
                       answer: String = ""): HomeBooking? {
        // A null reason and a blank answer are both left out of the request. The answer is sent
        // trimmed under the key "note".
        val body = JSONObject().put("id", id).put("accept", accept)
        if (reason != null) body.put("reason", reason)
        if (answer.isNotBlank()) body.put("note", answer.trim())
        // Returns null when the reply has no "item" object.
        return pro("home_booking_answer", body).optJSONObject("item")?.let { HomeBook.parse(it) }
    }

    suspend fun rate(booking: HomeBooking, stars: Int, comment: String) {
        // The rating goes to the booking's provider, and the booking id ties it to this visit.
        careCall("home_rate", rateBody(booking.providerUid, stars, comment, booking.id))
    }

    /**
     * "served" is always true here. A blank comment is left out, and any other comment is sent
     * trimmed.
     */
    fun rateBody(uid: String, stars: Int, comment: String, bookingId: String): JSONObject =
        JSONObject().put("uid", uid)
            .put("rating", stars).put("served", true).put("bookingId", bookingId)
            .apply { if (comment.isNotBlank()) put("comment", comment.trim()) }

    suspend fun cancel(id: String, reason: String? = null,
                       answer: String = "") {
        // Uses the same optional reason and note rules as answer, but gives nothing back.
        val body = JSONObject().put("id", id)
        if (reason != null) body.put("reason", reason)
        if (answer.isNotBlank()) body.put("note", answer.trim())
        careCall("home_booking_cancel", body)
    }

    suspend fun notThere(id: String) {
        pro("home_booking_not_there",
            JSONObject().put("id", id))
    }

    suspend fun done(body: JSONObject): JSONObject = pro("home_booking_done", body)

    // Falls back to a bare "requested" booking when the server only returns its id.
    suspend fun book(body: JSONObject): HomeBooking {
        // If there is no "item" and no "id", the fallback booking gets an empty id.
        val res = careCall("home_book", body)
        return res.optJSONObject("item")?.let { HomeBook.parse(it) }
            ?: HomeBooking(res.optString("id"), "requested")
    }

    fun bookBody(
        uid: String,
        day: Long,
        time: String,
        district: String,
        upazilaId: Int,
        services: List<String>,
        address: String,
        phone: String,
        note: String,
        patientName: String,
    ): JSONObject = JSONObject()
        .put("uid", uid).put("day", day).put("time", time)
        .put("district", district).put("upazilaId", upazilaId)
        .put("services", JSONArray(services))
        .put("address", address.trim()).put("phone", phone.trim())
        .apply {
            // A blank note or patient name is left out of the body. The address and phone are
            // always sent, trimmed.
            if (note.isNotBlank()) put("note", note.trim())
            if (patientName.isNotBlank()) put("patientName", patientName.trim())
        }

    /** Returns the caller's role on the booking together with the booking. */
    suspend fun get(id: String): Pair<String, HomeBooking?> {
        val res = careCall("home_booking_get", JSONObject().put("id", id))
        // A missing "item" is parsed as an empty object, so the booking comes from whatever
        // HomeBook.parse makes of that. A missing role becomes "".
        val booking = HomeBook.parse(res.optJSONObject("item") ?: JSONObject())
        return res.optString("role") to booking
    }

    suspend fun mine(): List<HomeBooking> =
        HomeBook.list(careCall("home_bookings_mine").optJSONArray("items"))

    suspend fun todaySet(away: Boolean): Long? {
        val res = pro("home_today_set", JSONObject().put("away", away))
        // Gives a time only when the reply says away is true and "awayUntil" is present and not
        // null. For example, away=false returns null even if a time is present.
        return if (res.optBoolean("away") && res.has("awayUntil")
            && !res.isNull("awayUntil")) res.optLong("awayUntil") else null
    }

    // Missing night and travel fees are sent as explicit JSON nulls.
    fun feesBody(rows: List<Pair<String, Long>>, night: Long?, travel: Long?): JSONObject =
        JSONObject()
            .put("services", JSONArray(rows.map { JSONObject().put("service", it.first).put("fee", it.second) }))
            .put("night", night ?: JSONObject.NULL)
            .put("travel", travel ?: JSONObject.NULL)

    suspend fun feesGet(): HomeFees {
        val res = pro("home_fees_get")
        // Entries that are not objects are dropped. The shown name follows the app language and
        // falls back to HomeServices.label for the service key.
        val rows = (res.optJSONArray("services") ?: JSONArray())
            .let { a -> (0 until a.length()).mapNotNull { a.optJSONObject(it) } }
            .map { o ->
                HomeFeeRow(
                    service = o.optString("service"),
                    name = o.optString(if (isBangla()) "name" else "nameEn").ifBlank {
                        HomeServices.label(o.optString("service")) },
                    fee = if (o.isNull("fee") || !o.has("fee")) null
                    else o.optDouble("fee"),
                    offered = o.optBoolean("offered"))
            }
        // Fees are sent as Long values but read back as Double. A missing or null night or travel
        // fee reads as null.
        return HomeFees(
            services = rows,
            night = if (res.isNull("night") || !res.has("night")) null
                    else res.optDouble("night"),
            travel = if (res.isNull("travel") || !res.has("travel")) null
                else res.optDouble("travel"))
    }

    suspend fun feesSet(body: JSONObject) { pro("home_fees_set", body) }

    fun payBody(mode: String, advance: Long?, refundHours: Int?): JSONObject =
        JSONObject().put("mode", mode).apply {
            // The advance is sent only in "advance" mode, and refundHours in any mode except
            // "none". For example, ("advance", 500, 24) sends all three values, while ("none",
            // 500, 24) sends only the mode.
            if (mode == "advance" && advance != null) put("advance", advance)
            if (mode != "none" && refundHours != null) put("refundHours", refundHours)
        }

    suspend fun payGet(): HomePay {
        val res = pro("home_pay_get")
        // A blank or missing mode reads as "none". A missing refundHours reads as 0.
        return HomePay(
            mode = res.optString("mode").ifBlank { "none" },
            advance = if (res.isNull("advance") || !res.has("advance")) null
            else res.optDouble("advance"),
            refundHours = res.optInt("refundHours"),
            numbersReady = res.optBoolean("numbersReady"))
    }

    suspend fun paySet(body: JSONObject) { pro("home_pay_set", body) }

    /** Returns the time until which the provider is away, if set and positive. */
    suspend fun awayUntil(): Long? {
        val res = pro("home_stats")
        return if (res.has("awayUntil") && !res.isNull("awayUntil"))
            // A stored value of 0 or less gives null, the same as no value.
            res.optLong("awayUntil").takeIf { it > 0 }
        else null
    }
}
