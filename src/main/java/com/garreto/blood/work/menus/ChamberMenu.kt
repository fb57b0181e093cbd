package com.garreto.blood.work.menus

/** The "chamber" work menu. */
val chamberMenu: WorkMenu = WorkMenu(
    "chamber", "pro",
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
            sub = listOf(
                MenuSub("all", "All patients", "সব রোগী", "list-detail"),
                MenuSub(
                    "followup", "Follow-up", "ফলো-আপ", "list-detail", MenuWhen(flags = listOf("writesRx")),
                ),
            ),
        ),
        MenuMain(
            "rx", "Prescriptions", "প্রেসক্রিপশন", show = MenuWhen(flags = listOf("writesRx")),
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
            "review", "Report review", "রিপোর্ট দেখা",
            show = MenuWhen(flags = listOf("writesRx", "labReview")),
            subKind = "steps",
            sub = listOf(
                MenuSub("claimed", "Check payment", "টাকা মেলাতে হবে", "list-detail"),
                MenuSub("paid", "To read", "দেখতে হবে", "list-detail"),
                MenuSub("done", "Done", "দেখা হয়েছে", "list-detail"),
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
                MenuSub("assistants", "Assistants", "সহকারী", "single", MenuWhen(flags = listOf("writesRx"))),
                MenuSub("home", "Home care", "বাসায় সেবা", "single", MenuWhen(flags = listOf("homeVisits"))),
            ),
        ),
        MenuMain(
            "home", "Home care", "বাসায় সেবা", show = MenuWhen(flags = listOf("homeVisits")),
            dot = "homeRequests", subKind = "sections",
            sub = listOf(
                MenuSub(
                    "bookings", "Bookings", "বুকিং", "list-detail",
                    MenuWhen(features = listOf("home_bookings")), "homeRequests",
                ),
                MenuSub("log", "Call log", "ফোনের খাতা", "list-detail"),
                MenuSub(
                    "receipts", "Receipts", "রসিদ", "list-detail", MenuWhen(features = listOf("inv_home")),
                ),
                MenuSub(
                    "payments", "Payments", "পেমেন্ট", "list-detail",
                    MenuWhen(features = listOf("pay_manual", "pay_home")),
                ),
            ),
        ),
    ),
    settings = listOf(
        MenuPart("chamber", "Chamber", "চেম্বার", "form"), MenuPart("profile", "Profile", "প্রোফাইল", "form"),
        MenuPart("days", "Days off", "ছুটির দিন", "single"),
        MenuPart("home", "Home care", "বাসায় সেবা", "form", MenuWhen(flags = listOf("homeVisits"))),
        MenuPart(
            "homePay", "Home care payments", "বাসায় সেবার পেমেন্ট", "form",
            MenuWhen(features = listOf("pay_manual", "pay_home"), flags = listOf("homeVisits")),
        ),
        MenuPart(
            "safety", "Safety", "নিরাপত্তা", "form",
            MenuWhen(features = listOf("safety_checkin"), flags = listOf("homeVisits")),
        ),
        MenuPart(
            "review", "Report review", "রিপোর্ট দেখা", "form",
            MenuWhen(flags = listOf("writesRx", "labReview")),
        ),
        MenuPart("team", "Assistants", "সহকারী", "list-detail", MenuWhen(flags = listOf("writesRx"))),
        MenuPart("pay", "Payments", "পেমেন্ট", show = MenuWhen(flags = listOf("payOn"))),
        MenuPart("offline", "Offline devices", "অফলাইন যন্ত্র", show = MenuWhen(flags = listOf("writesRx"))),
        MenuPart("notify", "Notifications", "খবর"),
    ),
    info = listOf(
        MenuPart("preview", "How patients see you", "রোগীরা যেভাবে দেখেন"),
        MenuPart("badge", "Badge and verification", "ব্যাজ ও যাচাই"),
        MenuPart(
            "homeRatings", "Home care ratings", "বাসায় সেবার রেটিং",
            show = MenuWhen(flags = listOf("homeVisits")),
        ),
        MenuPart(
            "reviews", "Ratings and comments", "রেটিং ও মন্তব্য",
            show = MenuWhen(features = listOf("biz_reviews", "rate_doctor")),
        ),
    ),
)
