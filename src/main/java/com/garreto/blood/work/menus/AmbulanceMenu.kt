package com.garreto.blood.work.menus

/** The "ambulance" work menu. */
val ambulanceMenu: WorkMenu = WorkMenu(
    "ambulance", "ambulance", menuFlag = "hasCalls", head = MenuHead(true, true, "full", true, "cars"),
    cardDots = listOf("calls", "scheduled"),
    main = listOf(
        MenuMain(
            "calls", "Calls", "ডাক", dot = "calls", subKind = "steps",
            sub = listOf(
                MenuSub("new", "New", "নতুন", "list-detail", dot = "calls"),
                MenuSub("active", "In progress", "চলছে", "list-detail"),
                MenuSub("done", "Done", "শেষ", "list-detail"),
            ),
        ),
        MenuMain(
            "scheduled", "Scheduled trips", "আগাম ট্রিপ",
            show = MenuWhen(features = listOf("amb_scheduled")),
            dot = "scheduled", subKind = "steps",
            sub = listOf(
                MenuSub("asks", "Requests", "অনুরোধ", "list-detail", dot = "scheduled"),
                MenuSub("agreed", "Booked", "ঠিক হয়েছে", "list-detail"),
                MenuSub("done", "Done", "শেষ", "list-detail"),
            ),
        ),
        MenuMain(
            "receipts", "Receipts", "রসিদ", subKind = "sections",
            sub = listOf(
                MenuSub(
                    "all", "All receipts", "সব রসিদ", "list-detail",
                    MenuWhen(features = listOf("inv_ambulance")),
                ),
                MenuSub("due", "Due", "বাকি", "list-detail", MenuWhen(features = listOf("inv_ambulance"))),
                MenuSub("payments", "Payments", "পেমেন্ট", "list-detail", MenuWhen(flags = listOf("payOn"))),
                MenuSub(
                    "day", "End of day", "দিনের শেষ", "single", MenuWhen(features = listOf("inv_ambulance")),
                ),
            ),
        ),
        MenuMain(
            "expenses", "Expenses", "খরচ", show = MenuWhen(features = listOf("amb_expenses")),
            subKind = "sections",
            sub = listOf(
                MenuSub("all", "All", "সব", "list-detail"),
                MenuSub("cars", "By car", "গাড়ি ধরে", "list-detail"),
            ),
        ),
        MenuMain(
            "where", "Where the cars are", "গাড়ি কোথায়", "single",
            MenuWhen(features = listOf("amb_location")), subKind = "none",
        ),
        MenuMain(
            "accounts", "Accounts", "হিসাব", subKind = "sections",
            sub = listOf(
                MenuSub("summary", "Summary", "সারাংশ", "single"),
                MenuSub("cars", "By car", "গাড়ি ধরে", "single"),
                MenuSub("drivers", "By driver", "চালক ধরে", "single"),
                MenuSub("calls", "Calls", "ফোন", "single"),
            ),
        ),
    ),
    settings = listOf(
        MenuPart("cars", "Vehicles", "গাড়ি", "list-detail"),
        MenuPart("drivers", "Drivers", "চালক", "list-detail"),
        MenuPart("pay", "Payments", "পেমেন্ট", show = MenuWhen(flags = listOf("payOn"))),
        MenuPart(
            "location", "Sharing location", "অবস্থান জানানো", "form",
            MenuWhen(features = listOf("amb_location")),
        ),
        MenuPart("notify", "Notifications", "খবর"),
    ),
    info = listOf(
        MenuPart("verify", "Verification and papers", "যাচাই ও কাগজ"),
        MenuPart("preview", "How patients see you", "রোগীরা যেভাবে দেখেন"),
        MenuPart("reviews", "Ratings and comments", "রেটিং ও মন্তব্য"),
    ),
)
