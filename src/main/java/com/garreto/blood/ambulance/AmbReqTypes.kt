/*
 * Lists the ambulance types a request can ask for and gives each its English or Bengali label
 * through tr.
 */
package com.garreto.blood.ambulance

import com.garreto.blood.core.tr

object AmbReqTypes {
    const val ANY = "any"

    /**
     * This order is the order of the list, with ANY first.
     */
    val ALL: List<String> = listOf("any", "ac", "general",
            "icu", "freezer")

    fun label(t: String?): String {
        // Null reads as any type except freezer, unlike "any" itself.
        if (t == null) {
            return tr("Any (not freezer)",
                    "\u09af\u09c7\u0995\u09cb\u09a8\u09cb (\u09ab\u09cd\u09b0\u09bf\u099c\u09be\u09b0 \u099b\u09be\u09a1\u09bc\u09be)")
        }
        // Any other key falls back to AmbulanceTypes.label.
        return when (t) {
            "ac" ->
                tr("AC", "\u098f\u09b8\u09bf")
            "general" ->
                tr("Non-AC", "\u09a8\u09a8-\u098f\u09b8\u09bf")
            "any" ->
                tr("Any", "\u09af\u09c7\u0995\u09cb\u09a8\u09cb")
            "freezer" ->
                tr("Freezer (deceased)",
                        "\u09ab\u09cd\u09b0\u09bf\u099c\u09be\u09b0 (\u09ae\u09b0\u09a6\u09c7\u09b9)")
            "icu" ->
                tr("ICU", "\u0986\u0987\u09b8\u09bf\u0987\u0989")
            else ->
                AmbulanceTypes.label(t)
        }
    }
}
