package com.garreto.blood.account

import com.garreto.blood.core.net.ServerApi
import com.garreto.blood.notify.Notifier
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.tasks.await
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.CancellationException

/** Account-safety calls to the community endpoint. When the server answers with a custom
 *  token, this device signs in with it so it stays signed in. */
internal object AccountSafety {

    /**
     * "action" is written into the passed body itself, so the caller's object is modified.
     */
    private suspend fun call(action: String, body: JSONObject = JSONObject()): JSONObject =
        ServerApi.post("/api/community", body.put("action", action))

    /** Signs in with the returned custom token, if any, then re-syncs the push token;
     *  a failed sync is ignored unless the coroutine was cancelled. */
    private suspend fun stayHere(r: JSONObject) {
        // optString gives "" for a missing key, so no token means no sign-in.
        val t = r.optString("token")
        if (t.isNotBlank()) FirebaseAuth.getInstance().signInWithCustomToken(t).await()
        // A timeout is swallowed like any other failure. Only a genuine cancellation propagates.
        try { Notifier.syncToken() } catch (e: Throwable) { if (e is CancellationException && e !is TimeoutCancellationException) throw e }
    }

    // ---- Change email ----

    /** Asks the server to send a change code to [email]. Returns the request id. */
    suspend fun sendChangeCode(email: String): String {
        val r = call("email_change_send", JSONObject().put("email", email))
        return r.optString("rid")
    }

    /** Confirms the change with the code the user typed; a non-blank [rid] is sent along. */
    suspend fun confirmChange(email: String, code: String, rid: String) {
        val body = JSONObject().put("email", email).put("code", code)
        val rids = JSONArray()
        // A blank rid sends an empty array rather than omitting the key.
        if (rid.isNotBlank()) rids.put(rid)
        val r = call("email_change_confirm", body.put("rids", rids))
        stayHere(r)
    }

    // ---- Sign out all sessions ----

    /** Signs out every session on the server; the returned token keeps THIS device signed in. */
    suspend fun logoutAll() {
        val r = call("logout_all")
        stayHere(r)
    }
}
