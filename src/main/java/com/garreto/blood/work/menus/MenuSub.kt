package com.garreto.blood.work.menus

import com.garreto.blood.core.tr

/** A sub menu under a main menu. */
data class MenuSub(
    val key: String,
    val en: String,
    val bn: String,
    val page: String? = null,
    val show: MenuWhen = MenuWhen(),
    val dot: String? = null,
    val later: String? = null,
) {
    /**
     * Evaluated on every read, so it never goes stale; equality ignores it.
     */
    val label: String get() = tr(en, bn)
}
