/*
 * Holds one title, passed to tr in English and Bengali.
 */
package com.garreto.blood.work.settings

import com.garreto.blood.core.tr

object StatePartText {
    fun title(): String = tr("Now", "এখন")
}
