/*
 * Posts community actions to the server: close and reopen append a suffix to the given action,
 * wipe sends a fixed delete action, and openWork runs a dry-run close and parses its "open" field.
 */
package com.garreto.blood.work

import com.garreto.blood.core.net.ServerApi
import org.json.JSONObject

object ShopClosing {
    /**
     * put adds the action field to the given body and returns that same object.
     */
    private suspend fun call(action: String, body: JSONObject = JSONObject()): JSONObject =
        ServerApi.post("/api/community", body.put("action", action))

    // What still blocks a fresh close, without changing anything server-side.
    suspend fun openWork(action: String) =
        OpenWork.parse(call(action + "_close", JSONObject().put("dryRun", true)).optJSONObject("open"))

    suspend fun close(action: String) { call(action + "_close") }
    suspend fun reopen(action: String) { call(action + "_reopen") }
    suspend fun wipe() { call("pharmacy_delete") }
}
