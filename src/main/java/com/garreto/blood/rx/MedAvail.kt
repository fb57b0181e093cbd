/*
 * Builds a MedAvail from a JSON object that has top-level `avail` and `mark` fields plus optional
 * `stock` details. parse is the only entry point. It returns null when `avail` is missing or JSON
 * null, so callers must handle that case.
 */
package com.garreto.blood.rx

import com.garreto.blood.doctor.str
import org.json.JSONObject

/** Medication availability parsed from a JSON object with an optional `stock` part. */
data class MedAvail(
    val itemName: String,
    val qty: Double?,
    val expired: Boolean,
    val auto: String,
    val mark: String?,      // null when blank
    val avail: String,      // falls back to auto when blank
    val price: Double? = null,
    val exact: Boolean? = null,
    val itemId: String = "",
) {
    companion object {
        fun parse(o: JSONObject): MedAvail? {
            if (!o.has("avail") || o.isNull("avail")) return null
            val stock = o.optJSONObject("stock")
            // A missing or blank stock `auto` becomes "none", and `avail` falls back to it. For
            // example, {"avail":""} with no stock gives avail "none".
            val auto = stock?.str("auto")?.takeIf { it.isNotBlank() } ?: "none"
            // Numeric fields stay null when they are absent or JSON null. Text such as "abc" makes
            // optDouble return NaN, which is also mapped to null.
            return MedAvail(
                itemName = stock?.str("itemName") ?: "",
                qty = stock?.takeIf { !it.isNull("qty") && it.has("qty") }
                    ?.optDouble("qty")?.takeUnless { it.isNaN() },
                expired = stock?.optBoolean("expired") ?: false,
                auto = auto,
                mark = o.str("mark").takeIf { !it.isNullOrBlank() },
                avail = o.str("avail").takeIf { !it.isNullOrBlank() } ?: auto,
                price = stock?.takeIf { !it.isNull("price") && it.has("price") }
                    ?.optDouble("price")?.takeUnless { it.isNaN() },
                exact = stock?.takeIf { !it.isNull("exact") && it.has("exact") }
                    ?.optBoolean("exact"),
                itemId = stock?.str("itemId") ?: "")
        }
    }
}
