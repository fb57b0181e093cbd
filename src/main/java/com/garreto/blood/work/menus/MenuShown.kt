package com.garreto.blood.work.menus

/** The shown menu: main menus with their subs, settings and info parts. */
data class MenuShown(
    val main: List<Pair<MenuMain, List<MenuSub>>>,
    val settings: List<MenuPart>,
    val info: List<MenuPart>,
) {
    /** Find a main or sub menu. */
    fun has(main: String, sub: String? = null): Boolean =
        this.main.any { (m, subs) -> m.key == main && (sub == null || subs.any { it.key == sub }) }

    /** The main menu keys, with their subs. */
    fun mainKeys(): List<String> = main.map { (m, subs) ->
        if (m.hasSubMenu) "${m.key}:${subs.joinToString(",") { it.key }}" else m.key
    }

    /** The sub menus of one main menu. */
    fun subs(main: String): List<MenuSub> =
        this.main.find { it.first.key == main }?.second.orEmpty()
}
