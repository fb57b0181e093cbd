/*
 * Each function builds one ambulance driver screen label from an English and a Bengali text,
 * evaluated on every call.
 */
package com.garreto.blood.ambulance

import com.garreto.blood.core.tr

/** Bilingual labels for the ambulance driver screens. */
object AmbDriverText {
    fun area(): String = tr("Area", "এলাকা")
    /**
     * The name is appended after the prefix as given, so it is never translated.
     */
    fun owner(name: String): String = "${tr("Owner: ", "মালিক: ")}$name"
    fun types(): String = tr("Kind", "ধরন")
    fun youDrive(): String = tr("You drive this car", "\u0986\u09aa\u09a8\u09bf \u098f\u0987 \u0997\u09be\u09a1\u09bc\u09bf\u09b0 \u099a\u09be\u09b2\u0995")
}
