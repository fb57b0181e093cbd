package com.garreto.blood.pharmacy

import com.garreto.blood.core.net.ServerApi
import org.json.JSONArray
import org.json.JSONObject

/** Medicine find transport: drug catalog, asking, pharmacy-side feed & answers.
 *  Goes through the `/api/community` function. */
object MedFind {

    /**
     * Every request goes to the one endpoint, routed by "action". put adds that key to the
     * caller's body object and returns the same object.
     */
    private suspend fun call(action: String, body: JSONObject = JSONObject()): Any? =
        ServerApi.post("/api/community", body.put("action", action))

    /**
     * The "i" field wins when present. Otherwise the id argument is used, so a null body gives id
     * -1 and empty strings.
     */
    private fun drug(body: JSONObject?, id: Int = -1) = FindDrug(
        i = body?.optInt("i", id) ?: id,
        name = body?.optString("name").orEmpty(),
        generic = body?.optString("generic").orEmpty(),
        form = body?.optString("form").orEmpty(),
        company = body?.optString("company").orEmpty(),
    )

    // org.json: a missing/null key must read as null (NOT 0), else a quantity-less request/shop
    // would masquerade as "need 0"/"have 0".
    private fun optInt(body: JSONObject, key: String): Int? =
        if (body.has(key) && !body.isNull(key)) body.optInt(key) else null
    /**
     * An absent or null unit stays null, kept apart from an empty string.
     */
    private fun optStr(body: JSONObject, key: String): String? =
        if (body.has(key) && !body.isNull(key)) body.optString(key) else null

    /** Drug names matching [q]. */
    suspend fun search(q: String): List<FindDrug> {
        // A non-object response throws ClassCastException. A missing "items" gives an empty list.
        val arr = (call("drug_search", JSONObject().put("q", q)) as JSONObject).optJSONArray("items") ?: JSONArray()
        return (0 until arr.length()).map { drug(arr.getJSONObject(it)) }
    }

    /**
     * Ask the community for drug [drugId] around [upazilaId]/[lat]/[lng]. Returns the notified count —
     * 0 when the server reports no pharmacy, -1 when none is open.
     */
    suspend fun ask(drugId: Int, district: String?, upazilaId: Int?, lat: Double?, lng: Double?,
                    qty: Int, unit: String?): MedAsk {
        // org.json drops a key whose put value is null, so a null district or unit is omitted,
        // while a missing upazilaId, lat or lng is sent as explicit JSON null.
        val body = JSONObject()
            .put("i", drugId)
            .put("district", district)
            .put("upazilaId", upazilaId ?: JSONObject.NULL)
            .put("lat", lat ?: JSONObject.NULL)
            .put("lng", lng ?: JSONObject.NULL)
            .put("qty", qty)
            .put("unit", unit)
        val o = call("med_find", body) as JSONObject
        // noPharmacy is checked first, so when the server sets both flags the result is 0, not -1.
        // Callers must treat 0 and -1 as outcomes, not counts.
        val notified = when {
            o.optBoolean("noPharmacy") -> 0
            o.optBoolean("noneOpen") -> -1
            else -> o.optInt("notified")
        }
        return MedAsk(n = notified, wide = o.optBoolean("wide"))
    }

    /** Close an open find now. */
    suspend fun close(findId: String) { call("med_find_close", JSONObject().put("id", findId)) }

    /** Records that the patient called a pharmacy that answered one of their finds. */
    suspend fun markCalled(pharmacyId: String) { call("med_find_called", JSONObject().put("pharmacyId", pharmacyId)) }

    /** Dismiss an unwanted find prompt. */
    suspend fun dismiss(findId: String) { call("med_find_answer", JSONObject().put("id", findId).put("dismiss", true)) }

    /** Finds you raised, with every pharmacy that said yes and where it is. */
    suspend fun mine(): List<MyFind> {
        val arr = (call("med_finds_mine") as JSONObject).optJSONArray("items") ?: JSONArray()
        return (0 until arr.length()).map { i ->
            val o = arr.getJSONObject(i)
            val have = o.optJSONArray("have") ?: JSONArray()
            MyFind(
                id = o.optString("id"),
                drug = drug(o.optJSONObject("drug")),
                area = o.optString("area"),
                open = o.optBoolean("open"),
                notified = o.optInt("notified"),
                answered = o.optInt("answered"),
                have = (0 until have.length()).map { j ->
                    val s = have.getJSONObject(j)
                    FindShop(
                        id = s.optString("id"), name = s.optString("name"),
                        phone = s.optString("phone"), address = s.optString("address"),
                        openNow = s.optBoolean("openNow"), open24 = s.optBoolean("open24"),
                        km = if (s.isNull("km")) null else s.optDouble("km"),
                        haveQty = optInt(s, "haveQty"), haveUnit = optStr(s, "haveUnit"),
                        full = s.optBoolean("full"),
                    )
                },
                createdAt = o.optLong("createdAt"),
                qty = optInt(o, "qty"),
                unit = optStr(o, "unit"),
            )
        }
    }

    /**
     * Pharmacy side: finds near you awaiting an answer, + whether find alerts are turned off.
     */
    suspend fun requests(): Pair<List<FindRequest>, Boolean> {
        val o = call("med_find_requests") as JSONObject
        val arr = o.optJSONArray("items") ?: JSONArray()
        val list = (0 until arr.length()).map { i ->
            val b = arr.getJSONObject(i)
            FindRequest(
                id = b.optString("id"),
                drug = drug(b.optJSONObject("drug")),
                area = b.optString("area"),
                km = if (b.isNull("km")) null else b.optDouble("km"),
                answer = if (b.isNull("answer")) null else b.optString("answer"),
                createdAt = b.optLong("createdAt"),
                qty = optInt(b, "qty"),
                unit = optStr(b, "unit"),
                haveQty = optInt(b, "haveQty"),
                haveUnit = optStr(b, "haveUnit"),
            )
        }
        // A missing findOff reads as false, meaning alerts are on.
        return list to o.optBoolean("findOff")
    }

    /** Pharmacy answers a find with how many units it has ([haveQty]). */
    suspend fun answer(findId: String, haveQty: Int) {
        // This uses the same action as dismiss. The server tells them apart by haveQty versus
        // dismiss.
        call("med_find_answer", JSONObject().put("id", findId).put("haveQty", haveQty))
    }

    /** Pharmacy turns find alerts off/on. */
    suspend fun setOff(off: Boolean) {
        call("pharmacy_find_setting", JSONObject().put("off", off))
    }

}
