package com.garreto.blood.doctor

import android.content.Context
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import org.json.JSONObject

/** Persisted finder filters, one JSON entry per type in shared preferences. */
object DoctorFilterPrefs {
    /**
     * Saved filters live under this file name, one key per finder type; renaming it drops every
     * saved filter.
     */
    private const val FILE = "doctor_filters"
    private const val DAY = 24L * 60 * 60 * 1000
    const val DATE_AHEAD_DAYS = 60

    fun today(now: Long = System.currentTimeMillis()): Long = ChamberClock.dhakaToday(now)
    /**
     * Int days times Long DAY is computed in Long: 60 × 86,400,000 = 5,184,000,000 ms past today.
     */
    fun dateMax(now: Long = System.currentTimeMillis()): Long = today(now) + DATE_AHEAD_DAYS * DAY

    // A stale saved date is dropped on read: it must be a whole day between
    // today and dateMax.
    fun dateOk(v: Long?, now: Long = System.currentTimeMillis()): Boolean =
        v != null && v % DAY == 0L && v >= today(now) && v <= dateMax(now)

    // The home-visit filter is only kept for the "doctor" type.
    fun homeVisitFilterFor(type: String): Boolean = type == "doctor"

    /**
     * With no saved entry the base filter is returned unchanged; base fields not set below are
     * carried through as they are.
     */
    fun load(context: Context, type: String, base: CareFilter): CareFilter = try {
        val json = context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getString(type, null)
            ?: return base
        // One corrupt entry must not break the screen.
        val o = JSONObject(json)
        // Every field is checked again on read, so an unknown or out-of-range value becomes null
        // or false instead of failing the load.
        base.copy(
            specialty = o.optString("specialty").ifBlank { null },
            day = o.optString("day").let { if (it == "today" || it == "tomorrow") it else null },
            date = o.optLong("date", -1L).takeIf { dateOk(it) },
            openNow = o.optBoolean("openNow"),
            minFee = if (o.has("minFee") && !o.isNull("minFee")) o.optInt("minFee", -1).takeIf { feeOk(it) } else null,
            // Pre-v2 saves used a max of 0 for no cap; treat it as no cap.
            maxFee = if (o.has("maxFee") && !o.isNull("maxFee")) o.optInt("maxFee", -1).takeIf { feeOk(it) }?.takeIf { it > 0 || o.optInt("v") >= 2 } else null,
            hospitalQ = o.optString("hospitalQ").take(60),
            gender = o.optString("gender").takeIf { it == "male" || it == "female" },
            online = o.optBoolean("online") && Practice.onlineCapable(type),
            system = o.optString("system").takeIf { it in Practice.SYSTEM_LIST },
            homeVisit = o.optBoolean("homeVisit") && homeVisitFilterFor(type),
        )
    } catch (e: Throwable) {
        // Cancellation still propagates; any other failure falls back to the base filter.
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        // TimeoutCancellationException is a CancellationException but is not rethrown; a timeout
        // also yields the base filter.
        base
    }

    fun save(context: Context, type: String, f: CareFilter) {
        // Writes "v" 2 so load keeps a saved max fee of 0 as a real cap.
        try {
            // A failed prefs write must not crash the caller.
            val o = JSONObject()
                .put("specialty", f.specialty ?: "")
                .put("day", f.day ?: "")
                .put("openNow", f.openNow)
                .put("minFee", f.minFee ?: JSONObject.NULL)
                .put("maxFee", f.maxFee ?: JSONObject.NULL)
                .put("hospitalQ", f.hospitalQ)
                .put("date", f.date ?: JSONObject.NULL)
                .put("v", 2)
                .put("gender", f.gender ?: "")
                .put("online", f.online)
                .put("system", f.system ?: "")
                .put("homeVisit", f.homeVisit)
            // apply() updates the in-memory prefs at once and writes to disk in the background, so
            // a disk failure is not reported here.
            context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putString(type, o.toString()).apply()
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
        }
    }

    // The -1 "unset" read and out-of-range values carry nothing to restore.
    private fun feeOk(p: Int): Boolean = p in 0..100_000
}
