package com.garreto.blood.work.menus

import com.garreto.blood.core.tr

/**
 * Same key, text, page and show fields as MenuMain, but with no dot or submenu support.
 */
data class MenuPart(
    val key: String,
    val en: String,
    val bn: String,
    val page: String? = null,
    val show: MenuWhen = MenuWhen(),
    // Optional "show later" marker.
    val later: String? = null,
    // Marks destructive actions.  Default false.
    val danger: Boolean = false,
) {
    val label: String get() = tr(en, bn)
}
