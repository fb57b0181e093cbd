package com.garreto.blood.account

import com.garreto.blood.core.net.ServerApi
import com.garreto.blood.work.OpenWork
import org.json.JSONObject

/**
 * Client for the account lifecycle actions on `POST /api/community`.
 */
object AccountApi {

    /** Sends an account action and returns the response JSON. */
    private suspend fun call(action: String, extra: JSONObject = JSONObject()): JSONObject =
        ServerApi.post("/api/community", extra.put("action", action))

    suspend fun deactivate() {
        // The response body is ignored.
        call("account_deactivate")
    }

    suspend fun reactivate(): AccountInfo? =
        AccountInfo.parse(call("account_reactivate").optJSONObject("account"))

    /**
     * ack confirms the request. Returns deleteAt as a positive epoch value, or null when it is
     * missing or not positive.
     */
    suspend fun deleteAccount(): Long? =
        AccountInfo.millis(call("delete_account", JSONObject().put("ack", true)).opt("deleteAt"))

    /**
     * Same action as deleteAccount, sent with dryRun instead of ack.
     */
    suspend fun deletePreview(): DeletePreview =
        DeletePreview.parse(call("delete_account", JSONObject().put("dryRun", true)))

    /** Zero-mutation account-deactivation open-work inventory. */
    suspend fun openWork(): OpenWork =
        OpenWork.parse(call("account_deactivate", JSONObject().put("dryRun", true)).optJSONObject("open"))
}
