/*
 * Wraps the review calls of the community endpoint. load picks a server action and a request body
 * from the listing kind, posts it through ServerApi and hands the JSON reply to parse. parse
 * always builds the item list, and adds the rating summary only for the pharmacy, ambulance_car
 * and bloodbank kinds. The helpers at the end turn ratings, averages and aspect keys into display
 * text through tr and num.
 */
package com.garreto.blood.work.info

import com.garreto.blood.core.net.ServerApi
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

/**
 * Star ratings and complaints for the public service listings, fetched
 * from /api/community. Pharmacies, ambulance cars and blood banks carry
 * a rating summary; the other kinds only return a list of items.
 */
object ReviewsApi {

    /**
     * These kind keys select the branch in load and in parse; CAR, not AMBULANCE, is the one sent
     * to ratings_list with the kind "ambulance".
     */
    const val BLOODBANK = "bloodbank"
    const val LAB = "lab"
    const val PHARMACY = "pharmacy"
    const val CHAMBER = "chamber"
    const val HOME = "home"
    const val AMBULANCE = "ambulance"
    const val CAR = "ambulance_car"

    /** True for blood banks and ambulance cars. */
    fun listed(kind: String) = kind == BLOODBANK || kind == CAR

    data class ReviewItem(
        val month: String, val rating: Int, val comment: String,
        val ambulanceName: String, val adminReply: String, val replyMonth: String
    )

    /** One page of thread results. avg/count/stars/aspects/total are only
     *  filled for pharmacies, ambulance cars and blood banks. */
    data class ReviewPage(
        val avg: Double? = null, val count: Int = 0,
        val stars: Map<Int, Int>? = null,                    // 1..5 → votes
        val aspects: List<Triple<String, Double, Int>>? = null, // key, avg, n
        val total: Int? = null,                              // comment count
        val items: List<ReviewItem>,
        val next: Int?                                       // null = last page
    )

    /**
     * put adds the action to the given body and returns that same object, so the caller's body is
     * changed before it is posted.
     */
    private suspend fun call(action: String, body: JSONObject = JSONObject()): JSONObject =
        ServerApi.post("/api/community", body.put("action", action))

    /** @param shopId pharmacy shopId.
     *  @param id bank id / car number / ambulance id. */
    suspend fun load(kind: String, shopId: String?, offset: Int, id: String? = null): ReviewPage {
        /**
         * CAR and BLOODBANK share ratings_list and differ only in the kind field, with a null id
         * sent as an empty string. Any unmatched kind, including LAB, CHAMBER and AMBULANCE, asks
         * for ambulance_complaints with no offset and adds ambulanceId only when id is given.
         */
        val r = when (kind) {
            PHARMACY -> {
                val b = JSONObject().put("offset", offset)
                // A null shopId leaves the key out of the body.
                shopId?.let { b.put("shopId", it) }
                call("pharmacy_ratings", b)
            }
            CAR -> call("ratings_list", JSONObject().put("kind", "ambulance").put("id", id ?: "").put("offset", offset))
            HOME -> call("home_served", JSONObject().put("offset", offset))
            BLOODBANK -> call("ratings_list", JSONObject().put("kind", "bloodbank").put("id", id ?: "").put("offset", offset))
            else -> call("ambulance_complaints", JSONObject().apply { id?.let { put("ambulanceId", it) } })
        }
        return parse(kind, r)
    }

    /**
     * An absent key and an explicit JSON null both give null, which marks the last page.
     */
    private fun nextOf(o: JSONObject): Int? =
        if (o.has("next") && !o.isNull("next")) o.optInt("next") else null

    /**
     * A null array gives an empty list, and entries that are not objects are skipped rather than
     * failing.
     */
    private fun objs(a: JSONArray?): List<JSONObject> {
        if (a == null) return emptyList()
        return (0 until a.length()).mapNotNull { a.optJSONObject(it) }
    }

    fun parse(kind: String, r: JSONObject): ReviewPage {
        val items = objs(r.optJSONArray("items")).map { o ->
            val rep = o.optJSONObject("reply")
            ReviewItem(
                o.optString("month"),
                o.optInt("rating"), o.optString("comment"), o.optString("ambulanceName"),
                rep?.optString("text") ?: "", rep?.optString("month") ?: ""
            )
        }
        // Other kinds keep the summary fields at their defaults, so count is 0 and the rest are
        // null.
        if (kind != PHARMACY && kind != CAR && kind != BLOODBANK) return ReviewPage(items = items, next = nextOf(r))
        val st = r.optJSONObject("stars")
        val ar = r.optJSONObject("aspects")
        // stars always holds all five keys, with 0 for any missing one. aspects keeps only the
        // three fixed keys whose count is above 0, so a price entry with count 0 is dropped. total
        // stays null when comments is absent.
        return ReviewPage(
            avg = if (r.has("rating") && !r.isNull("rating")) r.optDouble("rating") else null,
            count = r.optInt("ratingCount"),
            stars = (1..5).associateWith { st?.optInt("$it") ?: 0 },
            aspects = listOf("behaviour", "price", "delivery").mapNotNull { k ->
                ar?.optJSONObject(k)?.let { Triple(k, it.optDouble("rating"), it.optInt("count")) }
                    ?.takeIf { it.third > 0 }
            },
            total = if (r.has("comments")) r.optInt("comments") else null,
            items = items, next = nextOf(r)
        )
    }

    /**
     * A rating of 3 gives "★★★☆☆". Out-of-range values clamp, so 7 gives five filled stars and -2
     * gives five empty ones, since 5-(-2)=7 clamps to 5.
     */
    fun stars(rating: Int) = "★".repeat(rating.coerceIn(0, 5)) + "☆".repeat((5 - rating).coerceIn(0, 5))
    /**
     * Locale.US keeps the dot separator; for example, 4.26 formats as "4.3" before num is applied.
     */
    fun avgText(a: Double) = num("%.1f".format(Locale.US, a))
    /**
     * Any key other than behaviour or price gets the Delivery label.
     */
    fun aspect(k: String) = when (k) {
        "behaviour" -> tr("Behaviour", "ব্যবহার")
        "price" -> tr("Price", "দাম")
        else -> tr("Delivery", "ডেলিভারি")
    }
    /** Preset complaint text for an overcharged fare. */
    fun overcharged() = tr("\"Took more than the agreed fare\"", "\"ঠিক করা ভাড়ার বেশি নিয়েছে\"")
    fun yourReply() = tr("Your reply", "আপনার উত্তর")
}
