/*
 * Holds the change-review state read from a server JSON object, with helpers that format a
 * dash-separated date and preview an object with its pending edits merged in.
 */
package com.garreto.blood.work

import com.garreto.blood.core.num
import org.json.JSONObject

data class ChangeFlags(
    val changePending: List<String> = emptyList(),
    val editRejectedReason: String = "",
    val licenseExpires: String = "",
    val closedAt: Long = 0L,
) {
    companion object {
        private fun txt(o: JSONObject, k: String): String =
            if (o.has(k) && !o.isNull(k)) o.optString(k) else ""

        fun dateText(d: String): String {
            val p = d.split("-")
            if (p.size != 3) return ""
            // The return inside map exits dateText at once, so one non-numeric part, as in
            // "x-1-2", gives an empty string.
            val ns = p.map { it.toIntOrNull() ?: return "" }
            return "${num(ns[2])}/${num(ns[1])}/${num(ns[0])}"
        }

        fun parse(o: JSONObject) = ChangeFlags(
            changePending = o.optJSONArray("changePending")?.let { arr ->
                (0 until arr.length()).mapNotNull { arr.optString(it) }.filter { it.isNotBlank() }
            } ?: emptyList(),
            editRejectedReason = txt(o, "editRejectedReason"),
            licenseExpires = txt(o, "licenseExpires"),
            closedAt = if (o.isNull("closedAt")) 0L else o.optLong("closedAt"),
        )

        // Copy of the object with its pending values applied; null when nothing is pending.
        fun withPending(o: JSONObject): JSONObject? {
            val pend = o.optJSONObject("pendingValues") ?: return null
            if (pend.length() == 0) return null
            // The string round trip copies o, so removing and overwriting keys leaves the caller's
            // object unchanged.
            val doc = JSONObject(o.toString())
            doc.remove("pendingValues")
            val keys = pend.keys()
            while (keys.hasNext()) { val k = keys.next(); doc.put(k, pend.opt(k)) }
            return doc
        }
    }
}
