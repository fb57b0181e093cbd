package com.garreto.blood.settings

import com.garreto.blood.core.net.ServerApi
import org.json.JSONObject

/**
 * Phone number verification through the community API: sends a code and verifies it.
 */
object PhoneCheck {
    /**
     * Every request goes to the one community endpoint, and the action name is written into
     * params.
     */
    private suspend fun call(action: String, params: JSONObject = JSONObject()): Any? =
        ServerApi.post("/api/community", params.put("action", action))

    // Returns the "to" field of the server reply (where the code was sent).
    suspend fun sendCode(): String = (call("phone_send_code") as JSONObject).optString("to")
    /**
     * The server reply is discarded, so a rejected code can only surface as an exception from the
     * post.
     */
    suspend fun verify(code: String) {
        call("phone_verify_code", JSONObject().put("code", code))
    }
}
