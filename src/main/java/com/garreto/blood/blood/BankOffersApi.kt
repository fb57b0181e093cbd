/*
 * Wraps blood-bank actions as POSTs to the community endpoint, each tagged with an action name,
 * and turns the replies into BankRequest and BankOffer lists. near and mine go through call and
 * then requests, and ofRequest goes through offers. offer and withdraw send a bank id with a
 * request id. The two parsers are public and also accept an already-fetched JSONObject.
 */
package com.garreto.blood.blood

import com.garreto.blood.account.GuestApi
import com.garreto.blood.core.net.ServerApi
import com.garreto.blood.doctor.intOrNull
import com.garreto.blood.doctor.str
import org.json.JSONArray
import org.json.JSONObject

/** The bank‑facing API: see requests, reply, and withdraw. */
object BankOffersApi {

    /**
     * The action key is put into the caller's own body object, which is then sent, so that object
     * is changed and any existing "action" value is overwritten.
     */
    private suspend fun call(action: String, body: JSONObject): JSONObject =
        ServerApi.post("/api/community", body.put("action", action))

    /**
     * A JSON null, a missing key or a blank string all give null, so "" and "  " count as absent.
     */
    private fun JSONObject.textOrNull(key: String): String? =
        if (isNull(key)) null else optString(key).ifBlank { null }

    /** Requests near a bank, each with how close it is and that bank's
     *  standing reply. */
    suspend fun near(bloodId: String?): List<BankRequest> =
        requests(call("bank_requests_near", JSONObject().put("id", bloodId)))

    /** Requests listed by the server for the given bank's own offers. */
    suspend fun mine(bloodId: String?): List<BankRequest> =
        requests(call("bank_offers_mine", JSONObject().put("id", bloodId)))

    /**
     * A reply without an "items" array gives an empty list, not an error.
     */
    fun requests(o: JSONObject): List<BankRequest> {
        val items = o.optJSONArray("items") ?: JSONArray()
        return (0 until items.length()).map { i ->
            val r = items.getJSONObject(i)
            // km is null when absent or JSON null. stock is kept only if it is "have", "low" or
            // "none", else null. A missing answeredAt reads as 0. A missing open, or a non-boolean
            // one, reads as true.
            BankRequest(
                r = GuestApi.requestOf(r),
                km = if (r.has("km") && !r.isNull("km")) r.optDouble("km") else null,
                answered = r.textOrNull("answered"),
                stock = r.textOrNull("stock")?.takeIf { it in listOf("have", "low", "none") },
                answeredAt = r.optLong("answeredAt"),
                open = if (r.has("open")) r.optBoolean("open", true) else true,
            )
        }
    }

    /** Answer a request for the given bank; returns the offer kind sent back. */
    suspend fun offer(bloodId: String?, requestId: String?): String {
        val o = call("bank_offer", JSONObject().put("id", bloodId).put("requestId", requestId))
        // A reply without "kind" gives an empty string.
        return o.optString("kind")
    }

    /** Who is answering one of your requests. */
    suspend fun ofRequest(requestId: String?): List<BankOffer> {
        val o = call("blood_request_offers", JSONObject().put("requestId", requestId))
        return offers(o)
    }

    /**
     * A missing answeredAt reads as 0, and missing open24, openNow or verified read as false.
     */
    fun offers(o: JSONObject): List<BankOffer> {
        val items = o.optJSONArray("items") ?: JSONArray()
        return (0 until items.length()).map { i ->
            val x = items.getJSONObject(i)
            BankOffer(
                bankId = x.str("bankId"),
                name = x.str("name"),
                kind = x.str("kind"),
                answered = x.str("answered"),
                answeredAt = x.optLong("answeredAt"),
                phone = x.str("phone"),
                district = x.str("district"),
                upazilaId = x.intOrNull("upazilaId"),
                address = x.str("address"),
                open24 = x.optBoolean("open24"),
                openAt = x.str("openAt"),
                closeAt = x.str("closeAt"),
                openNow = x.optBoolean("openNow"),
                verified = x.optBoolean("verified"),
            )
        }
    }

    /** Take an answer back. */
    suspend fun withdraw(bloodId: String?, requestId: String?) {
        // The server's reply is discarded.
        call("bank_offer_withdraw", JSONObject().put("id", bloodId).put("requestId", requestId))
    }
}
