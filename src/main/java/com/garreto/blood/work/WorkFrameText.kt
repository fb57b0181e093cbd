/*
 * Holds a switch key string and a title that goes through tr on every call.
 */
package com.garreto.blood.work

import com.garreto.blood.core.tr

object WorkFrameText {
    const val CONTACT_SWITCH = "biz_contact"

    fun myWork(): String = tr("My work", "আমার কাজ")
}
