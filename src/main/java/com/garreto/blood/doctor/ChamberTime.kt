package com.garreto.blood.doctor

import org.json.JSONArray
import org.json.JSONObject

/** One row of time in a chamber — explicit days + a single start–end window. */
data class ChamberTime(
    val days: List<Int> = listOf(),   // day index within the week
    val start: String = "",           // "HH:MM"
    val end: String = ""
) {
    /** Display form: days, then the time window, joined by " · ". Days in Weekdays.ORDER, whatever the picking order. */
    val text: String get() = listOf(
        Weekdays.ORDER.filter { it in days }.joinToString(", ") { Weekdays.short(it) },
        if (start.isBlank() || end.isBlank()) "" else Weekdays.time(start) + " – " + Weekdays.time(end)
    ).filter { it.isNotBlank() }.joinToString(" · ")

    /**
     * Saves days as a JSON array and start/end exactly as held, blanks included; text is not saved
     * because it is rebuilt from these.
     */
    fun toJson(): JSONObject = JSONObject()
        .put("days", JSONArray(days)).put("start", start).put("end", end)
}
