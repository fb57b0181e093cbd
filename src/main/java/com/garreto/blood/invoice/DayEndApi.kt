/*
 * Fetches a day-end summary and a monthly CSV export from the server, and turns the JSON replies
 * into typed results. summary and exportCsv build a payload; call adds the action name and posts
 * it. parse then maps the reply field by field through d, objs and flow, so missing parts fall
 * back to zero, empty lists or defaults. dayStart, dayKey and dayLabel all work from the same
 * Asia/Dhaka midnight, so a key and label built with the same ago always name the same calendar
 * day, whatever the device's own zone.
 */
package com.garreto.blood.invoice

import com.garreto.blood.core.Rules
import com.garreto.blood.core.net.ServerApi
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.doctor.str
import com.garreto.blood.shop.accounts.ShopAccounts
import org.json.JSONArray
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * দিন শেষ (Day-End) সারাংশ ও CSV export। ৮ দিন পরে দিনের হিসাব ফাইনাল।
 * date সবসময় Asia/Dhaka YYYY-MM-DD।
 */
object DayEndApi {

    /** ইতিহাস কতদিন পিছিয়ে যাওয়া যাবে */
    const val MAX_BACK = 6
    private val DHAKA: TimeZone = TimeZone.getTimeZone("Asia/Dhaka")

    /**
     * Both server actions go through this one endpoint. The action name is written into the
     * caller's payload object before posting.
     */
    private suspend fun call(action: String, payload: JSONObject): Any? =
        payload.put("action", action).let { ServerApi.post("/api/community", it) }

    /** সংখ্যা পড়া; না থাকলে, null বা NaN হলে 0.0 */
    private fun d(o: JSONObject, k: String): Double {
        // A missing key or an explicit JSON null both give 0.0. optDouble also gives 0.0 for a
        // value it cannot read as a number.
        if (o.has(k) && !o.isNull(k)) {
            val v = o.optDouble(k, 0.0)
            if (!v.isNaN()) return v
        }
        return 0.0
    }

    /**
     * "আজ" = আজকের তারিখ; পেছনে = "গতকাল" / "১০/৭" ইত্যাদি। key = YYYY-MM-DD;
     * label = UI-তে দেখানোর জন্য bilingual।
     */
    fun dayKey(ago: Int, now: Long = System.currentTimeMillis()): String {
        val f = SimpleDateFormat("yyyy-MM-dd", Locale.US).apply { timeZone = DHAKA }
        // Formats noon of the chosen day instead of its midnight, so the key stays inside that day
        // even if the midnight instant is off by an hour.
        return f.format(Date(dayStart(ago, now) + 12L * 60L * 60L * 1000L))
    }

    fun dayLabel(ago: Int, now: Long = System.currentTimeMillis()): String = when (ago) {
        0 -> tr("Today", "আজ")
        1 -> tr("Yesterday", "গতকাল")
        else -> {
            // Day and month come from the same Dhaka midnight that dayKey uses.
            val cal = Calendar.getInstance(DHAKA).apply { timeInMillis = dayStart(ago, now) }
            // Calendar months start at zero, hence the +1. The year is left out, and num reformats
            // the digits for display.
            num("${cal.get(Calendar.DAY_OF_MONTH)}/${cal.get(Calendar.MONTH) + 1}") // e.g. ১০/৭
        }
    }

    /**
     * ঢাকা সময়ে `ago` দিন আগের মধ্যরাতের epoch।
     */
    fun dayStart(ago: Int, now: Long = System.currentTimeMillis()): Long {
        // Zeroing the time fields first makes ago=0 today's Dhaka midnight. ago=2 is then the
        // midnight two calendar days earlier, and Calendar handles month and year rollover.
        val cal = Calendar.getInstance(DHAKA).apply {
            timeInMillis = now
            set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
            add(Calendar.DAY_OF_MONTH, -ago)
        }
        return cal.timeInMillis
    }

    /** ৮ দিন পরে ফাইনাল হওয়ার নোট। */
    fun finalNote(): String = tr("A day's accounts become final after 8 days", "৮ দিন পরে দিনের হিসাব পাকা হয়")

    /**
     * পেমেন্ট-পদ্ধতি অনুযায়ী ভাগ: নগদ/বিকাশ/নগদ(nagad)/কার্ড/অন্য (byMethod)।
     */
    private fun flow(o: JSONObject?): DayEndFlow {
        // A missing summary object or missing byMethod gives a DayEndFlow built from its
        // constructor defaults.
        val m = o?.optJSONObject("byMethod") ?: return DayEndFlow()
        return DayEndFlow(
            cash = d(m, "cash"), bkash = d(m, "bkash"), nagad = d(m, "nagad"),
            card = d(m, "card"), other = d(m, "other"),
        )
    }

    /** export CSV — সার্ভার url দিলে "url:" সহ, না হলে BOM-সহ CSV, ফাইলনাম ও সারির সংখ্যা। */
    suspend fun exportCsv(kind: String, bizId: String, month: String): Triple<String, String, Int> {
        // The cast throws if the server reply is not a JSON object.
        val obj = call("invoice_export_csv", JSONObject().put("kind", kind).put("bizId", bizId).put("month", month)) as JSONObject
        val url = str(obj, "url")
        // When the server gives a download url, the file name is empty, and the count defaults to
        // 1 if the reply has none.
        if (url.isNotBlank()) return Triple("url:$url", "", obj.optInt("count", 1))
        val csv = str(obj, "csv")
        // A byte-order mark is added only when it is not already there, so the CSV never starts
        // with two of them.
        val data = (if (csv.startsWith("\uFEFF")) csv else "\uFEFF$csv")
        val raw = str(obj, "filename")
        // A server file name is kept only if it ends in .csv; otherwise the name is built from
        // kind and month.
        val file = if (raw.endsWith(".csv")) raw else "demoapp-receipts-$kind-$month.csv"
        // হেডার সারি বাদ দিয়ে গণনা
        val rows = if (obj.has("count")) obj.optInt("count") else csv.lines().count { it.isNotBlank() } - 1
        // rows uses the server count when present. Otherwise it counts non-blank lines minus the
        // header: a header plus three data lines gives 3.
        return Triple(data, file, rows)
    }

    private fun objs(arr: JSONArray?): List<JSONObject> {
        if (arr == null) return emptyList()
        // mapNotNull drops array entries that are not objects, so a bad element is skipped instead
        // of failing the whole list.
        return (0 until arr.length()).mapNotNull { arr.optJSONObject(it) }
    }

    /** wire → DayEndSummary */
    fun parse(o: JSONObject): DayEndSummary {
        // Missing nested objects give null for writeOffs, shortAtCount and nostock, and 0 for
        // their totals and counts. When voidsTotal is missing, the totals of the voids array are
        // summed and passed through InvoiceText.r2.
        return DayEndSummary(
            day = str(o, "day"),
            kind = str(o, "kind"),
            receipts = o.optInt("receipts"),
            total = d(o, "total"),
            byIssuer = objs(o.optJSONArray("byIssuer")).map {
                // These arguments are positional, so their order must match the DayEndIssuer
                // constructor: uid, name, receipts, total, received, voids.
                DayEndIssuer(str(it, "uid"), str(it, "name"), it.optInt("receipts"), d(it, "total"), d(it, "received"), it.optInt("voids"))
            },
            voids = objs(o.optJSONArray("voids")).map {
                DayEndVoid(
                    id = str(it, "id"),
                    no = str(it, "no"),
                    total = d(it, "total"),
                    reason = str(it, "reason"),
                    note = str(it, "note"),
                    at = InvoiceApi.time(it, "at"),
                    byName = str(it, "byName"),
                    refunded = d(it, "refunded"),
                    held = d(it, "held"),
                )
            },
            bigDiscounts = objs(o.optJSONArray("bigDiscounts")).map {
                // The fields go in positionally as id, no, total, discount, pct.
                DayEndDisc(str(it, "id"), str(it, "no"), d(it, "total"), d(it, "discount"), it.optInt("pct"))
            },
            belowPrice = objs(o.optJSONArray("belowPrice")).map {
                // price is what the item sold for and itemPrice is the item's listed price; both
                // are passed in that order.
                DayEndBelow(str(it, "id"), str(it, "no"), str(it, "name"), d(it, "qty"), d(it, "price"), d(it, "itemPrice"))
            },
            writeOffs = o.optJSONObject("writeOffs")?.let { w ->
                objs(w.optJSONArray("items")).map {
                    DayEndWriteOff(str(it, "name"), d(it, "qty"), d(it, "loss"), str(it, "reason"), str(it, "note"))
                }
            },
            writeOffLoss = o.optJSONObject("writeOffs")?.let { d(it, "loss") } ?: 0.0,
            nostock = o.optJSONObject("nostock")?.let { ShopAccounts.nostock(it) },
            received = flow(o.optJSONObject("received")),
            refunded = flow(o.optJSONObject("refunds")),
            dueAmount = o.optJSONObject("due")?.let { d(it, "amount") } ?: 0.0,
            dueCount = o.optJSONObject("due")?.optInt("n") ?: 0,
            voidsTotal = if (o.has("voidsTotal")) d(o, "voidsTotal")
            else InvoiceText.r2(objs(o.optJSONArray("voids")).sumOf { d(it, "total") }),
            shortAtCount = o.optJSONObject("shortAtCount")?.let { sa ->
                objs(sa.optJSONArray("items")).map {
                    DayEndWriteOff(str(it, "name"), d(it, "qty"), d(it, "loss"), str(it, "reason"))
                }
            },
            shortLoss = o.optJSONObject("shortAtCount")?.let { d(it, "loss") } ?: 0.0,
            deliveryCount = o.optJSONObject("bySource")?.optJSONObject("online")?.optInt("n") ?: 0,
            deliveryNet = o.optJSONObject("bySource")?.optJSONObject("online")?.let { d(it, "net") } ?: 0.0,
            advancesInCount = o.optJSONObject("advancesIn")?.optInt("n") ?: 0,
            advancesInTotal = o.optJSONObject("advancesIn")?.let { d(it, "total") } ?: 0.0,
        )
    }

    /** d-tap — দিন শেষ (wire → DayEndSummary) */
    suspend fun summary(kind: String, bizId: String, day: String): DayEndSummary {
        val payload = JSONObject().put("kind", kind).put("bizId", bizId).put("day", day)
        // Throws if the reply is not a JSON object, just like the cast in exportCsv.
        val o = call("invoice_day_summary", payload) as JSONObject

        return parse(o)
    }

    /**
     * Zero or negative timestamps give an empty string, so a missing time shows as blank.
     */
    fun time(at: Long): String = if (at <= 0L) "" else Rules.formatTime(at)

    /**
     * Any kind other than the three listed gets the generic label.
     */
    fun totalLabel(kind: String): String = when (kind) {
        "pharmacy" -> tr("Total sales", "মোট বিক্রি")
        "chamber" -> tr("Total fees", "মোট ফি")
        "lab" -> tr("Total bills", "মোট বিল")
        else -> tr("Total", "মোট")
    }
}
