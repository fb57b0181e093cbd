package com.garreto.blood.work.menus

/** The "nutritionist" work menu. */
val nutritionistMenu: WorkMenu = WorkMenu(
    "nutritionist", "pro",
    head = MenuHead(true, true, "full", true, "chambers"),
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
        MenuMain(
            "patients", "Patients", "রোগী", subKind = "sections",
            sub = listOf(MenuSub("all", "All patients", "সব রোগী", "list-detail")),
        ),
        MenuMain(
            "diet", "Diet charts", "ডায়েট চার্ট", show = MenuWhen(features = listOf("diet_chart")),
            subKind = "sections",
            sub = listOf(
                MenuSub("all", "All", "সব", "list-detail"),
                MenuSub(
                    "templates", "Templates", "ছক", "list-detail",
                    MenuWhen(features = listOf("rx_templates")),
                ),
            ),
        ),
        MenuMain(
            "packages", "Packages", "প্যাকেজ", show = MenuWhen(features = listOf("pro_packages")),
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
                    "all", "All receipts", "সব রসিদ", "list-detail",
                    MenuWhen(features = listOf("inv_chamber")),
                ),
                MenuSub("due", "Due", "বাকি", "list-detail", MenuWhen(features = listOf("inv_chamber"))),
                MenuSub("payments", "Payments", "পেমেন্ট", "list-detail", MenuWhen(flags = listOf("payOn"))),
                MenuSub(
                    "day", "End of day", "দিনের শেষ", "single", MenuWhen(features = listOf("inv_chamber")),
                ),
            ),
        ),
        MenuMain(
            "accounts", "Accounts", "হিসাব", subKind = "sections",
            sub = listOf(
                MenuSub("patients", "Patients", "রোগী", "single"),
                MenuSub("bookings", "Bookings", "বুকিং", "single"),
                MenuSub("money", "Money", "টাকা", "single"),
                MenuSub("calls", "Calls", "ফোন", "single", MenuWhen(flags = listOf("appCalls"))),
            ),
        ),
    ),
    settings = listOf(
        MenuPart("chamber", "Chamber", "চেম্বার", "form"), MenuPart("profile", "Profile", "প্রোফাইল", "form"),
        MenuPart("days", "Days off", "ছুটির দিন", "single"),
        MenuPart(
            "packages", "Packages", "প্যাকেজ", "list-detail", MenuWhen(features = listOf("pro_packages")),
        ),
        MenuPart("pay", "Payments", "পেমেন্ট", show = MenuWhen(flags = listOf("payOn"))),
        MenuPart("notify", "Notifications", "খবর"),
    ),
    info = listOf(
        MenuPart("preview", "How patients see you", "রোগীরা যেভাবে দেখেন"),
        MenuPart("badge", "Badge and verification", "ব্যাজ ও যাচাই"),
        MenuPart(
            "reviews", "Ratings and comments", "রেটিং ও মন্তব্য",
            show = MenuWhen(features = listOf("biz_reviews", "rate_doctor")),
        ),
    ),
)
