package com.garreto.blood.ambulance

import android.content.Context

import com.garreto.blood.core.LocalLists

import java.util.concurrent.CancellationException

import kotlinx.coroutines.TimeoutCancellationException

import org.json.JSONArray
import org.json.JSONObject

/**
 * The last ambulances (name, phone, district) the user looked at, kept on disk
 * through [LocalLists] so the list can be opened again later. At most [MAX] entries.
 */
object LastAmbList {
    private const val FILE = "last_amb_list"
    const val MAX = 12

    fun load(context: Context): SavedAmbList? = LocalLists.read(context, FILE)?.let(::decode)

    fun save(context: Context, list: List<Ambulance>, now: Long = System.currentTimeMillis()) {
        // Blank phones go before the cut, so up to MAX entries with a phone are kept.
        val items = list.filter { it.phone.isNotBlank() }
            .take(MAX)
            .map { SavedAmbulance(it.name, it.phone, it.district) }
        // Nothing to keep: the file on disk is left as it was.
        if (items.isEmpty()) return
        LocalLists.write(context, FILE, encode(items, now))
    }

    fun encode(items: List<SavedAmbulance>, savedAt: Long): String = JSONObject().apply {
        put("t", savedAt)
        // Capped here too, for callers that encode directly.
        put("i", JSONArray(items.take(MAX).map {
            JSONObject().put("n", it.name).put("p", it.phone).put("d", it.district)
        }))
    }.toString()

    /** Bad input or an empty list gives null. */
    fun decode(raw: String): SavedAmbList? {
        val parsed = try {
            val o = JSONObject(raw)
            val arr = o.getJSONArray("i")
            val items = (0 until arr.length()).map { i ->
                val x = arr.getJSONObject(i)
                // A missing "d" reads as an empty district; a missing "n" or "p" fails the whole
                // list.
                SavedAmbulance(x.getString("n"), x.getString("p"), x.optString("d"))
            }
            // A longer stored list is cut to MAX on read.
            SavedAmbList(items.take(MAX), o.getLong("t"))
        } catch (e: Throwable) {
            // cancellation passes through; a timeout counts as a failed parse
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            null
        }
        return parsed?.takeIf { it.items.isNotEmpty() }
    }
}
