package com.garreto.blood.work.menus

/** The "lab" work menu. */
val labMenu: WorkMenu = WorkMenu(
    "lab", "lab", listOf("approved", "closed"), head = MenuHead(true, true, "full", true, "edit"),
    cardDots = listOf("new"),
    main = listOf(
        MenuMain(
            "online", "Online requests",
            "\u0985\u09a8\u09b2\u09be\u0987\u09a8 \u0985\u09a8\u09c1\u09b0\u09cb\u09a7",
            show = MenuWhen(ticks = listOf("requests", "report", "report_fix")),
            dot = "new", subKind = "steps",
            sub = listOf(
                MenuSub("new", "New", "\u09a8\u09a4\u09c1\u09a8", "list-detail", dot = "new"),
                MenuSub(
                    "active", "Sample / in progress",
                    "\u09a8\u09ae\u09c1\u09a8\u09be/\u099a\u09b2\u099b\u09c7",
                    "list-detail",
                ),
                MenuSub(
                    "reported", "Report given",
                    "\u09b0\u09bf\u09aa\u09cb\u09b0\u09cd\u099f \u09a6\u09c7\u0993\u09af\u09bc\u09be",
                    "list-detail",
                ),
                MenuSub("closed", "Done", "\u09b6\u09c7\u09b7", "list-detail"),
            ),
        ),
        MenuMain(
            "counter", "Counter tests",
            "\u0995\u09be\u0989\u09a8\u09cd\u099f\u09be\u09b0\u09c7 \u09aa\u09b0\u09c0\u0995\u09cd\u09b7\u09be",
            subKind = "steps",
            sub = listOf(
                MenuSub(
                    "bill", "New bill", "\u09a8\u09a4\u09c1\u09a8 \u09ac\u09bf\u09b2", "single",
                    MenuWhen(features = listOf("inv_lab")),
                ),
                MenuSub(
                    "active", "Sample / in progress",
                    "\u09a8\u09ae\u09c1\u09a8\u09be/\u099a\u09b2\u099b\u09c7",
                    "list-detail",
                    MenuWhen(ticks = listOf("requests", "report", "report_fix")),
                ),
                MenuSub(
                    "reported", "Report given",
                    "\u09b0\u09bf\u09aa\u09cb\u09b0\u09cd\u099f \u09a6\u09c7\u0993\u09af\u09bc\u09be",
                    "list-detail",
                    MenuWhen(ticks = listOf("requests", "report", "report_fix")),
                ),
                MenuSub(
                    "closed", "Done", "\u09b6\u09c7\u09b7", "list-detail",
                    MenuWhen(ticks = listOf("requests", "report", "report_fix")),
                ),
            ),
        ),
        MenuMain(
            "receipts", "Receipts", "\u09b0\u09b8\u09bf\u09a6", subKind = "sections",
            sub = listOf(
                MenuSub(
                    "all", "All receipts", "\u09b8\u09ac \u09b0\u09b8\u09bf\u09a6", "list-detail",
                    MenuWhen(features = listOf("inv_lab")),
                ),
                MenuSub(
                    "due", "Due", "\u09ac\u09be\u0995\u09bf", "list-detail",
                    MenuWhen(features = listOf("inv_lab")),
                ),
                MenuSub(
                    "payments", "Payments", "\u09aa\u09c7\u09ae\u09c7\u09a8\u09cd\u099f", "list-detail",
                    MenuWhen(flags = listOf("payOn")),
                ),
                MenuSub(
                    "day", "End of day",
                    "\u09a6\u09bf\u09a8\u09c7\u09b0 \u09b6\u09c7\u09b7",
                    "single", MenuWhen(features = listOf("inv_lab")),
                ),
            ),
        ),
        MenuMain(
            "tests", "Tests & prices",
            "\u09aa\u09b0\u09c0\u0995\u09cd\u09b7\u09be \u0993 \u09a6\u09be\u09ae",
            subKind = "sections",
            sub = listOf(
                MenuSub(
                    "prices", "Prices", "\u09a6\u09be\u09ae", "list-detail",
                    MenuWhen(ticks = listOf("prices")),
                ),
                MenuSub(
                    "ranges", "Normal ranges",
                    "\u09b8\u09cd\u09ac\u09be\u09ad\u09be\u09ac\u09bf\u0995 \u09ae\u09be\u09a4\u09cd\u09b0\u09be",
                    "list-detail", MenuWhen(true),
                ),
            ),
        ),
        MenuMain(
            "stock", "Stock", "\u09b8\u09cd\u099f\u0995", show = MenuWhen(features = listOf("lab_stock")),
            subKind = "sections",
            sub = listOf(
                MenuSub("items", "Stock", "\u09b8\u09cd\u099f\u0995", "list-detail"),
                MenuSub(
                    "buy", "Buy", "\u0995\u09c7\u09a8\u09be", "list-detail",
                    MenuWhen(ticks = listOf("purchase")),
                ),
                MenuSub(
                    "suppliers", "Suppliers",
                    "\u09b8\u09be\u09aa\u09cd\u09b2\u09be\u09af\u09bc\u09be\u09b0",
                    "list-detail", MenuWhen(ticks = listOf("purchase")),
                ),
                MenuSub("low", "Short", "\u0998\u09be\u099f\u09a4\u09bf", "list-detail"),
                MenuSub(
                    "use", "Used", "\u09ac\u09cd\u09af\u09ac\u09b9\u09be\u09b0", "list-detail",
                    MenuWhen(ticks = listOf("count")),
                ),
            ),
        ),
        MenuMain(
            "accounts", "Accounts", "\u09b9\u09bf\u09b8\u09be\u09ac",
            show = MenuWhen(ticks = listOf("accounts")), subKind = "sections",
            sub = listOf(
                MenuSub("summary", "Summary", "\u09b8\u09be\u09b0\u09be\u0982\u09b6", "single"),
                MenuSub(
                    "tests", "By test",
                    "\u09aa\u09b0\u09c0\u0995\u09cd\u09b7\u09be \u09a7\u09b0\u09c7",
                    "single",
                ),
                MenuSub(
                    "busy", "Busy hours",
                    "\u09ac\u09cd\u09af\u09b8\u09cd\u09a4 \u09b8\u09ae\u09af\u09bc",
                    "single",
                ),
                MenuSub("calls", "Calls", "\u09ab\u09cb\u09a8", "single", MenuWhen(true)),
                MenuSub("staff", "Staff", "\u0995\u09b0\u09cd\u09ae\u09c0", "single", MenuWhen(true)),
            ),
        ),
    ),
    settings = listOf(
        MenuPart("hours", "Hours", "\u09b8\u09ae\u09af\u09bc", show = MenuWhen(status = listOf("approved"))),
        MenuPart(
            "days", "Days off",
            "\u099b\u09c1\u099f\u09bf\u09b0 \u09a6\u09bf\u09a8",
            show = MenuWhen(features = listOf("biz_days_off"), status = listOf("approved")),
        ),
        MenuPart(
            "home", "Sample from home",
            "\u09ac\u09be\u09b8\u09be \u09a5\u09c7\u0995\u09c7 \u09a8\u09ae\u09c1\u09a8\u09be",
            show = MenuWhen(status = listOf("approved")),
        ),
        MenuPart(
            "pay", "Payments", "\u09aa\u09c7\u09ae\u09c7\u09a8\u09cd\u099f",
            show = MenuWhen(status = listOf("approved", "closed"), flags = listOf("payOn")),
        ),
        MenuPart(
            "staff", "Staff", "\u0995\u09b0\u09cd\u09ae\u09c0", show = MenuWhen(status = listOf("approved")),
        ),
        MenuPart(
            "devices", "Shop devices",
            "\u09a6\u09cb\u0995\u09be\u09a8\u09c7\u09b0 \u09af\u09a8\u09cd\u09a4\u09cd\u09b0",
            show = MenuWhen(status = listOf("approved"), flags = listOf("phoneApp")),
        ),
        MenuPart(
            "offline", "Offline devices",
            "\u0985\u09ab\u09b2\u09be\u0987\u09a8 \u09af\u09a8\u09cd\u09a4\u09cd\u09b0",
            show = MenuWhen(status = listOf("approved", "closed")),
        ),
        MenuPart(
            "notify", "Notifications", "\u0996\u09ac\u09b0", show = MenuWhen(status = listOf("approved")),
        ),
    ),
    info = listOf(
        MenuPart("about", "Lab info", "\u09b2\u09cd\u09af\u09be\u09ac\u09c7\u09b0 \u09a4\u09a5\u09cd\u09af"),
        MenuPart(
            "verify", "Verification and papers",
            "\u09af\u09be\u099a\u09be\u0987 \u0993 \u0995\u09be\u0997\u099c",
            show = MenuWhen(true),
        ),
        MenuPart(
            "preview", "How patients see you",
            "\u09b0\u09cb\u0997\u09c0\u09b0\u09be \u09af\u09c7\u09ad\u09be\u09ac\u09c7 \u09a6\u09c7\u0996\u09c7\u09a8",
        ),
        MenuPart(
            "reviews", "Ratings and comments",
            "\u09b0\u09c7\u099f\u09bf\u0982 \u0993 \u09ae\u09a8\u09cd\u09a4\u09ac\u09cd\u09af",
            show = MenuWhen(true, features = listOf("biz_reviews", "rate_lab")),
        ),
        MenuPart(
            "close", "Close the lab",
            "\u09b2\u09cd\u09af\u09be\u09ac \u09ac\u09a8\u09cd\u09a7 \u0995\u09b0\u09c1\u09a8",
            show = MenuWhen(true), danger = true,
        ),
    ),
)
