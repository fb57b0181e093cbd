package com.garreto.blood.work.menus

/** The "lab-staff" work menu. */
val labStaffMenu: WorkMenu = WorkMenu(
    "lab-staff", "lab", listOf("approved"),
    head = MenuHead(true, false, "view", false, "view"),
    cardDots = listOf("new"),
    main = listOf(
        MenuMain(
            "online", "Online requests", "অনলাইন অনুরোধ",
            show = MenuWhen(ticks = listOf("requests", "report", "report_fix")),
            dot = "new", subKind = "steps",
            sub = listOf(
                MenuSub("new", "New", "নতুন", "list-detail", dot = "new"),
                MenuSub("active", "Sample / in progress", "নমুনা/চলছে", "list-detail"),
                MenuSub("reported", "Report given", "রিপোর্ট দেওয়া", "list-detail"),
                MenuSub("closed", "Done", "শেষ", "list-detail"),
            ),
        ),
        MenuMain(
            "counter", "Counter tests", "কাউন্টারে পরীক্ষা", subKind = "steps",
            sub = listOf(
                MenuSub("bill", "New bill", "নতুন বিল", "single", MenuWhen(features = listOf("inv_lab"))),
                MenuSub(
                    "active", "Sample / in progress", "নমুনা/চলছে", "list-detail",
                    MenuWhen(ticks = listOf("requests", "report", "report_fix")),
                ),
                MenuSub(
                    "reported", "Report given", "রিপোর্ট দেওয়া", "list-detail",
                    MenuWhen(ticks = listOf("requests", "report", "report_fix")),
                ),
                MenuSub(
                    "closed", "Done", "শেষ", "list-detail",
                    MenuWhen(ticks = listOf("requests", "report", "report_fix")),
                ),
            ),
        ),
        MenuMain(
            "receipts", "Receipts", "রসিদ", subKind = "sections",
            sub = listOf(
                MenuSub(
                    "all", "All receipts", "সব রসিদ", "list-detail", MenuWhen(features = listOf("inv_lab")),
                ),
                MenuSub("due", "Due", "বাকি", "list-detail", MenuWhen(features = listOf("inv_lab"))),
                MenuSub("mine", "My day", "আমার আজ", "single"),
                MenuSub(
                    "payments", "Payments", "পেমেন্ট", "list-detail",
                    MenuWhen(ticks = listOf("pay"), flags = listOf("payOn")),
                ),
                MenuSub(
                    "day", "End of day", "দিনের শেষ", "single",
                    MenuWhen(ticks = listOf("accounts"), features = listOf("inv_lab")),
                ),
            ),
        ),
        MenuMain(
            "tests", "Tests & prices", "পরীক্ষা ও দাম", subKind = "sections",
            sub = listOf(MenuSub("prices", "Prices", "দাম", "list-detail", MenuWhen(ticks = listOf("prices")))),
        ),
        MenuMain(
            "stock", "Stock", "স্টক", show = MenuWhen(features = listOf("lab_stock")), subKind = "sections",
            sub = listOf(
                MenuSub("items", "Stock", "স্টক", "list-detail"),
                MenuSub("buy", "Buy", "কেনা", "list-detail", MenuWhen(ticks = listOf("purchase"))),
                MenuSub(
                    "suppliers", "Suppliers", "সাপ্লায়ার", "list-detail",
                    MenuWhen(ticks = listOf("purchase")),
                ),
                MenuSub("low", "Short", "ঘাটতি", "list-detail"),
                MenuSub("use", "Used", "ব্যবহার", "list-detail", MenuWhen(ticks = listOf("count"))),
            ),
        ),
        MenuMain(
            "accounts", "Accounts", "হিসাব", show = MenuWhen(ticks = listOf("accounts")),
            subKind = "sections",
            sub = listOf(
                MenuSub("summary", "Summary", "সারাংশ", "single"),
                MenuSub("tests", "By test", "পরীক্ষা ধরে", "single"),
                MenuSub("busy", "Busy hours", "ব্যস্ত সময়", "single"),
            ),
        ),
    ),
    info = listOf(
        MenuPart("about", "Lab info", "ল্যাবের তথ্য"),
        MenuPart("preview", "How patients see you", "রোগীরা যেভাবে দেখেন"),
    ),
)
