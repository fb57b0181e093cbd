package com.garreto.blood.work.menus

/** The "device" work menu. */
val deviceMenu: WorkMenu = WorkMenu(
    "device",
    head = MenuHead(false, false, "view", false, "view"),
    menus = mapOf("pharmacy" to "pharmacy-staff", "lab" to "lab-staff"),
    strip = listOf(
        MenuStrip("switch", "Change", "বদলান"), MenuStrip("lock", "Lock", "লক"),
        MenuStrip("shiftEnd", "End shift", "শিফট শেষ"),
    ),
    never = listOf(
        "settings", "contact", "accounts/orders", "accounts/calls", "accounts/staff", "stock/transfers",
        "tests/ranges",
    ),
)
