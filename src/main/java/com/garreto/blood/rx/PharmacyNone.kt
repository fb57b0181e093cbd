/*
 * Turns a JSON array of pharmacy entries into PharmacyNone values, each holding a pharmacy, a
 * timestamp and numbered medicine names.
 */
package com.garreto.blood.rx

import com.garreto.blood.doctor.str
import org.json.JSONArray
import org.json.JSONObject

data class PharmacyNone(
    val pharmacyUid : String,
    val pharmacyName: String,
    val at          : Long,
    val meds        : List<Pair<Int, String>>,
) {
    companion object {
        fun parse(ja: JSONArray?): List<PharmacyNone> {
            ja ?: return emptyList()
            // Non-object elements are skipped, and a missing meds array counts as empty; entries
            // left with no meds are dropped, so null input gives an empty list.
            return (0 until ja.length()).mapNotNull { ja.optJSONObject(it) }.map { o ->
                val mj = o.optJSONArray("meds") ?: JSONArray()
                PharmacyNone(
                    o.str("pharmacyUid"),
                    o.str("pharmacyName"),
                    o.optLong("at"),
                    (0 until mj.length()).mapNotNull { mj.optJSONObject(it) }
                        .map { mo -> mo.optInt("i") to mo.str("name") },
                )
            }.filter { it.meds.isNotEmpty() }
        }
    }
}
