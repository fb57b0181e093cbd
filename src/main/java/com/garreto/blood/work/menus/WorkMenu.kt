package com.garreto.blood.work.menus

/** One work person's whole menu, every part filtered by who they are. */
data class WorkMenu(
    val role: String,
    /** The biz type these pros serve; null when the menu has none. */
    val biz: String? = null,
    /** Position status values this menu serves; null = any status. */
    val menuStatus: List<String>? = null,
    /** Feature flag that must also be on; null = always on. */
    val menuFlag: String? = null,
    val head: MenuHead,
    val cardDots: List<String>? = emptyList(),
    val main: List<MenuMain> = emptyList(),
    val settings: List<MenuPart> = emptyList(),
    val info: List<MenuPart> = emptyList(),
    val later: String? = null,
    val menus: Map<String, String> = emptyMap(),
    val strip: List<MenuStrip> = emptyList(),
    val never: List<String> = emptyList(),
)
