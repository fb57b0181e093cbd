package com.garreto.blood.ambulance

import com.garreto.blood.core.tr

/**
 * pointFrom's default is computed from point at construction, so passing null explicitly overrides
 * it.
 */
data class AmbLocation(
    val district: String,
    val upazilaId: Int?,
    val unionId: Int?,
    val landmark: String,
    val point: Pair<Double, Double>?,
    /** Where the pin came from; "gps" by default when a point is given. */
    val pointFrom: String? = if (point != null) "gps" else null,
    /** True when [upazilaId] was auto-resolved. */
    val upazilaAuto: Boolean = false,
    /** True when the pin is only approximate. */
    val approximate: Boolean = false
) {
    /** Null when a point is set or a landmark is written; otherwise the message to show. */
    fun error(): String? = when {
        // A point alone makes the location valid, even with a blank landmark.
        point != null -> null
        landmark.isBlank() -> tr(
            "Write the area, road or a landmark",
            "\u098f\u09b2\u09be\u0995\u09be / \u09b0\u09be\u09b8\u09cd\u09a4\u09be / \u099a\u09c7\u09a8\u09be \u099c\u09be\u09af\u09bc\u0997\u09be \u09b2\u09bf\u0996\u09c1\u09a8"
        )
        else -> null
    }
}
