package com.garreto.blood.work

import com.garreto.blood.core.tr

object HeadText {
    fun contact(): String = tr("Messages and calls", "মেসেজ ও কল")

    /**
     * Same two strings as SectionText.settings; change both to keep them matching.
     */
    fun settings(): String = tr("Settings", "সেটিংস")
}
