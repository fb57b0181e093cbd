package com.garreto.blood.ambulance

import com.garreto.blood.core.net.ServerApi
import com.garreto.blood.work.latinDigits
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import org.json.JSONArray
import org.json.JSONObject

object AmbExpenseApi {
    /** Bangladesh calendar day [offset] days before [now]. */
    fun dhakaDay(offset: Int = 0, now: Long = System.currentTimeMillis()): String = fmt(DHAKA, now - offset * DAY)

    /** Day for a picked UTC-midnight millis value. */
    fun pickedDay(millis: Long): String = fmt(UTC, millis)

    /** UTC-midnight millis for a `yyyy-MM-dd` day, 0 if it can't be parsed. */
    fun dayMs(day: String): Long = try {
        SimpleDateFormat("yyyy-MM-dd", Locale.US).apply { timeZone = UTC }.parse(day)?.time ?: 0L
    } catch (e: Throwable) {
        // TimeoutCancellationException is a CancellationException too, so it is excluded here and
        // yields 0 like a parse failure; other cancellations propagate.
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        0L
    }

    /** [from,to] inclusive `yyyy-MM-dd` for a filter period; `custom` uses both picked days when given. */
    fun range(period: String, customFrom: Long?, customTo: Long?, now: Long = System.currentTimeMillis()): Pair<String, String> {
        val today = dhakaDay(0, now)
        // Offsets 6 and 29 include today, giving 7 and 30 inclusive days. Without both picked
        // days, custom falls back to the month so far: take(8) keeps the "yyyy-MM-" prefix.
        return when (period) {
            "today" -> today to today
            "7d" -> dhakaDay(6, now) to today
            "30d" -> dhakaDay(29, now) to today
            "custom" -> if (customFrom != null && customTo != null) pickedDay(customFrom) to pickedDay(customTo)
                else (today.take(8) + "01" to today)
            else -> (today.take(8) + "01" to today)   // first of the month → today
        }
    }

    private fun fmt(tz: TimeZone, ms: Long) =
        SimpleDateFormat("yyyy-MM-dd", Locale.US).apply { timeZone = tz }.format(Date(ms))

    /** Parse a taka amount "2500" / "2,500.50" / "৳ 2500" → Double, else null.
     * At most 7 digits and 2 decimals; zero is rejected. */
    fun amountOf(s: String): Double? {
        val n = latinDigits(s).replace(Regex("[,\\s৳]"), "")
        if (!n.matches(Regex("^\\d{1,7}(\\.\\d{1,2})?$"))) return null
        // Zero passes the pattern, so takeIf rejects it; "2,500.50" becomes 2500.5.
        return n.toDouble().takeIf { it > 0 }
    }

    /** Record one entry. [day] is sent only when given. */
    suspend fun add(carId: String, kind: String, amount: Double, day: String?, note: String, opKey: String) {
        val body = JSONObject().put("carId", carId).put("kind", kind)
            .put("amount", amount).put("note", note.trim()).put("opKey", opKey)
        if (day != null) body.put("day", day)
        call("amb_expense_add", body)
    }

    suspend fun delete(id: String) {
        call("amb_expense_delete", JSONObject().put("id", id))
    }

    /**
     * List expenses for one car, or for all when [carId] is null.
     * [from]/[to] inclusive `yyyy-MM-dd`. Returns rows + by-car totals + per-kind totals.
     */
    suspend fun list(carId: String?, from: String, to: String): ExpensePage {
        val body = JSONObject().put("from", from).put("to", to)
        if (carId != null) body.put("carId", carId)
        return parse(call("amb_expense_list", body))
    }

    /**
     * Adds the action key to the passed object itself, so the caller's body is changed.
     */
    private suspend fun call(action: String, body: JSONObject): JSONObject =
        ServerApi.post(
            "/api/community",
            body.put("action", action),
        )

    fun parse(o: JSONObject): ExpensePage {
        val items = o.optJSONArray("items") ?: JSONArray()
        // Non-object entries are skipped rather than failing the page. org.json's optString turns
        // a JSON null into the text "null", so a null note is read as empty.
        val rows = (0 until items.length()).mapNotNull { items.optJSONObject(it) }.map { j ->
            AmbExpense(
                id = j.optString("id"),
                carId = j.optString("carId"),
                carName = j.optString("carName"),
                day = j.optString("day"),
                kind = j.optString("kind"),
                amount = j.optDouble("amount", 0.0),
                note = if (j.isNull("note")) "" else j.optString("note"),
            )
        }
        val bycar = o.optJSONArray("byCar") ?: JSONArray()
        val byCar = (0 until bycar.length()).mapNotNull { bycar.optJSONObject(it) }.map { j ->
            CarSpent(j.optString("carId"), j.optString("name"), j.optDouble("total", 0.0), byKind(j.optJSONObject("byKind")))
        }
        return ExpensePage(
            rows,
            o.optBoolean("more"),
            o.optDouble("total", 0.0),
            byKind(o.optJSONObject("byKind")),
            byCar,
        )
    }

    /**
     * Every kind in ExpenseText.KINDS gets a key, defaulting to 0.0; kinds outside that list are
     * dropped.
     */
    private fun byKind(o: JSONObject?): Map<String, Double> =
        ExpenseText.KINDS.associateWith { k -> o?.optDouble(k, 0.0) ?: 0.0 }

    private const val DAY = 86_400_000L
    /**
     * A fixed offset is enough because the zone has no daylight saving.
     */
    private val DHAKA: TimeZone = TimeZone.getTimeZone("GMT+06:00")   // UTC+6, no DST
    private val UTC: TimeZone = TimeZone.getTimeZone("UTC")
}
