package com.garreto.blood.work.menus

import com.garreto.blood.core.tr

/**
 * One top-level entry. subKind is a plain string, so any value other than STEPS or SECTIONS,
 * including CHAMBERS, makes hasSubMenu false even when sub is non-empty.
 */
data class MenuMain(
    val key: String,
    val en: String,
    val bn: String,
    val page: String? = null,
    val show: MenuWhen = MenuWhen(),
    // Optional dot key for this entry.  Null omits the dot.
    val dot: String? = null,
    // Optional submenu kind declared inline on the main menu entry.
    // Defaults to "none".
    val subKind: String = NONE,
    // Optional submenu entries.  Empty by default.
    val sub: List<MenuSub> = emptyList(),
    // Optional "later" marker.
    val later: String? = null,
) {
    val label: String get() = tr(en, bn)

    /** True when the submenu kind is steps or sections. */
    val hasSubMenu: Boolean get() = subKind == STEPS || subKind == SECTIONS

    companion object {
        const val NONE = "none"
        const val STEPS = "steps"
        const val SECTIONS = "sections"
        const val CHAMBERS = "chambers"
    }
}
