package com.garreto.blood.work.report

import com.garreto.blood.shop.accounts.ShopAccounts
import org.json.JSONObject

/** A report's period: a preset such as "30d", or "custom" with from and to days. */
data class ReportPeriod(val period: String = "30d", val from: Long? = null, val to: Long? = null) {
    /**
     * Custom keys include both days, so two custom ranges never share a key.
     */
    val key get() = if (period == "custom") "$period:$from:$to" else period
    fun put(o: JSONObject): JSONObject {
        // Custom without both days falls through and sends period as "custom".
        if (period == "custom" && from != null && to != null) o.put("from", ShopAccounts.dayKey(from)).put("to", ShopAccounts.dayKey(to))
        else o.put("period", period)
        return o
    }
}
