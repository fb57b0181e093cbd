package com.garreto.blood.core

import android.content.Context
import com.garreto.blood.core.data.AuthRepository
import com.garreto.blood.core.net.ServerApi
import com.garreto.blood.core.net.ServerError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONObject
import java.util.concurrent.CancellationException

/**
 * Owner-gated feature toggles, mirrored locally and refreshed from the server.
 * A feature whose key is not ON reads as off.
 */
object Features {
    // ── feature ids ──
    const val CALLS_AUDIO = "calls_audio"
    const val CALLS_VIDEO = "calls_video"
    const val APPT_VIDEO = "appt_video"
    const val CHAT = "chat"
    const val CHAT_MEDIA = "chat_media"
    const val ONLINE_CHAMBER = "online_chamber"
    const val INV_PHARMACY = "inv_pharmacy"
    const val INV_LAB = "inv_lab"
    const val INV_CHAMBER = "inv_chamber"
    const val INV_AMBULANCE = "inv_ambulance"
    const val MY_EXPENSES = "my_expenses"
    const val DESKTOP = "desktop"
    const val PAY_MANUAL = "pay_manual"
    const val PAY_CHAMBER_ADVANCE = "pay_chamber_advance"
    const val PAY_DELIVERY = "pay_delivery"
    const val PAY_LAB = "pay_lab"
    const val PAY_AMBULANCE = "pay_ambulance"
    const val PAY_DUE = "pay_due"
    const val PAY_BKASH_PGW = "pay_bkash_pgw"
    const val PAY_BIZ_PGW = "pay_biz_pgw"
    const val PAY_REPORT_REVIEW = "pay_report_review"
    const val PRACTICE_SYSTEMS = "practice_systems"
    const val PRO_PHYSIO = "pro_physio"
    const val PRO_PSYCHOLOGIST = "pro_psychologist"
    const val HEALTH_CONSENT = "health_consent"
    const val TITLE_GUARD = "title_guard"
    const val STOCK_MODE = "stock_mode"
    const val RX_AVAIL = "rx_avail"
    const val HOME_CARE = "home_care"
    const val BIZ_DAYS_OFF = "biz_days_off"
    const val PHARM_SUPPLIERS = "pharm_suppliers"
    const val CASH_COUNT = "cash_count"
    const val AMB_EXPENSES = "amb_expenses"
    const val BIZ_REVIEWS = "biz_reviews"
    const val RATE_LAB = "rate_lab"
    const val RATE_BLOODBANK = "rate_bloodbank"
    const val RATE_DOCTOR = "rate_doctor"
    const val LAB_STOCK = "lab_stock"
    const val CHAMBER_NOTICE = "chamber_notice"
    const val LAB_COLLECTORS = "lab_collectors"
    const val BANK_COUNTS = "bank_counts"
    const val BANK_OFFERS = "bank_offers"
    const val BLOOD_CAMPS = "blood_camps"
    const val ORG_MEMBERS = "org_members"
    /**
     * These two are not feature keys and are not in KEYS.
     */
    const val PUSH_TYPE = "features_changed"
    const val OFF_CODE = "feature_off"

    const val AMB_DOC_EXPIRY = "amb_doc_expiry"
    const val AMB_SCHEDULED = "amb_scheduled"
    const val AMB_LOCATION = "amb_location"
    const val HOME_BOOKINGS = "home_bookings"
    const val HOME_FEES = "home_fees"
    const val INV_HOME = "inv_home"
    const val PAY_HOME = "pay_home"
    const val SAFETY_CHECKIN = "safety_checkin"
    const val CHAMBER_AGAIN_FEE = "chamber_again_fee"

    const val RX_TEMPLATES = "rx_templates"
    const val DIET_CHART = "diet_chart"
    const val WEIGHT_LOG = "weight_log"
    const val PHYSIO_EXERCISES = "physio_exercises"
    const val STOCK_ALERTS = "stock_alerts"
    const val BIZ_CONTACT = "biz_contact"
    const val PRO_PACKAGES = "pro_packages"
    const val PRO_PAY_ALL = "pro_pay_all"
    const val PSY_NEXT = "psy_next"

    /** Every known key. */
    val KEYS = listOf(
        CALLS_AUDIO, CALLS_VIDEO, APPT_VIDEO, CHAT, CHAT_MEDIA, ONLINE_CHAMBER,
        INV_PHARMACY, INV_LAB, INV_CHAMBER, INV_AMBULANCE, MY_EXPENSES, DESKTOP,
        PAY_MANUAL, PAY_CHAMBER_ADVANCE, PAY_DELIVERY, PAY_LAB, PAY_AMBULANCE,
        PAY_DUE, PAY_BKASH_PGW, PAY_BIZ_PGW, PAY_REPORT_REVIEW,
        PRACTICE_SYSTEMS, PRO_PHYSIO, PRO_PSYCHOLOGIST, HEALTH_CONSENT,
        TITLE_GUARD, STOCK_MODE, RX_AVAIL, HOME_CARE, BIZ_DAYS_OFF,
        PHARM_SUPPLIERS, CASH_COUNT, AMB_EXPENSES, BIZ_REVIEWS,
        RATE_LAB, RATE_BLOODBANK, RATE_DOCTOR, LAB_STOCK,
        LAB_COLLECTORS, BANK_COUNTS, BANK_OFFERS, BLOOD_CAMPS, ORG_MEMBERS,
        AMB_DOC_EXPIRY, AMB_SCHEDULED, AMB_LOCATION, HOME_BOOKINGS, HOME_FEES,
        INV_HOME, PAY_HOME, SAFETY_CHECKIN, CHAMBER_NOTICE, CHAMBER_AGAIN_FEE,
        RX_TEMPLATES, DIET_CHART, WEIGHT_LOG, PHYSIO_EXERCISES, STOCK_ALERTS,
        BIZ_CONTACT, PRO_PACKAGES, PRO_PAY_ALL, PSY_NEXT,
    )

    // false = OFF; an ABSENT key reads false too (fail closed)
    private val _keys = MutableStateFlow<Map<String, Boolean>>(emptyMap())
    val keys: StateFlow<Map<String, Boolean>> = _keys.asStateFlow()

    // version counter of the current mapping
    @Volatile
    var version = 0L
        private set

    // the uid the cache was fetched for
    @Volatile private var forUid: String? = null
    @Volatile private var lastAt = 0L

    // fetch-coalescing: a second caller waits for the first, then the gap
    // check inside sees the fresh fetch and skips.
    private val mutex = Mutex()

    private const val MIN_GAP_MS = 60_000L
    private const val FILE = "features"

    /**
     * SupervisorJob keeps one failed refresh from cancelling the scope for later launches.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var appContext: Context? = null

    /** Loads the persisted mirror synchronously. */
    fun init(context: Context) {
        // Assigned before the read, so ensureInit does not run init again even when nothing was
        // persisted or parsing failed.
        appContext = context.applicationContext
        val s = context
            .getSharedPreferences(FILE, Context.MODE_PRIVATE)
            .getString("json", null) ?: return
        try {
            val o = JSONObject(s)
            // set stores a null uid as "", so the empty string maps back to null here.
            forUid = o.optString("uid").ifEmpty { null }
            version = o.optLong("v", 0)
            _keys.value = parse(o)
        } catch (e: Throwable) {
            // Unreadable JSON is ignored and the map stays empty, so every feature reads off.
            // Coroutine cancellation is rethrown; a timeout counts as an ordinary failure.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
        }
    }

    /** Runs [init] only if it has not run yet. */
    fun ensureInit(context: Context) {
        if (appContext == null) init(context)
    }

    /** Drops the mapping and forgets when it was last fetched. */
    fun clear() {
        set(emptyMap(), 0L, null)
        // set stamps lastAt with the current time; resetting it makes the next unforced refresh
        // fetch instead of being skipped.
        lastAt = 0L
    }

    /** Refresh in the background; skipped within [MIN_GAP_MS] of the last fetch for the same uid. */
    fun refreshSoon() {
        scope.launch { refresh(force = false) }
    }

    /** The message shown for a feature that is not available yet. */
    fun soonText(): String =
        tr("This feature is coming soon", "এই সুবিধা শিগগির আসছে")

    /** Did this failure come from a switched-off feature? */
    fun isFeatureOff(e: Throwable): Boolean =
        (e as? ServerError)?.code == "feature_off"

    fun onPush() {
        // Forced, so MIN_GAP_MS is ignored; it still waits for any fetch already holding the lock.
        scope.launch { refresh(force = true) }
    }

    /** Reads the live map. */
    fun on(key: String): Boolean = _keys.value[key] == true

    fun parse(o: JSONObject): Map<String, Boolean> {
        val m = o.optJSONObject("keys") ?: return emptyMap()
        val out = LinkedHashMap<String, Boolean>()
        val it = m.keys()
        // Only a JSON boolean true turns a key on; "true", 1 or null read as off. With no "keys"
        // object the map is empty and every feature is off.
        while (it.hasNext()) { val k = it.next(); out[k] = m.opt(k) == true }
        return out
    }

    /**
     * Fetch the mapping. On failure the last good mirror stays. Unforced calls
     * are skipped within [MIN_GAP_MS] of the last fetch for the same uid.
     */
    suspend fun refresh(force: Boolean = true) {
        mutex.withLock {
        val uid = AuthRepository.currentUid
        // Checked inside the lock, so a caller that waited on a concurrent fetch sees the new
        // lastAt and skips. Example: fetched at t, an unforced call at t+30s is skipped and one at
        // t+60s fetches. A different uid, including null versus a uid, always fetches.
        val gap = !force && uid == forUid &&
            System.currentTimeMillis() - lastAt < MIN_GAP_MS
        if (gap) return
        val o = try {
            ServerApi.post("/api/community", JSONObject().put("action", "features"))
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            // A failed fetch leaves the map, version and lastAt untouched, so the next unforced
            // call retries at once.
            null
        }
        // never write a result that came back for a signed-out/changed uid
        if (o != null && AuthRepository.currentUid == uid) set(parse(o), o.optLong("v", 0), uid)
        }
    }

    /**
     * Replaces the whole map; keys left out read as off. By default the current version is kept
     * and the signed-in uid is taken.
     */
    fun set(
        keys: Map<String, Boolean>,
        version: Long = this.version,
        forUid: String? = AuthRepository.currentUid,
    ) {
        _keys.value = keys
        this.version = version
        this.forUid = forUid
        // Also stamped when set is called directly, which restarts the MIN_GAP_MS window.
        lastAt = System.currentTimeMillis()
        // Before init the new values live in memory only and are not persisted.
        val ctx = appContext ?: return
        val o = JSONObject().put("uid", forUid ?: "").put("v", version)
            .put("keys", JSONObject(keys as Map<*, *>))
        try {
            ctx.getSharedPreferences(FILE, Context.MODE_PRIVATE)
                .edit().putString("json", o.toString()).apply()
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
        }
    }

}
