/*
 * Holds six open-work counts for one business, each defaulting to zero, and builds them from a
 * JSON object through parse.
 */
package com.garreto.blood.work

import org.json.JSONObject

/**
 * The open work counts for one business.
 */
data class OpenWork(
    val orders: Int = 0, val onTheWay: Int = 0,
    val labRequests: Int = 0, val sampled: Int = 0,
    val calls: Int = 0, val appointments: Int = 0,
) {
    companion object {
        /**
         * A null object yields all zeros, and optInt turns any missing or non-numeric key into 0.
         */
        fun parse(o: JSONObject?): OpenWork {
            if (o == null) return OpenWork()
            return OpenWork(
                orders = o.optInt("orders"), onTheWay = o.optInt("onTheWay"),
                labRequests = o.optInt("labRequests"), sampled = o.optInt("sampled"),
                calls = o.optInt("calls"), appointments = o.optInt("appointments"),
            )
        }
    }
}
