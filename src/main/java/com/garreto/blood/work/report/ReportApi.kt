/*
 * Posts report requests to /api/community through ServerApi.post, adding the action name to each
 * JSON body. load returns the reply, while csv unpacks it into CSV text, a file name and a count.
 */
package com.garreto.blood.work.report

import com.garreto.blood.core.net.ServerApi
import org.json.JSONObject

/** Server calls behind the reports. */
object ReportApi {
    private suspend fun call(action: String, params: JSONObject) =
        ServerApi.post("/api/community", params.put("action", action))

    suspend fun load(action: String, area: JSONObject, period: ReportPeriod?): JSONObject {
        // Copying means the added period fields never change the caller's area object.
        val body = JSONObject(area.toString())
        return call(action, period?.put(body) ?: body)
    }

    suspend fun csv(area: String, params: JSONObject, period: ReportPeriod): Triple<String, String, Int> {
        val body = JSONObject(params.toString()).put("area", area)
        val r = call("accounts_export_csv", period.put(body))
        // Exactly one UTF-8 byte order mark at the start, never doubled.
        val text = "\uFEFF" + r.optString("csv").removePrefix("\uFEFF")
        return Triple(text, r.optString("filename"), r.optInt("count"))
    }
}
