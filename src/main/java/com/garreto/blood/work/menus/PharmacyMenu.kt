package com.garreto.blood.work.menus

/** The "pharmacy" work menu. */
val pharmacyMenu: WorkMenu = WorkMenu(
    "pharmacy", "pharmacy", listOf("approved", "closed"), head = MenuHead(true, true, "full", true, "edit"),
    cardDots = listOf("new", "pickup", "finds"),
    main = listOf(
        MenuMain(
            "online", "Online orders", "অনলাইন অর্ডার", show = MenuWhen(ticks = listOf("orders")),
            dot = "new", subKind = "steps",
            sub = listOf(
                MenuSub("new", "New", "নতুন", "list-detail", dot = "new"),
                MenuSub("progress", "In progress", "চলছে", "list-detail"),
                MenuSub("packed", "Packed", "প্যাক করা", "list-detail"),
                MenuSub("handover", "Rider handover", "রাইডারকে দেওয়া", "list-detail"),
                MenuSub("delivered", "Delivered", "পৌঁছে দেওয়া", "list-detail"),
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
            "finder", "Finder requests", "ফাইন্ডার রিকোয়েস্ট", dot = "finds", subKind = "steps",
            sub = listOf(
                MenuSub("new", "New", "নতুন", "list-detail", dot = "finds"),
                MenuSub("answered", "Answered", "উত্তর দেওয়া", "list-detail"),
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
                MenuSub("payments", "Payments", "পেমেন্ট", "list-detail", MenuWhen(flags = listOf("payOn"))),
                MenuSub(
                    "day", "End of day", "দিনের শেষ", "single", MenuWhen(features = listOf("inv_pharmacy")),
                ),
            ),
        ),
        MenuMain(
            "stock", "Stock", "স্টক", subKind = "sections",
            sub = listOf(
                MenuSub("items", "Stock", "স্টক", "list-detail"),
                MenuSub("buy", "Buy", "কেনা", "list-detail", MenuWhen(ticks = listOf("purchase"))),
                MenuSub(
                    "suppliers", "Suppliers", "সাপ্লায়ার", "list-detail",
                    MenuWhen(ticks = listOf("purchase")),
                ),
                MenuSub("low", "Short", "ঘাটতি", "list-detail"),
                MenuSub(
                    "missed", "Asked, not found", "চেয়েও পাননি", "list-detail",
                    MenuWhen(ticks = listOf("orders")),
                ),
                MenuSub(
                    "pending", "Waiting to stock", "স্টকে তোলা বাকি", "list-detail",
                    MenuWhen(ticks = listOf("purchase"), features = listOf("stock_mode")),
                    "stockPending",
                ),
                MenuSub("transfers", "Between shops", "দোকানের মধ্যে", "list-detail", MenuWhen(true)),
            ),
        ),
        MenuMain(
            "accounts", "Accounts", "হিসাব", show = MenuWhen(ticks = listOf("accounts")),
            subKind = "sections",
            sub = listOf(
                MenuSub("summary", "Summary", "সারাংশ", "single"),
                MenuSub("products", "By product", "পণ্য ধরে", "single"),
                MenuSub("stock", "Stock value", "স্টকের হিসাব", "single"),
                MenuSub("orders", "Orders and requests", "অর্ডার ও রিকোয়েস্ট", "single", MenuWhen(true)),
                MenuSub("calls", "Calls", "ফোন", "single", MenuWhen(true)),
                MenuSub("staff", "Staff", "কর্মী", "single", MenuWhen(true)),
            ),
        ),
    ),
    settings = listOf(
        MenuPart("hours", "Hours", "সময়", show = MenuWhen(status = listOf("approved"))),
        MenuPart(
            "days", "Days off", "ছুটির দিন",
            show = MenuWhen(features = listOf("biz_days_off"), status = listOf("approved")),
        ),
        MenuPart("delivery", "Delivery", "ডেলিভারি", show = MenuWhen(status = listOf("approved"))),
        MenuPart("online", "Selling online", "অনলাইনে বিক্রি", show = MenuWhen(status = listOf("approved"))),
        MenuPart(
            "finder", "Finder requests", "ফাইন্ডার রিকোয়েস্ট", show = MenuWhen(status = listOf("approved")),
        ),
        MenuPart(
            "pay", "Payments", "পেমেন্ট",
            show = MenuWhen(status = listOf("approved", "closed"), flags = listOf("payOn")),
        ),
        MenuPart("staff", "Staff", "কর্মী", show = MenuWhen(status = listOf("approved"))),
        MenuPart(
            "devices", "Shop devices", "দোকানের যন্ত্র",
            show = MenuWhen(status = listOf("approved"), flags = listOf("phoneApp")),
        ),
        MenuPart(
            "offline", "Offline devices", "অফলাইন যন্ত্র",
            show = MenuWhen(status = listOf("approved", "closed")),
        ),
        MenuPart("notify", "Notifications", "খবর", show = MenuWhen(status = listOf("approved"))),
    ),
    info = listOf(
        MenuPart("about", "Shop info", "দোকানের তথ্য"),
        MenuPart("verify", "Verification and papers", "যাচাই ও কাগজ", show = MenuWhen(true)),
        MenuPart("preview", "How patients see you", "রোগীরা যেভাবে দেখেন"),
        MenuPart(
            "qr", "Shop QR and code", "দোকানের QR ও কোড",
            show = MenuWhen(ticks = listOf("orders"), status = listOf("approved")),
        ),
        MenuPart("reviews", "Ratings and comments", "রেটিং ও মন্তব্য", show = MenuWhen(true)),
        MenuPart("close", "Close the pharmacy", "ফার্মেসি বন্ধ করুন", show = MenuWhen(true), danger = true),
    ),
)
