/*
 * Converts a JSON summary of what an account deletion would affect into a [DeletePreview]. parse
 * reads the nested "open", "mine" and "owed" objects and a top-level "blocked" flag, and any
 * missing object or key falls back to zero, false or an empty list.
 */
package com.garreto.blood.account

import org.json.JSONObject

/**
 * What an account deletion would sweep. [isBlocked] is true while the [blocked] flag is set
 * or money is still owed.
 */
data class DeletePreview(
    val orders: Int = 0,
    val labRequests: Int = 0,
    val calls: Int = 0,
    val appointments: Int = 0,
    val bloodRequests: Int = 0,
    val bookings: Int = 0,
    val owedCount: Int = 0,
    val owedTotal: Double = 0.0,
    val payers: List<Pair<String, Double>> = emptyList(),
    val blocked: Boolean = false,
) {
    /**
     * Only the owed count is checked, not the total: owedCount 2 blocks even when the flag is
     * false, while owedTotal 5.0 with owedCount 0 does not block.
     */
    val isBlocked: Boolean get() = blocked || owedCount > 0

    companion object {
        fun parse(o: JSONObject?): DeletePreview {
            // A null payload gives an all-default preview, so isBlocked is false.
            if (o == null) return DeletePreview()
            val open = o.optJSONObject("open")
            val mine = o.optJSONObject("mine")
            val owed = o.optJSONObject("owed")
            val payers = mutableListOf<Pair<String, Double>>()
            owed?.optJSONArray("payers")?.let { arr ->
                for (i in 0 until arr.length()) {
                    // Array entries that are not objects are skipped rather than failing the
                    // parse.
                    val p = arr.optJSONObject(i) ?: continue
                    payers.add(p.optString("name") to p.optDouble("amount", 0.0))
                }
            }
            return DeletePreview(
                orders = open?.optInt("orders") ?: 0,
                labRequests = open?.optInt("labRequests") ?: 0,
                calls = open?.optInt("calls") ?: 0,
                appointments = open?.optInt("appointments") ?: 0,
                bloodRequests = mine?.optInt("bloodRequests") ?: 0,
                bookings = mine?.optInt("bookings") ?: 0,
                owedCount = owed?.optInt("count") ?: 0,
                owedTotal = owed?.optDouble("total", 0.0) ?: 0.0,
                payers = payers,
                blocked = o.optBoolean("blocked"),
            )
        }
    }
}
