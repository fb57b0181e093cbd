package com.garreto.blood.listings

import java.time.Instant
import java.time.OffsetDateTime
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import org.json.JSONObject

/**
 * Per-facility fields for a listing card, decoded from the listing's
 * extras JSON.
 *
 * Every key is optional: every field decodes to null/0/"" when absent
 * and the card simply omits the tile — never a fake value.
 */
data class ListingExtras(
    val openNow: Boolean? = null,
    val opensAt: String = "",
    val closesAt: String = "",
    val is24h: Boolean? = null,
    val distanceKm: Double? = null,
    // True when distanceKm is an approximation rather than an exact figure.
    val distanceApprox: Boolean = false,
    val ratingAvg: Double? = null,
    val ratingCount: Int = 0,
    val nextSlot: NextSlot? = null,
    val feeAmount: Long? = null,
    val fee: String = "",
    val systemLabel: String = "",
    val specialtyLabel: String = "",
    val homeCollection: Boolean? = null,
    val delivery: Boolean? = null,
    // Per-blood-group availability: "have" | "low" | "none". Presence of
    // a group key means the bank published it; absence means "don't know".
    // Keys are the group labels in GROUPS.
    val stock: Map<String, String> = emptyMap(),
    // Epoch-ms of the bank's last stock update (0 = never).
    val stockUpdatedAt: Long = 0L,
    // Display name of who updated the stock; "" when absent.
    val stockByName: String = "",
    // Raw stale flag; honored as-is when present. null = derive locally.
    val stockStaleRaw: Boolean? = null,
    // A missing field decodes false, which means "no verified chip".
    val verified: Boolean = false,
    // "" = normal row; a name = a facility listed from another district.
    val otherDistrict: String = "",
    // Epoch ms the facility is closed until (0 = open).
    val closedUntil: Long = 0L,
    // counts: per-group values, or null when the payload has no "counts"
    // object (tile hidden, never a false zero).
    //
    // lowMarks: per-group marks; empty when the payload carries none.
    val counts: Map<String, Int?>? = null,
    val lowMarks: Map<String, Int> = emptyMap(),
) {
    // True while the facility is closed at nowMs.
    fun closedToday(nowMs: Long = System.currentTimeMillis()): Boolean =
        closedUntil > nowMs

    // Resolved stale flag: honor the raw when present, else >48h locally.
    fun stockStale(nowMs: Long = System.currentTimeMillis()): Boolean =
        stockStaleRaw ?: (stockUpdatedAt > 0L && nowMs - stockUpdatedAt > 48L * 3600_000L)

    // Copy with the stock-related fields taken from [other].
    fun withStock(other: ListingExtras, keepExisting: Boolean = false): ListingExtras = copy(
        stock = other.stock,
        // keepExisting falls back to the existing stamp instead of "now"
        // when other carries no stockUpdatedAt.
        stockUpdatedAt = if (keepExisting) {
            // With keepExisting, a missing stamp in other keeps the current stamp. Without it, the
            // missing stamp becomes the current time.
            other.stockUpdatedAt.takeIf { it > 0L } ?: stockUpdatedAt
        } else {
            other.stockUpdatedAt.takeIf { it > 0L } ?: System.currentTimeMillis()
        },
        stockByName = other.stockByName.ifBlank { stockByName },
        // Without keepExisting a missing flag reads as not stale.
        stockStaleRaw = if (keepExisting) other.stockStaleRaw ?: stockStaleRaw
        else other.stockStaleRaw ?: false,
        // Counts follow other; marks keep prior values when other has none.
        counts = other.counts,
        lowMarks = other.lowMarks.ifEmpty { lowMarks },
    )

    companion object {
        val GROUPS = listOf("A+", "A-", "B+", "B-", "O+", "O-", "AB+", "AB-")
        val STOCK_STATES = listOf("have", "low", "none")
        // 48 hours is 172_800_000 ms, the same threshold stockStale() uses.
        const val STALE_MS = 48L * 3600_000L

        fun parse(json: JSONObject?): ListingExtras {
            // A null payload yields all defaults, so every tile is hidden.
            if (json == null) return ListingExtras()

            // Only real JSON booleans count. A string "true" or a number 1 reads as null.
            fun JSONObject.boolN(key: String): Boolean? =
                if (has(key) && !isNull(key)) opt(key) as? Boolean else null
            // A NaN number also reads as null, so it can never reach a displayed figure.
            fun JSONObject.dblN(key: String): Double? =
                if (has(key) && !isNull(key)) (opt(key) as? Number)?.toDouble()?.takeIf { !it.isNaN() } else null
            // txt() renders numbers as display text; whole numbers drop the
            // fractional part.
            fun JSONObject.txt(key: String): String {
                if (!has(key) || isNull(key)) return ""
                val v: Any? = opt(key)
                // Whole numbers print without a fraction, so 250.0 gives "250" while 12.5 stays
                // "12.5". Booleans and nested objects give "".
                return when (v) {
                    is Number -> if (v.toDouble() == kotlin.math.floor(v.toDouble())) v.toLong().toString() else v.toString()
                    is String -> v
                    else -> ""
                }
            }

            // The rating arrives as a `ratingSummary` object {avg,count}, a
            // `rating` object {avg,count}, or a flat `rating` number with a
            // sibling `ratingCount`. ratingSummary wins when present.
            val ratingObj = json.optJSONObject("ratingSummary")
            // Each branch below assigns both values exactly once, which lets them stay val.
            val ratingAvg: Double?; val ratingCount: Int
            if (ratingObj != null) {
                ratingAvg = ratingObj.dblN("avg")
                // A missing count reads as 0, which later drops the average.
                ratingCount = ratingObj.optInt("count")
            } else {
                val ratingField = json.opt("rating")
                when (ratingField) {
                    is JSONObject -> {
                        ratingAvg = ratingField.dblN("avg")
                        ratingCount = ratingField.optInt("count")
                    }
                    is Number -> {
                        ratingAvg = ratingField.toDouble()
                        ratingCount = json.optInt("ratingCount")
                    }
                    else -> { ratingAvg = null; ratingCount = 0 }
                }
            }
            return ListingExtras(
                openNow = json.boolN("openNow"),
                opensAt = json.txt("opensAt"),
                closesAt = json.txt("closesAt"),
                is24h = json.boolN("is24h"),
                distanceKm = json.dblN("distanceKm"),
                distanceApprox = json.optBoolean("distanceApprox"),
                // An average without a positive count is dropped; a count
                // without an average reads as 0.
                ratingAvg = ratingAvg?.takeIf { ratingCount > 0 },
                ratingCount = if (ratingAvg != null) ratingCount else 0,
                nextSlot = json.optJSONObject("nextSlot")?.let { slot ->
                    NextSlot(
                        date = slot.txt("date"),
                        label = slot.txt("label"),
                        available = slot.optBoolean("available"),
                        // null when the key is absent or JSON null.
                        chamberIndex = if (slot.has("chamberIndex") && !slot.isNull("chamberIndex")) {
                            // optInt is used only after the presence check, so a non-numeric value
                            // reads as 0 rather than null.
                            slot.optInt("chamberIndex")
                        } else null,
                    )
                },
                feeAmount = json.dblN("feeAmount")?.toLong(),
                fee = json.txt("fee"),
                systemLabel = json.txt("systemLabel"),
                specialtyLabel = json.txt("specialtyLabel"),
                homeCollection = json.boolN("homeCollection"),
                delivery = json.boolN("delivery"),
                stock = stock(json.optJSONObject("stock")),
                stockUpdatedAt = time(json.opt("stockUpdatedAt")),
                stockByName = json.txt("stockByName"),
                stockStaleRaw = json.boolN("stockStale"),
                verified = json.optBoolean("verified"),
                otherDistrict = json.txt("otherDistrict"),
                // closedUntil is only set when openOverride.open is false;
                // otherwise it is 0.
                closedUntil = override(json).let { (open, until) ->
                    if (open == false) until else 0L
                },
                // Counts: absent (null) until the payload carries a
                // "counts" object. Marks: empty map means no mark.
                counts = counts(json.optJSONObject("counts")),
                lowMarks = marks(json.optJSONObject("lowMarks")),
            )
        }

        // Per-group values, or null when there is no "counts" object.
        fun counts(co: JSONObject?): Map<String, Int?>? {
            if (co == null) return null
            // Every group key is present in the result. A missing, null or non-numeric value maps
            // to null, and a fractional count is truncated by toInt.
            return GROUPS.associateWith { g ->
                if (co.has(g) && !co.isNull(g)) (co.opt(g) as? Number)?.toInt() else null
            }
        }

        fun marks(lm: JSONObject?): Map<String, Int> {
            if (lm == null) return emptyMap()
            // Groups without a numeric mark are left out, so the map may hold fewer than eight
            // entries.
            return GROUPS.mapNotNull { g -> (lm.opt(g) as? Number)?.toInt()?.let { g to it } }.toMap()
        }

        // {openOverride:{open,until}} -> (open, untilMs); (null, 0) when
        // absent. Epoch seconds normalize to ms (same heuristic as time()).
        fun override(json: JSONObject): Pair<Boolean?, Long> {
            // Without openOverride the pair is (null, 0), which parse turns into closedUntil = 0.
            val ov = json.optJSONObject("openOverride") ?: return null to 0L
            fun JSONObject.boolN(key: String): Boolean? =
                if (has(key) && !isNull(key)) opt(key) as? Boolean else null
            // until goes through time(), so seconds, ms and ISO strings are all accepted.
            return ov.boolN("open") to time(ov.opt("until"))
        }

        fun stock(s: JSONObject?): Map<String, String> {
            if (s == null) return emptyMap()
            return GROUPS.mapNotNull { g ->
                val v = s.optString(g)
                // Only the eight GROUPS keys with a value in STOCK_STATES survive, so an unknown
                // state, a JSON null or an unlisted key leaves that group absent ("don't know").
                if (v in STOCK_STATES && !s.isNull(g)) g to v else null
            }.toMap()
        }

        // Epoch-ms from repo encodings: millis number, epoch-seconds
        // number (positive values below 1e11), or an ISO-8601 string.
        // "" / unparseable -> 0 (never updated).
        fun time(o: Any?): Long = when (o) {
            is Number -> { val n = o.toLong(); if (n in 1..99_999_999_999L) n * 1000 else n }
            is String -> o.toLongOrNull()?.let(::time) ?: run {
                val parsed = try {
                    Result.success(Instant.parse(o).toEpochMilli())
                } catch (e: Throwable) {
                    // A caught CancellationException is rethrown so cancellation still propagates.
                    // A TimeoutCancellationException is kept as a parse failure and falls through
                    // to the next format, like any other exception.
                    if (e is CancellationException && e !is TimeoutCancellationException) throw e
                    Result.failure(e)
                }
                // Instant.parse takes only the UTC "Z" form. OffsetDateTime also accepts an offset
                // such as +05:30. When both fail the result is 0, meaning never updated.
                parsed.recoverCatching { OffsetDateTime.parse(o).toInstant().toEpochMilli() }.getOrDefault(0L)
            }
            else -> 0L
        }
    }
}
