package com.garreto.blood.ambulance

import com.garreto.blood.core.tr
import com.garreto.blood.core.data.Catalog

/**
 * Ambulance types. Uses the catalog's "ambulanceType" entries when present,
 * otherwise the built-in list and labels.
 */
object AmbulanceTypes {
  private val BUILT_IN = listOf("general", "ac", "icu", "freezer")

  /**
   * Any type not listed above, including unknown ones, gets the freezer label.
   */
  private fun builtInLabel(t: String): String = when (t) {
    "general" -> tr("General", "সাধারণ")
    "ac" -> tr("AC", "এসি")
    "icu" -> tr("ICU", "আইসিইউ")
    else -> tr("Freezer van", "ফ্রিজার ভ্যান")
  }

  /**
   * A getter, so each read reflects the current catalog.
   */
  val ALL: List<String>
    get() = Catalog.visible("ambulanceType") ?: BUILT_IN

  fun label(t: String): String = Catalog.label("ambulanceType", t) ?: builtInLabel(t)
}
