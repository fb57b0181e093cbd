package com.garreto.blood.chat

import org.json.JSONObject

/**
 * One message waiting in [ChatQueue]'s outbox, as it is kept on disk. [photoFile] names the
 * photo's file in the queue folder, blank for none.
 */
data class QueuedChat(
    val clientId: String,
    val uid: String,
    val threadId: String,
    val text: String = "",
    val photoFile: String = "",
    val location: ChatLocation? = null,
    val at: Long = System.currentTimeMillis(),
    val attempts: Int = 0,
    val failedReason: String? = null,
) {
    /** The queued message as the chat shows it: pending until sent, or failed with its reason. */
    fun asMessage(): ChatMessage = ChatMessage(
        id = "", threadId = threadId, from = uid, text = text, location = location, at = at,
        clientId = clientId, pending = failedReason == null, failedReason = failedReason,
    )

    fun toJson(): JSONObject = JSONObject()
        .put("clientId", clientId).put("uid", uid).put("threadId", threadId).put("text", text)
        .put("photoFile", photoFile).put("at", at).put("attempts", attempts)
        .put("failedReason", failedReason ?: JSONObject.NULL)
        .apply { location?.let { put("location", JSONObject().put("lat", it.lat).put("lng", it.lng)) } }

    companion object {
        fun fromJson(o: JSONObject): QueuedChat = QueuedChat(
            clientId = o.getString("clientId"),
            uid = o.getString("uid"),
            threadId = o.getString("threadId"),
            text = o.optString("text"),
            photoFile = o.optString("photoFile"),
            location = o.optJSONObject("location")?.let { ChatLocation(it.getDouble("lat"), it.getDouble("lng")) },
            at = o.optLong("at"),
            attempts = o.optInt("attempts"),
            failedReason = if (o.isNull("failedReason")) null else o.optString("failedReason"),
        )
    }
}
