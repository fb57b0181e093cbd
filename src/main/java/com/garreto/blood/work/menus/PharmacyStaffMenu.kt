package com.garreto.blood.work.menus

/** The "pharmacy-staff" work menu. */
val pharmacyStaffMenu: WorkMenu = WorkMenu(
    "pharmacy-staff", "pharmacy", listOf("approved"),
    head = MenuHead(true, false, "view", false, "view"),
    cardDots = listOf("new", "pickup", "finds"),
    main = listOf(
        MenuMain(
            "online", "Online orders", "অনলাইন অর্ডার", show = MenuWhen(ticks = listOf("orders")),
            dot = "new", subKind = "steps",
            sub = listOf(
                MenuSub("new", "New", "নতুন", "list-detail", dot = "new"),
                MenuSub("progress", "In progress", "চলছে", "list-detail"),
                MenuSub("packed", "Packed", "প্যাক করা", "list-detail"),
                MenuSub(
                    "handover", "Rider handover",
                    "\u09b0\u09be\u0987\u09a1\u09be\u09b0\u0995\u09c7 \u09a6\u09c7\u0993\u09af\u09bc\u09be",
                    "list-detail",
                ),
                MenuSub(
                    "delivered", "Delivered",
                    "\u09aa\u09cc\u0981\u099b\u09c7 \u09a6\u09c7\u0993\u09af\u09bc\u09be",
                    "list-detail",
                ),
                MenuSub("cancelled", "Cancelled", "বাতিল", "list-detail"),
            ),
        ),
        MenuMain(
            "counter", "Counter sale", "কাউন্টারে বিক্রি", dot = "pickup", subKind = "sections",
            sub = listOf(
                MenuSub("sale", "New sale", "নতুন বিক্রি", "single"),
                MenuSub(
                    "pickup", "Pick up at the shop", "দোকানে নেবেন", "list-detail",
                    MenuWhen(ticks = listOf("orders")), "pickup",
                ),
                MenuSub(
                    "today", "Today's sales", "আজকের বিক্রি", "list-detail",
                    MenuWhen(ticks = listOf("accounts")),
                ),
            ),
        ),
        MenuMain(
            "finder", "Finder requests",
            "\u09ab\u09be\u0987\u09a8\u09cd\u09a1\u09be\u09b0 \u09b0\u09bf\u0995\u09cb\u09af\u09bc\u09c7\u09b8\u09cd\u099f",
            dot = "finds", subKind = "steps",
            sub = listOf(
                MenuSub("new", "New", "নতুন", "list-detail", dot = "finds"),
                MenuSub(
                    "answered", "Answered",
                    "\u0989\u09a4\u09cd\u09a4\u09b0 \u09a6\u09c7\u0993\u09af\u09bc\u09be",
                    "list-detail",
                ),
            ),
        ),
        MenuMain(
            "receipts", "Receipts", "রসিদ", subKind = "sections",
            sub = listOf(
                MenuSub(
                    "all", "All receipts", "সব রসিদ", "list-detail",
                    MenuWhen(features = listOf("inv_pharmacy")),
                ),
                MenuSub("due", "Due", "বাকি", "list-detail", MenuWhen(features = listOf("inv_pharmacy"))),
                MenuSub("mine", "My day", "আমার আজ", "single"),
                MenuSub(
                    "payments", "Payments", "পেমেন্ট", "list-detail",
                    MenuWhen(ticks = listOf("pay"), flags = listOf("payOn")),
                ),
                MenuSub(
                    "day", "End of day", "দিনের শেষ", "single",
                    MenuWhen(ticks = listOf("accounts"), features = listOf("inv_pharmacy")),
                ),
            ),
        ),
        MenuMain(
            "stock", "Stock", "স্টক", subKind = "sections",
            sub = listOf(
                MenuSub("items", "Stock", "স্টক", "list-detail"),
                MenuSub("buy", "Buy", "কেনা", "list-detail", MenuWhen(ticks = listOf("purchase"))),
                MenuSub(
                    "suppliers", "Suppliers",
                    "\u09b8\u09be\u09aa\u09cd\u09b2\u09be\u09af\u09bc\u09be\u09b0",
                    "list-detail", MenuWhen(ticks = listOf("purchase")),
                ),
                MenuSub("low", "Short", "ঘাটতি", "list-detail"),
                MenuSub(
                    "missed", "Asked, not found",
                    "\u099a\u09c7\u09af\u09bc\u09c7\u0993 \u09aa\u09be\u09a8\u09a8\u09bf",
                    "list-detail", MenuWhen(ticks = listOf("orders")),
                ),
                MenuSub(
                    "pending", "Waiting to stock", "স্টকে তোলা বাকি", "list-detail",
                    MenuWhen(ticks = listOf("purchase"), features = listOf("stock_mode")),
                    "stockPending",
                ),
            ),
        ),
        MenuMain(
            "accounts", "Accounts", "হিসাব", show = MenuWhen(ticks = listOf("accounts")),
            subKind = "sections",
            sub = listOf(
                MenuSub("summary", "Summary", "সারাংশ", "single"),
                MenuSub("products", "By product", "পণ্য ধরে", "single"),
                MenuSub("stock", "Stock value", "স্টকের হিসাব", "single"),
                MenuSub(
                    "orders", "Orders and requests",
                    "\u0985\u09b0\u09cd\u09a1\u09be\u09b0 \u0993 \u09b0\u09bf\u0995\u09cb\u09af\u09bc\u09c7\u09b8\u09cd\u099f",
                    "single",
                    MenuWhen(ticks = listOf("accounts"), device = false),
                ),
            ),
        ),
    ),
    info = listOf(
        MenuPart("about", "Shop info", "দোকানের তথ্য"),
        MenuPart("preview", "How patients see you", "রোগীরা যেভাবে দেখেন"),
        MenuPart("qr", "Shop QR and code", "দোকানের QR ও কোড", show = MenuWhen(ticks = listOf("orders"))),
    ),
)
