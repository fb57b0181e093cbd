package com.garreto.blood.work.menus

/** The "home" work menu. */
val homeMenu: WorkMenu = WorkMenu(
    "home", "pro", head = MenuHead(true, true, "full", true, "home"), cardDots = listOf("requests"),
    main = listOf(
        MenuMain(
            "bookings", "Bookings", "বুকিং",
            show = MenuWhen(features = listOf("home_bookings")),
            dot = "requests", subKind = "steps",
            sub = listOf(
                MenuSub("new", "New", "নতুন", "list-detail", dot = "requests"),
                MenuSub("agreed", "Agreed", "ঠিক হয়েছে", "list-detail"),
                MenuSub("done", "Done", "শেষ", "list-detail"),
            ),
        ),
        MenuMain(
            "log", "Call log", "ফোনের খাতা", subKind = "sections",
            sub = listOf(
                MenuSub("all", "All", "সব", "list-detail"),
                MenuSub("served", "Served", "সেবা দিয়েছেন", "list-detail"),
                MenuSub("rated", "Rated", "রেটিং দিয়েছেন", "list-detail"),
            ),
        ),
        MenuMain(
            "receipts", "Receipts", "রসিদ", subKind = "sections",
            sub = listOf(
                MenuSub(
                    "all", "All receipts", "সব রসিদ", "list-detail", MenuWhen(features = listOf("inv_home")),
                ),
                MenuSub("due", "Due", "বাকি", "list-detail", MenuWhen(features = listOf("inv_home"))),
                MenuSub(
                    "payments", "Payments", "পেমেন্ট", "list-detail",
                    MenuWhen(features = listOf("pay_manual", "pay_home")),
                ),
                MenuSub("day", "End of day", "দিনের শেষ", "single", MenuWhen(features = listOf("inv_home"))),
            ),
        ),
        MenuMain(
            "accounts", "Accounts", "হিসাব", subKind = "sections",
            sub = listOf(
                MenuSub("calls", "Calls", "ফোন", "single"), MenuSub("work", "Work", "কাজ", "single"),
                MenuSub("money", "Money", "টাকা", "single", MenuWhen(features = listOf("inv_home"))),
            ),
        ),
    ),
    settings = listOf(
        MenuPart("home", "Home care", "বাসায় সেবা", "form"),
        MenuPart("days", "Days off", "ছুটির দিন", "single", MenuWhen(features = listOf("biz_days_off"))),
        MenuPart("profile", "Profile", "প্রোফাইল", "form"),
        MenuPart("pay", "Payments", "পেমেন্ট", "form", MenuWhen(features = listOf("pay_manual", "pay_home"))),
        MenuPart("safety", "Safety", "নিরাপত্তা", "form", MenuWhen(features = listOf("safety_checkin"))),
    ),
    info = listOf(
        MenuPart("preview", "How patients see you", "রোগীরা যেভাবে দেখেন"),
        MenuPart("badge", "Badge and verification", "ব্যাজ ও যাচাই"),
        MenuPart("reviews", "Ratings and comments", "রেটিং ও মন্তব্য"),
    ),
)
