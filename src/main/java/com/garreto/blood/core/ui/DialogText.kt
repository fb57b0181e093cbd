/*
 * Holds a shared dialog button text, built by tr from an English and a Bengali version.
 */
package com.garreto.blood.core.ui

import com.garreto.blood.core.tr

object DialogText {
    fun no(): String = tr(
        "No, keep it",
        "না, থাক"
    )
}
