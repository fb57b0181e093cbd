package com.garreto.blood.listings

import androidx.compose.runtime.Composable
import com.garreto.blood.community.Moderation
import com.garreto.blood.core.Features
import com.garreto.blood.core.featureOn
import com.garreto.blood.core.net.ServerApi
import org.json.JSONArray
import org.json.JSONObject
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/**
 * Public ratings and reviews for the rated service kinds: labs, blood banks,
 * chambers.
 */
object RatingsApi {
    /** Maximum length of a review comment. */
    const val COMMENT_MAX = 300
    /** Maximum length of a provider reply. */
    const val REPLY_MAX = 500
    /** Maximum length of a report reason. */
    const val REASON_MAX = 300

    const val LAB = "lab"

    const val BLOODBANK = "bloodbank"

    const val CHAMBER = "chamber"

    const val PHARMACY = "pharmacy"

    const val HOME = "home"

    const val AMBULANCE = "ambulance"

    /** Kinds that carry the rating/review module. */
    val RATED = setOf(LAB, BLOODBANK, CHAMBER)

    suspend fun list(kind: String, id: String, offset: Int = 0): RatingsPage {
        val body = JSONObject().put("kind", kind).put("id", id)
        // An offset of 0 or less is left out and requests the first page.
        if (offset > 0) body.put("offset", offset)
        return parse(call("ratings_list", body) as JSONObject)
    }

    /**
     * Composable form of [on]: the global review switch and, when [kind] has one,
     * its own switch.
     */
    @Composable
    fun rememberOn(kind: String): Boolean {
        val globalOn = featureOn("biz_reviews")
        // A kind without its own switch is governed by the global one alone.
        val kindOn = switchOf(kind)?.let { featureOn(it) } ?: true
        return globalOn && kindOn
    }
    fun parse(o: JSONObject): RatingsPage {
        val st = o.optJSONObject("stars")
        return RatingsPage(
            kind = o.optString("kind"),
            id = o.optString("id"),
            name = o.optString("name"),
            rating = o.optDouble("rating", 0.0).let { if (it.isNaN()) 0.0 else it },
            count = o.optInt("ratingCount"),
            stars = (1..5).associateWith { st?.optInt(it.toString()) ?: 0 },
            comments = o.optInt("comments"),
            items = objs(o.optJSONArray("items")).map {
                RatedComment(
                    reviewId = it.optString("reviewId"),
                    month = it.optString("month"),
                    rating = it.optInt("rating"),
                    comment = it.optString("comment"),
                    reply = reply(it.optJSONObject("reply")),
                )
            },
            next = o.takeIf { it.has("next") && !it.isNull("next") }?.optInt("next"),
            canReply = o.optBoolean("canReply"),
        )
    }

    suspend fun replyDelete(kind: String, id: String, reviewId: String) {
        call("review_reply_delete", JSONObject().put("kind", kind).put("id", id).put("reviewId", reviewId))
    }

    /** Set or replace the provider reply. Falls back to a local copy when the
     *  server returns no reply. */
    suspend fun replySet(kind: String, id: String, reviewId: String, text: String): RatingReply {
        val r = call("review_reply_set",
            JSONObject().put("kind", kind).put("id", id).put("reviewId", reviewId).put("text", text)) as JSONObject
        // The local copy has an empty id and the current month, and is not marked edited.
        return reply(r.optJSONObject("reply")) ?: RatingReply("", text, thisMonth())
    }

    /**
     * Which per-kind switch gates [kind], or null when the kind is governed by
     * the global switch alone. [on] checks the global switch first, then this one.
     */
    fun switchOf(kind: String): String? = when (kind) {
        LAB -> "rate_lab"
        HOME -> "home_care"
        BLOODBANK -> "rate_bloodbank"
        CHAMBER -> "rate_doctor"
        else -> null
    }

    /** The current month as YYYY-MM, taken at UTC+6. */
    fun thisMonth(millis: Long = System.currentTimeMillis()): String {
        val c = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        // Adding 21,600,000 ms (6 h) and then reading the fields in UTC yields the UTC+6 calendar
        // month, so 18:00 UTC on a month's last day already counts as the next month.
        c.timeInMillis = millis + 21_600_000L
        return String.format(Locale.US, "%04d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1)
    }

    /** Report a provider reply. */
    suspend fun reportReply(id: String, reason: String) {
        Moderation.report("reply", id, reason = reason)
    }

    /**
     * The action name is written into the caller's body object; every action shares this one
     * endpoint.
     */
    private suspend fun call(action: String, o: JSONObject): Any =
        ServerApi.post("/api/community", o.put("action", action))

    private fun objs(a: JSONArray?): List<JSONObject> {
        if (a == null) return emptyList()
        val l = ArrayList<JSONObject>()
        // Entries that are not JSON objects are skipped, not turned into empty comments.
        for (i in 0 until a.length()) a.optJSONObject(i)?.let { l.add(it) }
        return l
    }

    fun reply(o: JSONObject?): RatingReply? {
        if (o == null) return null
        val r = RatingReply(id = o.optString("id"), text = o.optString("text"),
            month = o.optString("month"), edited = o.optBoolean("edited"))
        // A reply without an id counts as absent, so callers see null rather than an empty reply.
        return if (r.id.isNotBlank()) r else null
    }

    /** Is the ratings surface enabled for [kind]? */
    fun on(kind: String): Boolean =
        Features.on("biz_reviews") && switchOf(kind).let { it == null || Features.on(it) }

}
