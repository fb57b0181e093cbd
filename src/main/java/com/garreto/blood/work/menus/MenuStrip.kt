package com.garreto.blood.work.menus

import com.garreto.blood.core.tr

/** A strip entry with English and Bangla labels. */
data class MenuStrip(
    val key: String,
    val en: String,
    val bn: String,
    val later: String? = null,
) {
    /**
     * Recomputed by tr on each read; not part of equals or copy.
     */
    val label: String get() = tr(en, bn)
}
