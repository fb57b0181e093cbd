/*
 * Holds a doctor's home-visit settings and converts them to and from JSON. toJson writes every
 * field plus a "termsAccepted" copy of "enabled", adding the base coordinates only as a pair and
 * "baseDistrict" only when non-blank. parse rebuilds the object from such JSON, so settings
 * survive a round trip except for "termsAccepted", which is not read back.
 */
package com.garreto.blood.doctor

import org.json.JSONArray
import org.json.JSONObject

/** A doctor's home-visit settings; the visit radius defaults to 5 km and the
 *  base location ([lat]/[lng]) is optional. */
data class HomeVisitSettings(
    val enabled: Boolean = false,
    val radiusKm: Int = 5,
    val upazilaIds: List<Int> = emptyList(),
    val services: List<String> = emptyList(),
    val schedule: String = "",
    val fee: String = "",
    val phone: String = "",
    val noFee: Boolean = false,
    val times: List<ChamberTime> = emptyList(),
    val lat: Double? = null,
    val lng: Double? = null,
    val baseDistrict: String = ""
) {
    /**
     * True only when both coordinates are set, the same test toJson uses, so a half-set base
     * location is never written.
     */
    val hasBase get() = lat != null && lng != null

    /** The times' texts followed by [schedule], blank entries skipped, one per line. */
    val timeText: String
        get() = (times.map { it.text } + schedule).filter { it.isNotBlank() }.joinToString("\n")

    /** "termsAccepted" is written with the same value as "enabled". */
    fun toJson(): JSONObject = JSONObject()
        .put("enabled", enabled).put("termsAccepted", enabled).put("radiusKm", radiusKm)
        .put("upazilaIds", JSONArray(upazilaIds))
        .put("services", JSONArray(services))
        .put("schedule", schedule).put("fee", fee).put("noFee", noFee)
        .put("phone", phone)
        .put("times", JSONArray(times.map { it.toJson() }))
        .apply { if (lat != null && lng != null) put("lat", lat).put("lng", lng) }
        .apply { if (baseDistrict.isNotBlank()) put("baseDistrict", baseDistrict) }

    companion object {
        /**
         * JSONObject.isNull is true for an absent key as well as a JSON null, so both give null. A
         * value that cannot be read as a number gives NaN from optDouble and also becomes null;
         * for example, "lat":"abc" yields null.
         */
        private fun dbl(j: JSONObject, k: String) =
            if (j.isNull(k)) null else j.optDouble(k).takeIf { !it.isNaN() }

        /**
         * A null object gives null rather than default settings. Missing keys fall back to false
         * for the flags and to 5 for radiusKm, matching the constructor default.
         */
        fun parse(j: JSONObject?): HomeVisitSettings? = j?.let {
            HomeVisitSettings(
                enabled = it.optBoolean("enabled"),
                radiusKm = it.optInt("radiusKm", 5),
                upazilaIds = it.optJSONArray("upazilaIds").ints(),
                services = it.optJSONArray("services").strings(),
                schedule = it.str("schedule"),
                fee = it.str("fee"),
                phone = it.str("phone"),
                noFee = it.optBoolean("noFee"),
                times = parseTimes(it.optJSONArray("times")),
                lat = dbl(it, "lat"),
                lng = dbl(it, "lng"),
                baseDistrict = it.str("baseDistrict")
            )
        }
    }
}
