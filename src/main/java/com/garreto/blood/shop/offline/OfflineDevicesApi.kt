/*
 * Reads device and mark lists from the server and sends revoke and mark-seen requests. Every
 * request is a POST to /api/community with an action field. Replies are turned into OffDevRow and
 * OffMarkRow values, with missing or null fields read as empty text or zero.
 */
package com.garreto.blood.shop.offline

import com.garreto.blood.core.isBangla
import com.garreto.blood.core.net.ServerApi
import com.garreto.blood.invoice.InvoiceText
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

/** যন্ত্রের তালিকা ও মার্ক পড়া, যন্ত্র বাতিল আর মার্ক দেখা — সব /api/community-তে POST। */
object OfflineDevicesApi {
    /**
     * Writes action into the object it is given, so callers that reuse a body must pass a copy.
     */
    private suspend fun call(action: String, body: JSONObject): JSONObject =
        ServerApi.post("/api/community", body.put("action", action))

    /**
     * A null array gives an empty list, and entries that are not objects are skipped.
     */
    private fun objs(arr: JSONArray?): List<JSONObject> = buildList {
        if (arr == null) return@buildList
        for (i in 0 until arr.length()) arr.optJSONObject(i)?.let { add(it) }
    }
    /**
     * A missing key or JSON null gives "" or 0 instead of a parsed value.
     */
    private fun JSONObject.str(key: String) = if (has(key) && !isNull(key)) optString(key) else ""
    private fun JSONObject.lng(key: String) = if (has(key) && !isNull(key)) optLong(key) else 0L

    /**
     * A blank platform becomes "desktop" and a blank mode becomes "personal". The current user's
     * name and start time come from the nested "now" object, or "" and 0 when it is absent.
     */
    fun device(o: JSONObject) = OffDevRow(
        o.str("deviceId"), o.str("name"), o.str("series"),
        o.str("platform").ifBlank { "desktop" }, o.lng("lastSyncAt"),
        o.optBoolean("revoked"), o.lng("graceUntil"),
        o.optInt("waitingOps"), o.optInt("missingOps"),
        o.optInt("held"), o.optInt("unseen"), o.optInt("suspicious"),
        o.str("mode").ifBlank { "personal" },
        o.optJSONObject("now")?.str("name") ?: "",
        o.optJSONObject("now")?.lng("since") ?: 0L,
    )

    /**
     * Each line reads as the name plus " × " and a quantity formatted for the current language, or
     * just the name when qty is absent. The time falls back to receivedAt when at is 0 or missing.
     * Blank mark texts are dropped, and total and extra stay null when absent.
     */
    fun mark(o: JSONObject): OffMarkRow {
        val lines = objs(o.optJSONArray("lines")).map { l ->
            val name = l.str("name")
            val qty = if (l.has("qty") && !l.isNull("qty"))
                " × " + InvoiceText.qty(l.optDouble("qty"), isBangla()) else ""
            name + qty
        }
        return OffMarkRow(
            o.str("deviceId"), o.str("device"), o.str("opId"),
            o.str("type"), o.lng("at").takeIf { it > 0 } ?: o.lng("receivedAt"),
            o.str("state"), o.str("reason"),
            objs(o.optJSONArray("marks")).map { it.str("text") }.filter { it.isNotBlank() },
            o.str("no"),
            if (o.has("total") && !o.isNull("total")) o.optDouble("total") else null,
            if (o.has("extra") && !o.isNull("extra")) o.optDouble("extra") else null,
            o.str("customer"), lines,
            o.optBoolean("seen"), o.str("invoiceRef"),
        )
    }

    /**
     * পাতা — দুটো অনুরোধ; মার্ক পড়া ব্যর্থ হলে (বাতিল ছাড়া) মার্কের তালিকা খালি থাকে,
     * যন্ত্রের তালিকা তবুও আসে।
     */
    suspend fun load(kind: String, bizId: String): OffDevicesPage {
        val body = JSONObject().put("kind", kind).put("bizId", bizId)
        // Each request gets its own copy parsed from the text, because call adds action to the
        // body it receives.
        val rolePage = call("desktop_devices", JSONObject(body.toString()))
        // A timeout becomes null, while any other cancellation is rethrown so the caller's
        // cancellation still goes through. Any other failure also gives null.
        val markPage = try {
            call("offline_marks", JSONObject(body.toString()))
        } catch (e: CancellationException) { if (e is kotlinx.coroutines.TimeoutCancellationException) null else throw e } catch (e: Throwable) { null }
        // The owner flag is set only when role is "owner", and max is 5 when the server omits it.
        return OffDevicesPage(
            objs(rolePage.optJSONArray("items")).map { device(it) },
            objs(markPage?.optJSONArray("items")).map { mark(it) },
            rolePage.optString("role") == "owner",
            rolePage.optInt("max", 5),
        )
    }

    /** যন্ত্র বাতিল করে; সার্ভারের note ফেরত দেয়। */
    suspend fun revoke(deviceId: String): String =
        call("desktop_revoke", JSONObject().put("deviceId", deviceId)).optString("note")

    /** একটা মার্ক দেখা হয়েছে বলে জানায়। */
    suspend fun seen(deviceId: String, opId: String) {
        // The reply is ignored, and a failure reaches the caller as an exception.
        call("offline_mark_seen", JSONObject().put("deviceId", deviceId).put("opId", opId))
    }
}
