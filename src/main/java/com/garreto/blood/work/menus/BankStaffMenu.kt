package com.garreto.blood.work.menus

/** The "bank-staff" work menu. */
// Menu for blood-bank staff.
val bankStaffMenu: WorkMenu = WorkMenu(
    "bank-staff", "bloodbank/:id",
    head = MenuHead(true, false, "view", false, "view"),
    cardDots = emptyList(),
    main = listOf(
        MenuMain("stock", "Blood stock", "রক্তের স্টক", "single", subKind = "none"),
        MenuMain("mine", "My stock updates", "আমার দেওয়া স্টক", "list-detail", subKind = "none"),
    ),
    info = listOf(
        MenuPart("about", "Bank info", "ব্যাংকের তথ্য"),
        MenuPart("preview", "How patients see you", "রোগীরা যেভাবে দেখেন"),
    ),
)
