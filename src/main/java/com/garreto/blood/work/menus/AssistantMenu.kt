package com.garreto.blood.work.menus

/** The "assistant" work menu. */
// Menu for a doctor's assistant, working on the doctor's desk.
val assistantMenu: WorkMenu = WorkMenu(
    "assistant", "assist/:doctorUid",
    head = MenuHead(true, false, "view", false, "chambers"),
    cardDots = listOf("requests"),
    main = listOf(
        MenuMain("queue", "Queue", "সিরিয়াল", "list-detail", dot = "waiting", subKind = "chambers"),
        MenuMain(
            "bookings", "Bookings", "বুকিং", dot = "requests", subKind = "steps",
            sub = listOf(
                MenuSub("new", "New", "নতুন", "list-detail", dot = "requests"),
                MenuSub("active", "In progress", "চলছে", "list-detail"),
                MenuSub("done", "Done", "শেষ", "list-detail"),
            ),
        ),
        MenuMain("patients", "Patients", "রোগী", "list-detail", subKind = "none"),
        MenuMain(
            "packages", "Packages", "প্যাকেজ",
            show = MenuWhen(features = listOf("pro_packages"), flags = listOf("packages")),
            subKind = "steps",
            sub = listOf(
                MenuSub("active", "In progress", "চলছে", "list-detail"),
                MenuSub("done", "Done", "শেষ", "list-detail"),
            ),
        ),
        MenuMain(
            "receipts", "Receipts", "রসিদ", subKind = "sections",
            sub = listOf(
                MenuSub(
                    "today", "Today's receipts", "আজকের রসিদ", "list-detail",
                    MenuWhen(features = listOf("inv_chamber")),
                ),
                MenuSub("payments", "Payments", "পেমেন্ট", "list-detail", MenuWhen(flags = listOf("payOn"))),
            ),
        ),
    ),
    info = listOf(
        MenuPart("preview", "How patients see the doctor", "রোগীরা ডাক্তারকে যেভাবে দেখেন"),
        MenuPart("rights", "What an assistant can do", "সহকারী কী পারেন, কী পারেন না"),
        MenuPart("offline", "Offline devices", "অফলাইন যন্ত্র"),
    ),
)
