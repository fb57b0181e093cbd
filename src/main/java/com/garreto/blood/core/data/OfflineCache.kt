package com.garreto.blood.core.data

import android.content.Context
import android.content.SharedPreferences

import com.garreto.blood.core.net.LoginRequired
import com.garreto.blood.core.net.ServerApi
import com.garreto.blood.core.net.ServerError
import com.garreto.blood.core.security.LocalSeal

import java.util.concurrent.CancellationException

import kotlinx.coroutines.TimeoutCancellationException

import org.json.JSONObject

/**
 * žė§ŪĒĄŽĚľžĚł žļźžčú ‚ÄĒ ŽĄ§ŪäłžõĆŪĀ¨ žöĒž≤≠žĚī žč§ŪĆ®ŪēėŽ©ī ‚ÄúŽßąžßÄŽßČžúľŽ°ú ŽįõžĚÄ žĚĎŽčĶ‚ÄĚžĚĄ ŽŹĆŽ†§ž§ÄŽč§.
 * LocalSealŽ°ú ŽīČžĚłŽźú ÍįÄŽ≤ľžöī K/VŽč§. Ūā§ŽäĒ "uid|key", ŽßĆŽ£Ć(TTL) žóÜžĚĆ.
 */
object OfflineCache {
    private const val FILE = "server_cache"
    private const val MAX_ENTRIES = 150
    @Volatile private var prefs: SharedPreferences? = null

    /** žļźžčú ŪĆĆžĚľžĚĄ žóįŽč§. */
    fun init(context: Context) {
        prefs = context.applicationContext.getSharedPreferences(FILE, Context.MODE_PRIVATE)
    }

    /** žļźžčú ž°įŪöĆ.
     *  @return (JSON, capturedAt epochMillis) ‚ÄĒ ž≤ę ž§ĄžĚī žčúÍįĀžĚī žēĄŽčąŽ©ī capturedAt=null.
     *  ÍłįŽ°ĚžĚī žóÜÍĪįŽāė žóīÍłįžóź žč§ŪĆ®ŪēėŽ©ī null. */
    private fun getStamped(key: String): Pair<JSONObject, Long?>? = try {
        val sealed = prefs?.getString(key, null) ?: return null
        val plain = LocalSeal.open(sealed) ?: return null   // žóīÍłį žč§ŪĆ® ‚Üí ž°įŪöĆ žč§ŪĆ®
        // With no newline, both substrings return the whole text, so it is parsed as JSON with
        // capturedAt null.
        JSONObject(plain.substringAfter('\n')) to plain.substringBefore('\n').toLongOrNull()
    } catch (e: Throwable) {
        // A timeout is treated as a miss; any other cancellation still propagates.
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
        null
    }

    fun peek(key: String): JSONObject? =
        getStamped("${AuthRepository.currentUid}|$key")?.first

    private fun put(key: String, json: JSONObject) {
        // Before init, writes are silently dropped.
        val p = prefs ?: return
        try {
            val e = p.edit()
            // ÍįÄŽďĚ žį®Ž©ī ÍįÄžě• žė§ŽěėŽźú ž†ąŽįėžĚĄ ŽĻĄžöīŽč§
            if (p.all.size >= MAX_ENTRIES) {
                // Entries that fail to open or lack a leading timestamp sort as 0 and go first; at
                // 150 entries the 75 oldest are removed in the same edit as the new write.
                p.all.entries.sortedBy { v -> ((v.value as? String)
                    ?.let { LocalSeal.open(it) }?.substringBefore('\n')?.toLongOrNull()) ?: 0L }
                    .take(MAX_ENTRIES / 2).forEach { (k, _) -> e.remove(k) }
            }
            // ŪŹČŽ¨ł ž≤ę ž§ĄžĚÄ ž†Äžě• žčúÍįĀ(epoch millis), Žāėž®łžßÄŽäĒ JSON.
            LocalSeal.seal("${System.currentTimeMillis()}\n$json", false)?.let { e.putString(key, it) }
            e.apply()
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
        }
    }

    fun clear() {
        try {
            prefs?.edit()?.clear()?.apply()   // ž†Ąž≤ī ŽĻĄžõÄ
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
        }
    }

    /** žöĒž≤≠ ‚ÄĒ žĄĪÍ≥Ķ žčú žļźžčú ÍįĪžč†, žč§ŪĆ® žčú ŽßąžßÄŽßČ žļźžčúŽ°ú Ž≥ĶÍĶ¨.
     *  [ServerError], [LoginRequired]ŽäĒ žļźžčúŽ°ú Ž©ĒžöįžßÄ žēäÍ≥† ž†ĄŪĆĆ. */
    suspend fun read(key: String, body: JSONObject): JSONObject = readWithAge(key, body).first

    /** [read]žôÄ ŽŹôžĚľŪēėŽźė žļźžčúŽ°ú Ž≥ĶÍĶ¨ŪĖąžĚĄ ŽēĆ capturedAtžĚĄ Ūē®ÍĽė ŽįėŪôėŪēúŽč§.
     *  žĄúŽ≤Ą žĚĎŽčĶžĚīŽ©ī null. */
    suspend fun readWithAge(key: String, body: JSONObject): Pair<JSONObject, Long?> {
        // Prefixing the current uid keeps entries of different uids apart.
        val k = "${AuthRepository.currentUid}|$key"
        return try {
            ServerApi.post("/api/community", body).also { put(k, it) } to null
        } catch (e: Exception) {
            // TimeoutCancellationException is a CancellationException, so timeouts propagate here
            // instead of falling back to the cache.
            if (e is ServerError || e is LoginRequired || e is CancellationException) throw e
            // With no cached entry, the original network error is rethrown.
            getStamped(k) ?: throw e
        }
    }
}
