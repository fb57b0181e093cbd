package com.garreto.blood.shop.sale

import android.content.Context

import com.garreto.blood.core.net.ServerError
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.doctor.str
import com.garreto.blood.pharmacy.PharmacyBooks
import com.garreto.blood.shop.stock.LotText
import com.garreto.blood.shop.stock.expiredAsks

import kotlinx.coroutines.TimeoutCancellationException

import org.json.JSONObject

import java.util.concurrent.CancellationException
import kotlin.math.floor

/**
 * Rules for how a counter line is treated against stock.
 *
 * "available" = the stock figure reported by the backend.
 */
object SaleStockRule {

    /** Line states. */
    enum class State { OK, NEAR_EXPIRY, SHORT, EXPIRED, NOSTOCK, LEGACY_SHORT, MARKED }

    const val NEAR_DAYS: Long = 30
    const val STOCK = "stock"
    const val NOSTOCK = "nostock"

    /** Base-unit quantity wanted for this line's item across all stock lines. */
    fun wanted(l: PosLine, lines: List<PosLine>): Double {
        // Every STOCK line with the same item id counts toward one total. For example, 2 × per 10
        // plus 5 × per 1 gives 25 base units. A line without an id counts only itself.
        val id = l.item?.id
        return if (id == null) CounterSale.qtyOf(l) * l.per
        else lines.filter { x -> x.item?.id == id && x.mode == STOCK }
            .sumOf { x -> CounterSale.qtyOf(x) * x.per }
    }

    /** Line state; [pharmacy]=false takes the legacy rules. */
    fun state(l: PosLine, lines: List<PosLine>, pharmacy: Boolean): State {
        // The order matters here. NOSTOCK wins first, then EXPIRED, and both are checked before
        // the legacy branch returns.
        if (pharmacy && (l.mode == NOSTOCK || l.item == null)) return State.NOSTOCK
        if (l.item != null && !l.expiredOk &&
            (l.problem?.code == "stock_expired" || asks(l, lines))) return State.EXPIRED
        if (!pharmacy) return when {
            CounterSale.short(l) -> State.LEGACY_SHORT
            l.expiredOk -> State.MARKED
            else -> State.OK
        }
        val ex = l.item?.expDays
        val typed = l.item?.qty
        return when {
            l.item == null -> State.NOSTOCK
            l.problem?.code == "stock_short" -> State.SHORT
            // The 0.0001 margin absorbs floating-point rounding, so typed 10 against wanted
            // 10.00005 stays OK rather than SHORT.
            typed != null && wanted(l, lines) > typed + 0.0001 -> State.SHORT
            l.expiredOk -> State.MARKED
            ex != null && ex >= 0 && ex < NEAR_DAYS -> State.NEAR_EXPIRY
            else              -> State.OK
        }
    }

    // ── available (backend stock); fits() by /per ──

    /** Backend-reported stock for the line; falls back to the item's quantity. */
    fun available(l: PosLine): Double? = l.problem?.available ?: l.item?.qty

    fun asks(l: PosLine, lines: List<PosLine>): Boolean {
        val it = l.item ?: return false
        val qty = it.qty ?: return false
        val cover = it.expiredQty
        return if (cover != null) expiredAsks(qty, cover, wanted(l, lines))
        else (it.expDays ?: 0L) < 0L   // no expired quantity: decide from the expiry date only
    }

    /** Whole units of this line that fit in the available stock; null when unknown. */
    fun fits(l: PosLine): Double? =
        available(l)?.let { floor((it + 1e-9) / l.per) }

    // ── applying the backend's decision (no local deduction) ──

    /** Apply the backend's conflict to the cart. */
    fun applyConflict(lines: List<PosLine>, sent: List<Int>, err: JSONObject?): List<PosLine>? {
        if (err == null) return null
        val arr = err.optJSONArray("lines") ?: return null
        // Problems are cleared on every line first, so a line the backend no longer lists loses
        // its old problem.
        val out = lines.map { it.copy(problem = null) }.toMutableList()
        var moved = false
        for (k in 0 until arr.length()) {
            val o = arr.optJSONObject(k) ?: continue
            // "idx" is a position in the sent list, mapped back to the cart index. A missing or
            // out-of-range index skips the entry.
            val idx = sent.getOrNull(o.optInt("idx", -1)) ?: continue
            // A NaN figure is treated the same as an absent one.
            val avail = if (o.has("available") && !o.isNull("available")) o.optDouble("available").let { if (it.isNaN()) null else it } else null
            // A missing line code falls back to the top-level code, then to stock_short.
            out[idx] = out[idx].copy(problem = PosProblem(o.str("code").ifBlank { err.str("code").ifBlank { "stock_short" } }, avail, o.str("expiry")))
            moved = true
        }
        // Returns null when no entry matched a line, and the cleared copy is dropped.
        return if (moved) out else null
    }

    fun rxConflict(err: JSONObject?): Map<Int, PosProblem> {
        val arr = err?.optJSONArray("lines") ?: return emptyMap()
        // Entries without "i" are dropped. For a repeated "i", the last entry wins.
        return (0 until arr.length()).mapNotNull { arr.optJSONObject(it) }
            .filter { o -> o.has("i") && !o.isNull("i") }
            .associate { o ->
                val k = o.optInt("i")
                k to PosProblem(
                    code = o.str("code").ifBlank { "stock_short" },
                    available = if (o.has("available") && !o.isNull("available"))
                        o.optDouble("available").let { if (it.isNaN()) null else it }
                    else null, expiry = o.str("expiry"))
            }
    }

    /** Switch the line's mode; a line without an item stays without stock. */
    fun switch(l: PosLine, mode: String): PosLine {
        // Clearing the problem means a conflict raised for the old mode does not stick to the new
        // one.
        val m = if (l.item == null) NOSTOCK else mode
        return l.copy(mode = m, problem = null)
    }

    /**
     * Setting expiredOk skips the EXPIRED check, and clearing problem drops any stock_expired
     * code.
     */
    fun sellExpired(l: PosLine): PosLine =
        l.copy(expiredOk = true, problem = null)

    /** Note shown for the line's state. */
    fun note(st: State, l: PosLine): String? = when (st) {
        State.OK -> null
        State.NEAR_EXPIRY -> tr("Expires soon", "\u09ae\u09c7\u09af\u09bc\u09be\u09a6 \u09b6\u09bf\u0997\u0997\u09bf\u09b0 \u09b6\u09c7\u09b7").let { e ->
            e + (l.item?.expDays?.let { d -> tr(" ($d days)", " (${num(d)} \u09a6\u09bf\u09a8)") } ?: "")
        }
        State.SHORT -> tr("In stock: ", "\u09b8\u09cd\u099f\u0995\u09c7 \u0986\u099b\u09c7 ") + (l.item?.words(available(l) ?: 0.0)
            ?: PharmacyBooks.qty(available(l) ?: 0.0))
        // A negative available figure is shown as zero.
        State.EXPIRED -> LotText.expiredAsk(maxOf(0.0, l.problem?.available ?: l.item?.okQty ?: 0.0)
            .let { l.item?.words(it) ?: PharmacyBooks.qty(0.0) })
        State.MARKED -> LotText.marked()
        State.NOSTOCK -> tr("Without stock \u2014 counted only as income; add to stock later", "\u09b8\u09cd\u099f\u0995 \u099b\u09be\u09a1\u09bc\u09be \u2014 \u09b6\u09c1\u09a7\u09c1 \u0986\u09af\u09bc\u09c7 \u0997\u09cb\u09a8\u09be \u09b9\u09ac\u09c7; \u09aa\u09b0\u09c7 \u09b8\u09cd\u099f\u0995\u09c7 \u09a4\u09c1\u09b2\u09c1\u09a8")
        State.LEGACY_SHORT -> tr("Not in stock \u2014 it will still be sold", "\u09b8\u09cd\u099f\u0995\u09c7 \u09a8\u09c7\u0987 \u2014 \u09a4\u09ac\u09c1 \u09ac\u09bf\u0995\u09cd\u09b0\u09bf \u09b9\u09ac\u09c7") +
            (l.item?.qty?.let { n -> tr(" (stock ", " (\u09b8\u09cd\u099f\u0995\u09c7 ") + l.item.words(n) + ")" } ?: "")
    }

    /**
     * Only these two codes count as stock conflicts. Any other error is not treated as one.
     */
    fun isConflict(e: Throwable): Boolean =
        e is ServerError && (e.code == "stock_short" || e.code == "stock_expired")

    // ── last-used mode (per device) ──
    private const val PREFS = "pos_prefs"
    private const val KEY_MODE = "line_mode"

    /** Without stock when there are no items, else the last-used mode. */
    fun defaultMode(ctx: Context?, items: List<ShopItemLite>): String =
        if (items.isEmpty()) NOSTOCK else lastMode(ctx)

    /** The last-used mode on this device. */
    fun lastMode(ctx: Context?): String {
        val m = try {
            ctx?.getSharedPreferences(PREFS, 0)?.getString(KEY_MODE, null)
        } catch (e: Throwable) {
            // A timeout is swallowed like any other failure, while other cancellation still
            // propagates to the caller.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            null
        }
        // Any stored value other than NOSTOCK, including none, yields STOCK.
        return when (m) { NOSTOCK -> NOSTOCK; else -> STOCK }
    }

    /** Remember used mode on this device. */
    fun remember(ctx: Context?, mode: String) {
        try {
            ctx?.getSharedPreferences(PREFS, 0)?.edit()?.putString(KEY_MODE, mode)?.apply()
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
        }
    }
}
