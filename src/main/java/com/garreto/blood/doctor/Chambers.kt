@file:JvmName("ChambersKt")

package com.garreto.blood.doctor

import org.json.JSONArray

const val MAX_CHAMBER_TIMES = 4

/** Reads a JSON `times` array into chamber times, skipping non-object entries; null gives an empty list. */
fun parseTimes(arr: JSONArray?): List<ChamberTime> {
    if (arr == null) return emptyList()
    // optJSONObject gives null for entries that are not objects, so they are dropped:
    // [{...}, 5, {...}] yields two times, and result positions no longer match array
    // positions.
    return (0 until arr.length()).mapNotNull { arr.optJSONObject(it) }
        .map { t -> ChamberTime(t.optJSONArray("days").ints(), t.str("start"), t.str("end")) }
}
