package com.garreto.blood.ambulance

import android.content.Context

import com.garreto.blood.core.LocalLists

import org.json.JSONArray

import kotlinx.coroutines.TimeoutCancellationException

import java.util.concurrent.CancellationException

/**
 * The most recently picked destinations, kept as one small local list.
 */
object RecentDest {
    /** Most recent entries kept. */
    const val MAX = 3

    /** [list], capped to [MAX], as a JSON array. */
    fun encode(list: List<Dest>): String =
        JSONArray(list.take(MAX).map { it.json() }).toString()

    /** Parse [raw] back; tolerant, and capped to [MAX]. */
    fun decode(raw: String): List<Dest> =
        try {
            // Malformed text makes this throw. Entries that don't parse are skipped before the
            // cap, so up to MAX valid entries survive.
            val array = JSONArray(raw)
            (0 until array.length()).mapNotNull { Dest.parse(array.optJSONObject(it)) }.take(MAX)
        } catch (e: Throwable) {
            // Cancellation still propagates; any other failure gives an empty list.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            // A stored value that can't be read as a JSON array gives no recent entries instead of
            // failing the read.
            emptyList()
        }

    /** [d] placed first, with any earlier matching entry dropped (a re-use moves to the
     *  front rather than stacking), and capped to [MAX]. */
    fun merge(old: List<Dest>, d: Dest): List<Dest> =
        (listOf(d) + old.filterNot { same(it, d) }).take(MAX)

    /** Read the recent destinations; empty when none yet. */
    fun load(context: Context): List<Dest> =
        LocalLists.read(context, "recent_dest")?.let { decode(it) } ?: emptyList()

    /** Record [d] as the most recent destination. */
    fun add(context: Context, d: Dest) {
        // Read, merge, then write back. For example, old [A, B, C] plus B gives [B, A, C], and
        // plus new D gives [D, A, B], with C dropped by the cap.
        LocalLists.write(context, "recent_dest", encode(merge(load(context), d)))
    }

    // Same destination when the keys match; an entry without a facility id must also
    // match by name.
    private fun same(a: Dest, b: Dest): Boolean =
        a.key == b.key && (a.facilityId != null || a.name == b.name)
}
