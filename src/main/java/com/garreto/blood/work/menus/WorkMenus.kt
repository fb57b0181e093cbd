package com.garreto.blood.work.menus

/** The registry of every work person's menu. */
object WorkMenus {

    /** Every work menu, in the roster's own order. */
    val ALL: List<WorkMenu> by lazy {
        // This order decides which menu of answers for a role listed more than once.
        listOf(
            pharmacyMenu,
            pharmacyStaffMenu,
            labMenu,
            labStaffMenu,
            collectorMenu,
            chamberMenu,
            assistantMenu,
            nutritionistMenu,
            trainerMenu,
            physioMenu,
            psychologistMenu,
            homeMenu,
            bloodbankMenu,
            orgMenu,
            bankStaffMenu,
            ambulanceMenu,
            driverMenu,
            deviceMenu,
        )
    }

    /**
     * First match wins, so a role listed twice resolves to its earlier entry in ALL. An unknown
     * role gives null.
     */
    fun of(role: String): WorkMenu? = ALL.firstOrNull { it.role == role }

    /** For roles that must have a menu. */
    fun get(role: String): WorkMenu = of(role) ?: error("no work menu $role")

    /** Maps a pro's specialization to its menu role; anything else gets the chamber menu. */
    fun proRole(specialization: String?): String = when (specialization) {
        "nurse" -> "home"
        "nutritionist" -> "nutritionist"
        "physio" -> "physio"
        "psychologist" -> "psychologist"
        "trainer" -> "trainer"
        else -> "chamber"
    }

    /** Contact type → menu role, falling back to "<type>-staff". */
    fun deviceRole(contactType: String): String =
        deviceMenu.menus[contactType] ?: "$contactType-staff"

    /** On the device menu, a path is barred when the device menu lists it as never. */
    fun barred(stripId: String, isDeviceMenu: Boolean): Boolean = isDeviceMenu && stripId in deviceMenu.never

    /** Whether a part's show rules hold for this grant. */
    fun holds(w: MenuWhen, c: MenuCtx): Boolean =
        (w.owner != true || c.owner) &&
            (w.ticks.isEmpty() || c.owner || c.staff.orEmpty().any(w.ticks::contains)) &&
            w.features.all(c::on) &&
            (w.status.isEmpty() || c.status in w.status) &&
            w.flags.all(c.flags::contains) &&
            (w.device == null || w.device == c.device)

    /** The parts of a menu this grant sees, in that menu's own order. */
    fun shown(m: WorkMenu, c: MenuCtx): MenuShown {
        // A menu marked later shows nothing at all, whatever the grant, so its status and flag
        // gates are never checked.
        if (m.later != null) return MenuShown(emptyList(), emptyList(), emptyList())
        // Settings and info skip the menu-level status and flag gate and answer only to each
        // part's own later and show rules.
        val visible = { l: List<MenuPart> -> l.filter { it.later == null && holds(it.show, c) } }
        // Menu-level gates: a grant off the menu's status or flag sees no main entries.
        val open = (m.menuStatus == null || c.status in m.menuStatus) &&
            (m.menuFlag == null || m.menuFlag in c.flags)
        // Each kept main is paired with its visible subs. A main without a submenu stays even when
        // that list is empty.
        return MenuShown(
            main = if (!open) emptyList() else m.main
                .filter { it.later == null && holds(it.show, c) }
                .mapNotNull { main ->
                    val subs = main.sub.filter { it.later == null && holds(it.show, c) }
                    // A main with a submenu whose every sub fell away isn't shown.
                    if (main.hasSubMenu && subs.isEmpty()) null else main to subs
                },
            settings = visible(m.settings),
            info = visible(m.info),
        )
    }

}
