package com.garreto.blood.community

import com.garreto.blood.core.net.ServerApi
import org.json.JSONObject

/**
 * Community content moderation client. Each action is posted to the community endpoint;
 * the client only sends.
 */
object Moderation {

    /**
     * put changes params itself and replaces any "action" key already in it, so the action
     * argument always wins.
     */
    private suspend fun call(action: String, params: JSONObject = JSONObject()): Any? =
        ServerApi.post("/api/community", params.put("action", action))

    /** Report the item [kind]/[id] (plus [answerId] for an answer), with an optional [reason]. */
    suspend fun report(kind: String, id: String, answerId: String? = null, reason: String? = null) {
        val payload = JSONObject().put("kind", kind).put("id", id).apply {
            // Null optional fields are left out of the payload rather than sent as JSON null.
            if (answerId != null) put("answerId", answerId)
            if (reason != null) put("reason", reason)
        }
        // The server's reply is ignored.
        call("report", payload)
    }

    /**
     * Resolve the report on [targetPath]. [remove] asks the server to remove the reported item.
     * [reportedUid] and [kind] are sent when given; [reason] only when it is not blank.
     */
    suspend fun resolve(
        targetPath: String,
        remove: Boolean,
        reportedUid: String? = null,
        kind: String? = null,
        reason: String? = null,
    ) {
        val payload = JSONObject()
            .put("targetPath", targetPath)
            .put("remove", remove)
            .apply {
                if (reportedUid != null) put("reportedUid", reportedUid)
                if (kind != null) put("kind", kind)
                // Unlike report(), a blank or whitespace-only reason is left out, not just a null
                // one.
                if (reason != null && reason.isNotBlank()) put("reason", reason)
            }
        call("admin_report_resolve", payload)
    }
}
