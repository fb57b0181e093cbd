/*
 * Wraps the lab-setup requests to the server and converts its JSON replies into model objects.
 * Every request goes through call, which tags the JSON body with an action name and posts it to
 * one endpoint; read calls cast the reply to a JSONObject before parsing it. Saving prices reuses
 * the same list parser as reading them. The private extension helpers at the end give the parsers
 * nulls or empty lists in place of missing fields.
 */
package com.garreto.blood.lab

import com.garreto.blood.core.net.ServerApi
import com.garreto.blood.doctor.str
import com.garreto.blood.doctor.strings
import org.json.JSONArray
import org.json.JSONObject

/**
 * Server I/O for lab setup: prices, test definitions and own reference ranges.
 */
object LabSetupNet {

    /**
     * The action key is put into the caller's own object, so the body passed in is changed as well
     * as sent.
     */
    private suspend fun call(action: String, obj: JSONObject = JSONObject()): Any? =
        ServerApi.post("/api/community", obj.put("action", action))

    /**
     * The same parser handles this reply and the reply to savePrices.
     */
    suspend fun prices(): LabPriceList = parseList(call("lab_prices_get") as JSONObject)

    /** Save the price list. [updateDiscounts] false → discount and home fee
     *  are left out of the request. */
    suspend fun savePrices(
        rows: List<PriceRow>,
        discountPct: Int?,
        homeFee: Int?,
        updateDiscounts: Boolean = true
    ): LabPriceList = parseList(call(
        "lab_prices_set",
        saveBody(rows, discountPct, homeFee, updateDiscounts)
    ) as JSONObject)

    fun saveBody(
        rows: List<PriceRow>,
        discountPct: Int?,
        homeFee: Int?,
        updateDiscounts: Boolean
    ): JSONObject {
        // Builds one item per row, in row order, using body.
        val o = JSONObject().put(
            "items",
            JSONArray(rows.map { body(it) })
        )
        // When this is false, neither key appears at all; when it is true, a null value is still
        // sent as an explicit JSON null.
        if (updateDiscounts) {
            o.put("discountPct", discountPct ?: JSONObject.NULL)
                .put("homeFee", homeFee ?: JSONObject.NULL)
        }
        return o
    }

    /** Save own reference ranges; unit is only sent when a bound is set. */
    suspend fun saveRanges(rules: List<RangeSet>) {
        val o = JSONObject().put("ranges", JSONArray(rules.map { r ->
            val rj = JSONObject().put("code", r.code).put("key", r.key)
                .put("low", r.low ?: JSONObject.NULL)
                .put("high", r.high ?: JSONObject.NULL)
            // A blank gender is left out rather than sent as an empty string.
            if (r.gender.isNotBlank()) rj.put("gender", r.gender)
            // For example, low 3.5 and high null still sends the unit, but both null sends no unit
            // key.
            if (r.low != null || r.high != null) rj.put("unit", r.unit)
            rj
        }))
        // The reply is not read.
        call("lab_ranges_set", o)
    }

    suspend fun ranges(): List<OwnRange> {
        val o = call("lab_ranges_get") as JSONObject
        // A missing, null or non-numeric bound becomes null.
        return o.objs("ranges").map { r ->
            OwnRange(
                code = r.str("code"), key = r.str("key"), gender = r.str("gender"),
                low = r.rangeDouble("low"), high = r.rangeDouble("high"),
                unit = r.str("unit")
            )
        }
    }

    suspend fun tests(): List<TestDef> =
        parseTests(call("labtests_get") as JSONObject)

    /** Flat row → item object (rows with a code go by code, the name is added
     *  only when hidden; rows without a code go by name). */
    fun body(r: PriceRow): JSONObject = JSONObject().apply {
        if (r.code != null) {
            put("code", r.code)
            if (r.hidden) put("name", r.name)
        } else {
            put("name", r.name)
        }
        // Sends JSON null when priceOf yields null.
        put("price", LabSetupText.priceOf(r.price) ?: JSONObject.NULL)
        put("tat", r.tat.trim())
        put("on", r.on)
    }

    /** Server list → parsed (blank code becomes null, missing "on" means on). */
    fun parseList(o: JSONObject): LabPriceList {
        val items = o.objs("items").map { x ->
            val code = x.str("code").ifBlank { null }
            LabPriceItem(
                code = code,
                name = x.str("name"),
                price = x.optInt("price"),
                tat = x.str("tat"),
                on = !x.has("on") || x.optBoolean("on", true),
                hidden = x.optBoolean("hidden")
            )
        }
        return LabPriceList(
            items = items,
            discountPct = o.intN("discountPct"),
            homeFee = o.intN("homeFee"),
            updatedAt = o.optLong("updatedAt"),
            homeCollection = o.optBoolean("homeCollection"),
            kept = o.optJSONArray("kept").strings()
        )
    }

    fun parseTests(o: JSONObject): List<TestDef> = o.objs("tests").map { t ->
        TestDef(
            code = t.str("code"), name = t.str("name"), bn = t.str("bn"),
            aliases = t.optJSONArray("aliases").strings(), hidden = t.optBoolean("hidden"),
            params = t.objs("params").map { p ->
                TestParam(
                    key = p.str("key"), name = p.str("name"), unit = p.str("unit"),
                    r = p.pair("r"), m = p.pair("m"), f = p.pair("f"),
                    text = p.str("text"), options = p.optJSONArray("options").strings(),
                    long = p.optBoolean("long")
                )
            }
        )
    }

    // ── Parse helpers (null = absent, null or not a number) ──────

    private fun JSONObject.objs(key: String): List<JSONObject> {
        // A missing array gives an empty list, and entries that are not objects are dropped.
        val a = optJSONArray(key) ?: return emptyList()
        return (0 until a.length()).mapNotNull { a.optJSONObject(it) }
    }

    /**
     * An absent key or JSON null gives null.
     */
    private fun JSONObject.intN(key: String): Int? =
        if (!has(key) || isNull(key)) null else optInt(key)

    private fun JSONObject?.pair(key: String): Pair<Double?, Double?>? {
        // A missing array makes the whole pair null, which differs from a pair of two nulls.
        val a = this?.optJSONArray(key) ?: return null
        // For example, [1.5] gives (1.5, null) and [null, 7] gives (null, 7.0); NaN from optDouble
        // is also turned into null.
        fun at(i: Int) = if (a.length() > i && !a.isNull(i)) a.optDouble(i).takeIf { !it.isNaN() } else null
        return at(0) to at(1)
    }

    /**
     * Applies the same null and NaN filtering as pair, but for a single value.
     */
    private fun JSONObject.rangeDouble(key: String): Double? =
        if (!has(key) || isNull(key)) null else optDouble(key).takeIf { !it.isNaN() }
}
