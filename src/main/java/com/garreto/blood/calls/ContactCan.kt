package com.garreto.blood.calls

import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import com.garreto.blood.core.net.ServerError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.HashMap
import java.util.LinkedHashSet
import java.util.concurrent.CancellationException

/**
 * Her (ctx, ref, peer) için `[c]/[v]/[m]` bayraklarının önbelleği.
 *
 * Bayraklar sunucudan (`CallsApi.contactCan`) alınır ve kısa TTL'le (60s) tutulur;
 * TTL dolunca [request] ile yeniden çekilir.
 *
 * Kullanım:
 *  - [request] çağrılır. Aynı anda gelen istekler ~120ms bekletilip en fazla 50'lik
 *    batch'ler halinde çekilir; taze cache varsa dokunmaz.
 *  - okuma: `ContactCan.flags[key]`.
 */
object ContactCan {

    /** Anahtar başına son çekme zamanı (ms). */
    private val fetchedAt = HashMap<ContactKey, Long>()

    /** Compose-gözlemlenebilir flag haritası. */
    val flags = mutableStateMapOf<ContactKey, ContactFlags>()

    /**
     * [clear] ve [invalidateAll] sonrasında artan sayaç. UI bunu okuyarak
     * cache değişiminde yeniden oluşturulur.
     */
    val version = mutableIntStateOf(0)

    private var job: Job? = null
    private val pending = LinkedHashSet<ContactKey>()
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    private const val TTL_MS = 60_000L

    /** Cache'i ve bekleyen istekleri boşalt, `version`'ı artır. */
    fun clear() {
        fetchedAt.clear()
        pending.clear()
        flags.clear()
        version.intValue++
    }

    /**
     * Tüm anahtarları bayat say: `fetchedAt` silinir, bayraklar kalır; sonraki
     * [request] aynı anahtarı sunucudan yeniden çeker.
     */
    fun invalidateAll() {
        // Old flags stay readable until each refetch replaces them.
        fetchedAt.clear()
        version.intValue++
    }

    /** Bir satırın bayraklarını iste; cache bayatsa batch'e ekle. */
    fun request(k: ContactKey, now: Long = System.currentTimeMillis()) {
        val age = fetchedAt[k]
        // Fetched at 1_000: fresh through 60_999, refetched from 61_000.
        if (age != null && now - age < TTL_MS) return // taze cache → dokunma
        pending += k
        if (job == null || job?.isActive != true) {
            job = scope.launch {
                delay(120) // birkaç istek aynı anda gelse tek çağrıya dök
                while (pending.isNotEmpty()) {
                    val batch = pending.take(50) // batch başına en fazla 50 anahtar
                    // Keys leave pending before the call, so a key requested again while the call
                    // runs is queued for another pass.
                    pending.removeAll(batch.toSet())
                    // Taken before the call, so the TTL counts from when the fetch started.
                    val t = System.currentTimeMillis()
                    // İptal yukarı iletilir; zaman aşımı hata sayılır.
                    val res = try {
                        Result.success(CallsApi.contactCan(batch))
                    } catch (e: Throwable) {
                        // TimeoutCancellationException extends CancellationException, so it is
                        // excluded here: a timeout becomes a failure, any other cancellation stops
                        // the loop.
                        if (e is CancellationException && e !is TimeoutCancellationException) throw e
                        Result.failure(e)
                    }
                    // zip stops at the shorter list; keys with no returned entry get no timestamp
                    // and are fetched again on the next request.
                    res.onSuccess { result ->
                        batch.zip(result).forEach { (k, f) ->
                            flags[k] = f
                            fetchedAt[k] = t
                        }
                    }.onFailure { err ->
                        // Sunucu reddi (ServerError) → bu batch'teki anahtarlar için
                        // tüm bayraklar KAPALI, fail-closed.
                        if (err is ServerError) {
                            // The timestamp is set too, so the rejection is cached for the full
                            // TTL.
                            batch.forEach { k ->
                                flags[k] = ContactFlags.NONE
                                fetchedAt[k] = t
                            }
                        }
                    }
                    // Diğer hatalar → flags + fetchedAt dokunulmaz.
                }
            }
        }
    }
}
