package com.garreto.blood.invoice

import com.garreto.blood.core.net.ServerApi
import com.garreto.blood.doctor.str
import org.json.JSONArray
import org.json.JSONObject

/**
 * Z-report / cash reconciliation kwa Pharmacy na Lab.
 * Hii file ni wrapper nyembamba tu juu ya action za "/api/community".
 */
object CashCountApi {

    /** Aina za biashara zinazotumia kifurushi hiki. */
    val KINDS = setOf("pharmacy", "lab")

    /** Muda wa ripoti. */
    const val SHIFT = "shift"   // zamu moja
    const val DAY = "day"       // siku ya leo

    /**
     * Hesabu/kufunga zamu. [counted] = pesa iliyohesabiwa mezani. [opening] hutumwa tu ikiwa si null.
     */
    suspend fun add(
        kind: String, bizId: String, scope: String,
        counted: Double, opening: Double?, note: String, opKey: String,
    ): CashCount {
        val b = addBody(kind, bizId, scope, counted, opening, note, opKey)
        val r = call("cash_count_add", b)
        // A response without a "count" object yields a CashCount with blank id and zero amounts
        // rather than an error.
        return parseCount(r.optJSONObject("count") ?: JSONObject())
    }

    /** Mwili wa ombi la "cash_count_add"; [note] hukatwa hadi herufi 200. */
    fun addBody(
        kind: String, bizId: String, scope: String,
        counted: Double, opening: Double?, note: String, opKey: String,
    ): JSONObject {
        val b = biz(kind, bizId).put("scope", scope).put("counted", counted)
            .put("opKey", opKey)
        // A null opening omits the key instead of sending JSON null.
        if (opening != null) b.put("opening", opening)
        // Trimming happens before truncation, so the 200-character limit applies to the trimmed
        // text. A blank note omits the key entirely.
        if (note.isNotBlank()) b.put("note", note.trim().take(200))
        return b
    }

    /** Matarajio kwa dirisha: hesabu bila kuandikwa. */
    suspend fun expected(kind: String, bizId: String, scope: String): CashExpected {
        val r = call("cash_count_expected", biz(kind, bizId).put("scope", scope))
        return parseExpected(r)
    }

    /** Ripoti zilizohifadhiwa; [from] ikiwepo hutumika kama "from" na "to". */
    suspend fun list(kind: String, bizId: String, from: String?): List<CashCount> {
        val b = biz(kind, bizId)
        // The same value for both ends asks for a single-period window.
        if (from != null) b.put("from", from).put("to", from)
        return parseList(call("cash_count_list", b))
    }

    private fun biz(kind: String, bizId: String) = JSONObject().put("kind", kind).put("bizId", bizId)
    /**
     * This mutates the caller's body by adding "action" to it.
     */
    private suspend fun call(action: String, body: JSONObject) =
        ServerApi.post("/api/community", body.put("action", action))

    fun parseExpected(o: JSONObject): CashExpected = CashExpected(
        scope = o.str("scope"), from = o.optLong("from"), to = o.optLong("to"),
        cashIn = o.dbl("cashIn"), cashOut = o.dbl("cashOut"), expected = o.dbl("expected"),
        payments = o.optInt("payments"), refunds = o.optInt("refunds"),
    )

    fun parseCount(o: JSONObject): CashCount = CashCount(
        id = o.str("id"), scope = o.str("scope"),
        staffId = o.str("staffId").ifBlank { null }, owner = o.optBoolean("owner"),
        byName = o.str("byName"), offline = o.optBoolean("offline"),
        from = o.optLong("from"), at = o.optLong("at"),
        opening = o.dbl("opening"), expected = o.dbl("expected"),
        counted = o.dbl("counted"), diff = o.dbl("diff"), note = o.str("note"),
    )

    fun parseList(o: JSONObject): List<CashCount> {
        val arr = o.optJSONArray("items") ?: JSONArray()
        // Non-object entries are skipped, and records with a blank id are dropped after parsing.
        return (0 until arr.length()).mapNotNull { arr.optJSONObject(it) }
            .map { parseCount(it) }.filter { it.id.isNotBlank() }
    }

    /** JSONObject haina ufunguo, thamani null au NaN → 0.0 kimya. */
    private fun JSONObject.dbl(k: String): Double =
        if (has(k) && !isNull(k)) optDouble(k, 0.0).takeIf { !it.isNaN() } ?: 0.0 else 0.0
}

/** Matarajio ya taslimu kwa dirisha. */
data class CashExpected(
    val scope: String,
    val from: Long,
    val to: Long,
    val cashIn: Double,
    val cashOut: Double,
    val expected: Double,
    val payments: Int,
    val refunds: Int,
)

/** Rekodi ya kufunga zamu/hesabu kutoka POS. */
data class CashCount(
    val id: String,
    val scope: String,            // shift | day
    val staffId: String?,
    val owner: Boolean,
    val byName: String,
    val offline: Boolean,
    val from: Long,
    val at: Long,
    val opening: Double,
    val expected: Double,
    val counted: Double,
    val diff: Double,
    val note: String,
) {
    val shortage: Boolean get() = diff < 0
    val overage: Boolean get() = diff > 0
    /**
     * When diff comes from parseCount it is never NaN, so exactly one of these three flags holds.
     * Equality is exact, so a residue such as 0.0001 counts as overage, not balanced.
     */
    val balanced: Boolean get() = diff == 0.0
}
