package com.garreto.blood.rx

import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.garreto.blood.MainActivity
import com.garreto.blood.MedAlarmReceiver
import com.garreto.blood.R
import com.garreto.blood.account.CareMode
import com.garreto.blood.core.AppPrefs
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.core.Rules
import com.garreto.blood.core.security.IntentAuth
import com.garreto.blood.core.security.LocalSeal
import com.garreto.blood.doctor.strings
import com.garreto.blood.notify.Notifier
import java.util.Calendar
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import org.json.JSONArray
import org.json.JSONObject

/**
 * Medicine reminders. Each prescription's plan is stored locally (sealed),
 * and one alarm is kept for the earliest upcoming dose across all plans.
 * A plan made under care mode records the client's uid and name.
 */
object MedAlarms {

    private const val PREFS = "med_alarms"

    private const val CARE_UID = "asUid"
    private const val CARE_NAME = "patient"

    const val CHANNEL = "med_reminders"

    /**
     * How far ahead a dose is treated as due now.
     */
    const val EARLY_MS = 60_000L

    /**
     * Past this lateness a dose is reported as missed rather than rung.
     */
    const val LATE_MS = 30 * 60_000L

    private const val CONTINUE_DAYS = 90

    private const val MAX_MISSED_TIMES = 6

    private const val WARN_DAYS = 3

    /**
     * A fixed id, so each missed report replaces the one before.
     */
    const val MISSED_ID = 7103

    /**
     * A fixed id, so each ending warning replaces the one before.
     */
    const val ENDING_ID = 7104

    val DEFAULT_TIMES: List<String> = MedDose.DEFAULT_TIMES

    fun slotsOf(dose: String): List<Int> = MedDose.slotsOf(dose)

    fun slotLabel(i: Int): String = when (i) {
        0 -> tr("Morning", "সকাল")
        1 -> tr("Noon", "দুপুর")
        2 -> tr("Evening", "সন্ধ্যা")
        else -> tr("Night", "রাত")
    }

    /** Named medicines the planner would skip (no dose slots), in order. */
    fun skipped(rx: Rx): List<RxMed> =
        rx.medicines.filter { it.name.isNotBlank() && slotsOf(it.dose).isEmpty() }

    /** True when at least one medicine has dose slots to alarm for. */
    fun canAlarm(rx: Rx): Boolean =
        rx.medicines.any { slotsOf(it.dose).isNotEmpty() }

    fun canRing(context: Context): Boolean =
        NotificationManagerCompat.from(context).areNotificationsEnabled()

    fun isOn(context: Context, rxId: String): Boolean =
        plans(context).has(rxId)

    /** Whether any stored plan was made under care mode. */
    fun hasCarePlans(context: Context): Boolean {
        val p = plans(context)
        return ids(p).any { p.optJSONObject(it)?.optString(CARE_UID).orEmpty().isNotBlank() }
    }

    private fun ids(json: JSONObject): List<String> = json.keys().asSequence().toList()

    private fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** Stored plans by prescription id; empty when missing or unreadable. */
    private fun plans(context: Context): JSONObject =
        try {
            val raw = prefs(context).getString("plans", null)
            // When open yields null, the stored text is parsed as it is.
            JSONObject(raw?.let { LocalSeal.open(it) ?: it } ?: "{}")
        } catch (e: Throwable) {
            // Coroutine cancellation is rethrown so it still propagates. A timeout is a
            // CancellationException too, but here it is treated like any other failure, and an
            // unreadable store reads as empty.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            JSONObject()
        }

    private fun savePlans(context: Context, json: JSONObject) {
        prefs(context).edit()
            .putString("plans", LocalSeal.seal(json.toString(), androidKeystore = true))
            .apply()
    }

    // ── The plan ────────────────────────────────────────────────────────────────

    /** One dose instant of a stored plan. */
    data class Dose(
        val rxId: String,
        val at: Long,
        val name: String,        // the medicine's title
        val label: String,       // display line: name — dose · timing
        val base: String,        // bare lowercased name — the grouping key
        val created: Long,       // the prescription's createdAt — "newer wins"
        val open: Boolean,       // open-ended course
    )

    /** Build the stored plan from a prescription. */
    internal fun plan(
        meds: List<RxMed>,
        doctor: String,
        createdAt: Long,
        times: List<String>,
        from: Long,
        now: Long,
    ): JSONObject {
        val arr = JSONArray()
        for (m in meds) {
            val slots = slotsOf(m.dose)
            if (slots.isEmpty()) continue
            arr.put(JSONObject()
                .put("name", m.title)
                .put("base", m.name.trim().lowercase())
                .put("dose", m.dose)
                .put("timing", m.timing)
                .put("slots", JSONArray(slots))
                .put("days", if (m.days > 0) m.days else CONTINUE_DAYS)
                .put("open", m.days <= 0))
        }
        return JSONObject()
            .put("from", from)
            .put("seen", now)
            .put("doctor", doctor)
            .put("created", createdAt)
            .put("times", JSONArray(times))
            .put("meds", arr)
    }

    /** Every dose a stored plan owes, flattened, in medicine order. */
    internal fun doses(rxId: String, p: JSONObject): List<Dose> {
        // Plans stored with a "start" key are still read; with neither key the start is 0.
        val from = p.optLong("from", p.optLong("start"))
        val times = p.optJSONArray("times").strings()
            .ifEmpty { DEFAULT_TIMES }
        val meds = p.optJSONArray("meds") ?: JSONArray()
        val created = p.optLong("created")
        val asUid = p.optString(CARE_UID)
        // A care-mode plan prefixes each label with the patient's name.
        val who = p.optString(CARE_NAME)
            .takeIf { asUid.isNotBlank() && it.isNotBlank() }
            ?.let { "$it: " }.orEmpty()
        val out = mutableListOf<Dose>()
        for (i in 0 until meds.length()) {
            val m = meds.optJSONObject(i) ?: continue
            val slots = m.optJSONArray("slots") ?: JSONArray()
            val slotList = (0 until slots.length()).map { slots.getInt(it) }
            // Label: name — dose · timing (timing left out when blank).
            val name = m.optString("name")
            val dose = num(m.optString("dose"))
            val timing = RxText.timing(m.optString("timing"))
            val label = who + name + " — " + dose + (if (timing.isBlank()) "" else " · $timing")
            for (due in MedDose.doseTimes(from, m.optInt("days"), slotList, times)) {
                out += Dose(rxId, due, m.optString("name"),
                    label, m.optString("base"), created, m.optBoolean("open"))
            }
        }
        return out
    }

    /** Time of the plan's last dose, or null when its alarms are off. */
    fun endsAt(context: Context, rxId: String): Long? {
        val p = plans(context).optJSONObject(rxId) ?: return null
        // The result includes past doses. It is also null when the plan has no doses.
        return doses(rxId, p).maxOfOrNull { it.at }
    }

    /** Turn a prescription's alarms on. Returns how many future doses it
     *  will remind for; 0 stores nothing. */
    fun turnOn(context: Context, rx: Rx, times: List<String>,
               from: Long? = null, now: Long = System.currentTimeMillis()): Int {
        val p = plan(rx.medicines, rx.doctorName, rx.createdAt, times, from ?: now, now)
        CareMode.asUid.value?.let { uid ->
            p.put(CARE_UID, uid).put(CARE_NAME, CareMode.name.value)
        }
        // Only future doses count. With none, nothing is stored and the alarm is left as it was.
        val n = doses(rx.id, p).count { it.at > now }
        if (n == 0) return 0
        // put replaces any earlier plan for this prescription, which also resets its "seen" and
        // "warned".
        savePlans(context, plans(context).put(rx.id, p))
        schedule(context)
        return n
    }

    fun turnOff(context: Context, rxId: String) {
        savePlans(context, plans(context).apply { remove(rxId) })
        schedule(context)
    }

    // ── The single alarm ────────────────────────────────────────────────────────

    /** Last notified instant, capped a minute ahead; half an hour back when unset. */
    private fun seenOf(p: JSONObject, now: Long): Long =
        minOf(p.optLong("seen", now - LATE_MS), now + EARLY_MS)

    /** Set the one alarm for the earliest future dose across all plans, and
     *  drop plans that have nothing left to notify. */
    @SuppressLint("ScheduleExactAlarm")
    fun schedule(context: Context, now: Long = System.currentTimeMillis()) {
        val am = context.getSystemService(Context.ALARM_SERVICE) as? AlarmManager ?: return
        val pi = PendingIntent.getBroadcast(context, 7101,
            Intent(context, MedAlarmReceiver::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        // The same request code and receiver intent always give the same PendingIntent, so
        // cancelling first keeps at most one alarm set.
        am.cancel(pi)

        val plans = plans(context)
        val stale = mutableListOf<String>()
        var next: Long? = null
        for (rxId in ids(plans)) {
            val p = plans.optJSONObject(rxId)
            if (p == null) { stale += rxId; continue }
            // A plan is dropped only when no dose is left after its "seen" mark. A dose that is
            // past but not yet notified keeps the plan alive until notifyDue reports it.
            val doses = doses(rxId, p).filter { it.at > seenOf(p, now) }
            if (doses.isEmpty()) { stale += rxId; continue }
            // Only future doses set the alarm. Past doses that have not been notified are left for
            // the next notifyDue.
            val earliest = doses.filter { it.at > now }.minOfOrNull { it.at }
            if (earliest != null && (next == null || earliest < next)) next = earliest
        }
        if (stale.isNotEmpty()) {
            stale.forEach { plans.remove(it) }
            savePlans(context, plans)
        }
        val at = next ?: return
        // If exact alarms are refused or throw, the code falls through to the inexact alarm below.
        if (exactAllowed(context)) {
            try {
                am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at, pi)
                return
            } catch (e: Throwable) {
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
            }
        }
        // Exact alarms not allowed or refused: fall back to an inexact one.
        am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at, pi)
    }

    /** Can the phone ring at the exact dose minute? */
    fun exactAllowed(context: Context): Boolean {
        // Below API 31, exact alarms need no special access.
        if (Build.VERSION.SDK_INT < 31) return true
        val am = context.getSystemService(Context.ALARM_SERVICE) as? AlarmManager
            ?: return false
        return am.canScheduleExactAlarms()
    }

    /** Settings page granting exact alarms, or the app settings as fallback. */
    fun openExactSettings(context: Context) {
        if (Build.VERSION.SDK_INT < 31) return
        val opened = try {
            context.startActivity(Intent(
                Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM,
                Uri.parse("package:${context.packageName}"),
            ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            true
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            false
        }
        // If the exact-alarm page cannot be opened, the general settings page is shown instead.
        if (!opened) Notifier.openSystemSettings(context)
    }

    /** Superseded prescriptions whose alarms are still on and that the user
     *  has not been asked about yet. */
    fun staleFor(context: Context, list: List<Rx>): List<Rx> {
        val asked = prefs(context).getStringSet("stale_asked", emptySet()) ?: emptySet()
        return list.filter { rx ->
            rx.state?.pastReason == "superseded" &&
                rx.id !in asked &&
                isOn(context, rx.id)
        }
    }

    fun markStaleAsked(context: Context, ids: Collection<String>) {
        // The set returned by getStringSet must not be changed, so a copy is made and written
        // back.
        val set = (prefs(context).getStringSet("stale_asked", emptySet()) ?: emptySet()).toMutableSet()
        set += ids
        prefs(context).edit().putStringSet("stale_asked", set).apply()
    }

    // ── Care mode ───────────────────────────────────────────────────────────────

    /** Drops care-mode plans of patients no longer under care; returns how many. */
    fun pruneCare(context: Context, activePatients: Set<String>): Int {
        val p = plans(context)
        val gone = p.keys().asSequence().filter { rxId ->
            val asUid = p.optJSONObject(rxId)?.optString(CARE_UID).orEmpty()
            asUid.isNotBlank() && asUid !in activePatients
        }.toList()
        if (gone.isEmpty()) return 0
        // Plans made outside care mode have no uid and are never pruned here.
        gone.forEach(p::remove)
        savePlans(context, p)
        schedule(context)
        return gone.size
    }

    // ── Notifying ───────────────────────────────────────────────────────────────

    private fun labelsOf(doses: List<Dose>): List<String> {
        // How many prescriptions share each medicine name.
        val groups = doses.filter { it.base.isNotBlank() }.groupBy { it.base }
            .mapValues { (_, g) -> g.map { it.rxId }.distinct().size }
        // The newest prescription per name, to tell the copies apart.
        val newest = doses.groupBy { it.base }
            .mapValues { (_, g) -> g.maxOf { it.created } }
        return doses.map { d ->
            val doctors = groups[d.base] ?: 0
            // A copy counts as earlier when a newer prescription holds the same base name. Names
            // with a blank base never get a tag, because they are left out of the group count.
            val earlier = d.created < (newest[d.base] ?: d.created)
            val why = if (earlier) tr("Earlier prescription", "আগের কাগজের") else tr("Newer prescription", "নতুন কাগজের")
            val tag = if (doctors > 1) " · $why" else ""
            "${d.label}$tag"
        }
    }

    /** Dose lines sorted by time; when they span several times, or [headed]
     *  is set, each time gets its own heading. */
    internal fun bodyLines(doses: List<Dose>, now: Long, headed: Boolean): List<String> {
        val sorted = doses.sortedBy { it.at }
        val labels = labelsOf(sorted)
        // A single time without a heading gives bare labels, with no bullets.
        if (!headed && sorted.map { it.at }.distinct().size <= 1) return labels
        val out = mutableListOf<String>()
        // The sentinel makes sure the first dose always opens a heading.
        var last = Long.MIN_VALUE
        for (i in sorted.indices) {
            if (sorted[i].at != last) {
                last = sorted[i].at
                out += timeHeader(last, now)
            }
            out += "• ${labels[i]}"
        }
        return out
    }

    private fun timeHeader(at: Long, now: Long): String {
        val time = Calendar.getInstance().run {
            timeInMillis = at; Rules.formatTime(get(Calendar.HOUR_OF_DAY), get(Calendar.MINUTE))
        }
        // Today: time only; yesterday and older get a day prefix.
        val today = MedDose.dayStart(now)
        return when {
            at >= today -> time
            at >= today - 86_400_000L ->
                "${tr("Yesterday", "গতকাল")} $time"
            else -> "${Rules.formatDate(MedDose.localDayAsUtc(at))} $time"
        }
    }

    private fun postDue(context: Context, doses: List<Dose>, now: Long) {
        val lines = bodyLines(doses, now, false)
        val at = doses.maxOf { it.at }
        // The id is the due minute of the latest dose, so a new post for the same minute replaces
        // the old one and other minutes get their own. Minutes since the epoch fit easily in an
        // Int.
        post(context, (at / 60_000).toInt(),
            tr("Time for your medicine", "ওষুধ খাওয়ার সময়"),
            lines.firstOrNull() ?: "", lines)
    }

    /** Doses more than half an hour late; only the latest few times are listed. */
    private fun postMissed(context: Context, doses: List<Dose>, now: Long) {
        val slots = doses.map { it.at }.distinct().sorted()
        // Times are sorted ascending, so the latest six are kept. For example, 8 missed times show
        // 6 and add "2 earlier times are not shown".
        val shown = slots.takeLast(MAX_MISSED_TIMES)
        val rest = slots.size - shown.size
        val lines = mutableListOf<String>()
        lines += tr("Check whether you took these.",
            "এগুলো খেয়েছেন কি না দেখে নিন।")
        lines += bodyLines(doses.filter { it.at in shown }, now, true)
        if (rest > 0) lines += tr("$rest earlier times are not shown.",
            "আগের আরও ${num(rest)}টা বেলা দেখানো হয়নি।")
        post(context, MISSED_ID,
            tr("Medicine time passed", "ওষুধ খাওয়ার সময় পেরিয়ে গেছে"),
            lines.first(), lines)
    }

    /** Medicines of an open-ended course and the time of its last dose. */
    class EndNote(val names: List<String>, val end: Long)

    private fun postEnding(context: Context, notes: List<EndNote>, now: Long) {
        val lines = notes.map { note ->
            val date = Rules.formatDate(MedDose.localDayAsUtc(note.end))
            val when_ = if (note.end <= now) tr("stopped on $date", "$date-এ থেমেছে")
                else tr("until $date", "$date পর্যন্ত")
            "${note.names.joinToString(", ")} — $when_"
        } + tr("To keep the alarm going, open the prescription and turn it " +
            "on again.",
            "অ্যালার্ম চালু রাখতে প্রেসক্রিপশন খুলে আবার চালু করুন।")
        /**
         * The headline says "stopped" if any of the courses has already ended.
         */
        val stricken = notes.any { it.end <= now }
        val headline = if (stricken) tr("Medicine alarm has stopped", "ওষুধের অ্যালার্ম থেমে গেছে")
            else tr("Medicine alarm ends soon", "ওষুধের অ্যালার্ম শিগগির শেষ হবে")
        post(context, ENDING_ID, headline,
            lines.first(), lines)
    }

    @SuppressLint("MissingPermission")
    private fun post(context: Context, id: Int, title: String, text: String, lines: List<String>) {
        // Creating a channel that already exists keeps the settings the user chose for it.
        if (Build.VERSION.SDK_INT >= 26) {
            val nm = context.getSystemService(Context.NOTIFICATION_SERVICE)
                as NotificationManager
            nm.createNotificationChannel(NotificationChannel(CHANNEL,
                tr("Medicine reminders", "ওষুধ খাওয়ার অ্যালার্ম"),
                NotificationManager.IMPORTANCE_HIGH))
        }
        // FLAG_UPDATE_CURRENT makes each post's extras replace those of the earlier PendingIntent
        // with this request code.
        val launch = PendingIntent.getActivity(context, 7102,
            Intent(context, MainActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                putExtra("type", "rx")
                IntentAuth.stamp(context, this)
            },
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val n = NotificationCompat.Builder(context, CHANNEL)
            .setSmallIcon(R.drawable.ic_medication)
            .setContentTitle(title)
            .setContentText(text)
            .setStyle(NotificationCompat.BigTextStyle().bigText(lines.joinToString("\n")))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_REMINDER)
            .setAutoCancel(true)
            .setContentIntent(launch)
            .setVisibility(NotificationCompat.VISIBILITY_SECRET)
            .build()
        NotificationManagerCompat.from(context).notify(id, n)
    }

    /** Posts whatever is due and re-arms the alarm; a failure in one does
     *  not stop the other. */
    fun resume(context: Context) {
        // notifyDue runs first, so the new "seen" marks are in place before schedule drops
        // finished plans.
        try {
            notifyDue(context)
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
        }
        try {
            schedule(context)
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
        }
    }

    /** Push the due doses, report late ones and warn on ending courses. */
    @SuppressLint("MissingPermission")
    fun notifyDue(context: Context, now: Long = System.currentTimeMillis()) {
        try {
            // A failure here does not stop the reminders from being posted.
            AppPrefs.init(context)
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
        }
        val p = plans(context)
        val horizon = now + EARLY_MS
        val due = mutableListOf<Dose>()
        val nearEnd = mutableListOf<EndNote>()
        var dirty = false
        for (rxId in ids(p)) {
            val plan = p.optJSONObject(rxId) ?: continue
            val doses = doses(rxId, plan)
            val seenBefore = seenOf(plan, now)
            // Doses not notified yet, up to a minute ahead.
            due += doses.filter { it.at > seenBefore && it.at <= horizon }
            // Moving "seen" to the horizon marks every dose up to a minute ahead as notified, so
            // the next run never posts them again. The write is skipped when the value has not
            // changed, which avoids a needless save.
            if (plan.optLong("seen", 0) != horizon) {
                plan.put("seen", horizon); dirty = true
            }
            // Open-ended courses: warn once when their last dose is near.
            val openEnded = doses.filter { it.open }
            if (openEnded.isNotEmpty() && !plan.optBoolean("warned")) {
                val end = openEnded.maxOf { it.at }
                // The warning is given once, when the last dose is 3 days away or less. The flag
                // is cleared only when turnOn stores a fresh plan.
                if (end - now <= WARN_DAYS * 86_400_000L) {
                    plan.put("warned", true)
                    nearEnd += EndNote(openEnded.map { it.name }.distinct(), end)
                    dirty = true
                }
            }
        }
        // "seen" and "warned" are saved before the permission check. Doses that come due while
        // posting is not allowed are therefore never posted later.
        if (dirty) savePlans(context, p)
        val armed = Build.VERSION.SDK_INT < 33 || ContextCompat.checkSelfPermission(context,
                android.Manifest.permission.POST_NOTIFICATIONS) ==
                android.content.pm.PackageManager.PERMISSION_GRANTED
        if (armed) {
            // On time: rung as due; more than half an hour late: reported as missed.
            val punctual = due.filter { now - it.at <= LATE_MS }
            val report = due.filter { now - it.at > LATE_MS }
            // Each post on its own, so one failure does not hide the others.
            if (punctual.isNotEmpty()) {
                try {
                    postDue(context, punctual, now)
                } catch (e: Throwable) {
                    if (e is CancellationException && e !is TimeoutCancellationException) throw e
                }
            }
            if (report.isNotEmpty()) {
                try {
                    postMissed(context, report, now)
                } catch (e: Throwable) {
                    if (e is CancellationException && e !is TimeoutCancellationException) throw e
                }
            }
            if (nearEnd.isNotEmpty()) {
                try {
                    // The horizon is passed as "now", so a course whose last dose falls within the
                    // next minute is reported as stopped.
                    postEnding(context, nearEnd, horizon)
                } catch (e: Throwable) {
                    if (e is CancellationException && e !is TimeoutCancellationException) throw e
                }
            }
        }
    }
}
