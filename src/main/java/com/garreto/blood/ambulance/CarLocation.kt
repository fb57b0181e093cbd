package com.garreto.blood.ambulance

import android.content.Context
import android.content.SharedPreferences

import androidx.compose.runtime.mutableIntStateOf

import com.garreto.blood.account.LoginGate
import com.garreto.blood.core.Features
import com.garreto.blood.core.data.LocationHelper

import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap

import kotlinx.coroutines.TimeoutCancellationException

import org.json.JSONObject

/**
 * إرسال موقع سيّارات الإسعاف: الإذن المحفوظ، والسيّارات التي يُرسَل موقعها، وما رفضه الخادم.
 */
object CarLocation {

    private const val PREFS = "car_location"

    val kick = mutableIntStateOf(0)
    /** الفاصل الافتراضي بين الإرسالات بالثواني. */
    const val EVERY_S = 180

    /** بعد ردّ الخادم على إرسالٍ لسيّارة: تُحذف من القائمة إن لم يُبقِها الخادم. */
    fun afterPing(cars: List<String>, car: String, answer: JSONObject): List<String> =
        if (answer.optBoolean("kept", true)) cars else cars - car

    /** آخِر إذنٍ حُفظ، أو null إن لم يُحفظ شيء. */
    fun cached(context: Context): LocConsent? = try {
        val p = prefs(context)
        // `remember` always writes "share", so its absence means no consent was ever saved.
        if (!p.contains("share")) null else LocConsent(
            share = p.getBoolean("share", false),
            role = p.getString("role", null),
            ownerShare = p.getBoolean("ownerShare", false),
            every = p.getInt("every", EVERY_S),
        )
    } catch (e: Throwable) {
        // Cancellation is rethrown so the calling coroutine still stops. A timeout, which is a
        // subclass of it, is treated as an ordinary failure and yields null.
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        null
    }

    /** ما يُرسَل: السيّارات التي أقودها، ثمّ سيّاراتي المعتمدة في رحلة (أو الوحيدة المتاحة بلا سائقين). */
    fun carsToSend(own: List<Ambulance>, driving: List<Ambulance>): List<String> {
        val mine = own.filter { it.status == "approved" && it.onTrip } +
            own.filter { it.status == "approved" && it.available && !it.onTrip && own.size == 1 && it.drivers == 0 }
        val driven = driving.filter { a -> (a.status.isBlank() || a.status == "approved") && (a.available || a.onTrip) }
        // Driven cars come first, and `distinct` keeps the first occurrence. So a car in both
        // lists appears once, in driving order.
        return (driven + mine).map { it.id }.distinct()
    }

    /** مفتاح حالة السيّارة: الاعتماد، التوفّر، الرحلة، ووقت الانشغال. */
    fun stateKey(a: Ambulance): String =
        "${a.status}:${a.available}:${a.onTrip}:${a.busySince}"

    /** ما يُرسَل الآن: معرّف السيّارة ← مفتاح حالتها. */
    @Volatile private var keys: Map<String, String> = emptyMap()
    /**
     * سيّاراتٌ رُفض موقعُها — تُحفَظ بمفتاح حالتها: ما دامت الحالة كما هي لا تُرسَل،
     * وما إن تتبدّل تعود.
     */
    private val refused = java.util.concurrent.ConcurrentHashMap<String, String>()
    /**
     * Only cars in the last `sendingNow` set are recorded. The refusal is stored under the state
     * key they were sent with.
     */
    fun markRefused(car: String) { keys[car]?.let { refused[car] = it } }
    fun notRefused(cars: List<Ambulance>): List<Ambulance> = cars.filter {
        val k = stateKey(it)
        val r = refused[it.id]
        // A refusal holds only while the car's state key is unchanged. Once the key differs, the
        // entry is dropped and the car is sent again. With no entry, `r != k` is true, so the car
        // passes.
        if (r != null && r != k) refused.remove(it.id)   // تبدّلت الحالة ⇒ يُنسى الرفض
        r != k
    }

    fun sendingNow(cars: List<Ambulance>) { keys = cars.associate { it.id to stateKey(it) } }

    /** رفضٌ يوقف الإرسال كلّه: لا موافقة، أو أطفأ المالك المشاركة. */
    fun stopsAll(answer: org.json.JSONObject): Boolean =
        !answer.optBoolean("kept", true) && answer.optString("why") in setOf("no_consent", "owner_off")

    /** يجلب الإذن والسيّارات، ثمّ يبدأ خدمة الإرسال أو يوقفها. */
    suspend fun sync(context: Context) {
        if (!Features.on("amb_location") || LoginGate.isGuest()) { CarLocationService.stop(context); return }
        val fetched = (try {
            AmbLocationApi.get()
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            null
        })?.also { remember(context, it) }
        // Fresh consent wins, and the saved copy is the fallback. If neither exists, the service
        // is left as it is rather than stopped.
        val consent = fetched ?: cached(context) ?: return
        if (!consent.sends || !LocationHelper.hasPermission(context) || !CarLocationService.canShow(context)) {
            CarLocationService.stop(context); return
        }
        val mine = (try {
            Ambulances.mineAll()
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            null
        }) ?: return
        val own = mine.items
        val drive = own + mine.driving.map { it.car }
        val wanted = carsToSend(own, mine.driving.map { it.car })
        // لا يُرسَل لسيّارةٍ رُفض موقعها وحالتها كما كانت.
        val to = notRefused(drive.filter { it.id in wanted }.distinctBy { it.id })
        // This runs before the empty check, so the send set is reset to empty when nothing is
        // sent.
        sendingNow(to)
        val ids = to.map { it.id }
        if (ids.isEmpty()) { CarLocationService.stop(context); return }
        val names = (own + mine.driving.map { it.car }).associate { it.id to carLabel(it) }
        CarLocationService.start(context, ids, ids.mapNotNull { id -> names[id] }.joinToString(", "), consent.every)
    }

    private fun prefs(c: Context): SharedPreferences =
        c.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun remember(context: Context, c: LocConsent) {
        try {
            prefs(context).edit()
                .putBoolean("share", c.share).putString("role", c.role)
                .putBoolean("ownerShare", c.ownerShare).putInt("every", c.every)
                .apply()
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
        }
    }

    /** تُمسَح مع كل مغادرة للحساب: آخر إذنٍ لحسابٍ لا يمُتّ لمن يدخل بعده بصلة. */
    fun forget(context: Context) {
        refused.clear(); keys = emptyMap()
        try {
            prefs(context).edit().clear().apply()
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
        }
    }

    /** عند الخروج: يوقف الخدمة ويمسح ما حُفظ. */
    fun signedOut(context: Context) { CarLocationService.stop(context); forget(context) }
}
