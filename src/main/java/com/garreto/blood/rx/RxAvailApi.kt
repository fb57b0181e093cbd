package com.garreto.blood.rx

import com.garreto.blood.core.net.ServerApi
import com.garreto.blood.core.tr
import com.garreto.blood.doctor.str
import com.garreto.blood.pharmacy.FindDrug
import com.garreto.blood.pharmacy.PharmacyBooks

import org.json.JSONArray
import org.json.JSONObject

/** Client for the prescription-availability actions of the community API. */
object RxAvailApi {
    /**
     * The action is put into the passed object itself, so a caller's JSONObject comes back
     * carrying "action".
     */
    private suspend fun call(action: String, obj: JSONObject = JSONObject()): Any? =
        ServerApi.post("/api/community", obj.put("action", action))

    /** A short human label for an automatic availability state (expired takes precedence). */
    fun autoText(a: MedAvail): String = when {
        a.expired -> tr("Expired in stock", "স্টকের ওষুধের মেয়াদ শেষ")
        a.auto == "have" -> tr("In stock", "স্টকে আছে") + (a.qty?.let { " ${PharmacyBooks.qty(it.toDouble())}" } ?: "") +
            (a.itemName.takeIf { it.isNotBlank() }?.let { " ($it)" } ?: "")
        a.auto == "unknown" -> tr("Not in the stock list", "স্টকের তালিকায় নেই")
        else -> tr("Not in stock", "স্টকে নেই")
    }

    /** null when [want] already matches the automatic state, else [want]. */
    fun markFor(a: MedAvail, want: String): String? = if (want == a.auto) null else want

    /**
     * Other places that have this prescription's medicines, via `rx_find_elsewhere`.
     * [pharmacyIds], when given, is sent along as `i`.
     */
    suspend fun elsewhere(rxId: String, pharmacyIds: List<Int>? = null): List<ElsewhereMed> {
        val a = JSONObject().put("rxId", rxId).apply { if (pharmacyIds != null) put("i", JSONArray(pharmacyIds)) }
        // Throws if the reply is null or not a JSON object.
        return parseElsewhere((call("rx_find_elsewhere", a)) as JSONObject)
    }

    /**
     * A missing "items" array gives an empty list, and entries that are not objects are skipped.
     */
    fun parseElsewhere(o: JSONObject): List<ElsewhereMed> =
        o.optJSONArray("items")?.let { arr -> (0 until arr.length()).mapNotNull { arr.optJSONObject(it) } }?.map { r ->
            val d = r.optJSONObject("drug")
            ElsewhereMed(
                i = r.optInt("i"), name = r.str("name"), q = r.str("q").ifBlank { r.str("name") },
                drug = d?.let { FindDrug(it.optInt("i", -1), it.str("name"), it.str("generic"), it.str("form"), it.str("company")) }?.takeIf { it.i >= 0 },
                qty = if (r.has("qty") && !r.isNull("qty")) r.optInt("qty") else null,
                unit = r.str("unit").ifBlank { null })
        } ?: emptyList()
}
