package com.garreto.blood.work.menus

/** The "bloodbank" work menu. */
val bloodbankMenu: WorkMenu = WorkMenu(
    "bloodbank", "bloodbank/:id", head = MenuHead(true, true, "full", true, "bank"),
    cardDots = listOf("requestsNear"),
    main = listOf(
        MenuMain(
            "stock", "Blood stock", "রক্তের স্টক", "single",
            MenuWhen(status = listOf("approved", "pending", "rejected")),
            subKind = "none",
        ),
        MenuMain(
            "requests", "Blood requests", "রক্তের রিকোয়েস্ট",
            show = MenuWhen(features = listOf("bank_offers"), status = listOf("approved")),
            dot = "requestsNear", subKind = "sections",
            sub = listOf(
                MenuSub("near", "Nearby", "কাছের", "list-detail", dot = "requestsNear"),
                MenuSub("told", "We told them", "আমরা জানিয়েছি", "list-detail"),
            ),
        ),
        MenuMain(
            "camps", "Camps", "ক্যাম্প",
            show = MenuWhen(features = listOf("blood_camps"), status = listOf("approved")),
            subKind = "steps",
            sub = listOf(
                MenuSub("ahead", "Coming", "সামনে", "list-detail"),
                MenuSub("done", "Done", "শেষ", "list-detail"),
            ),
        ),
        MenuMain(
            "accounts", "Accounts", "হিসাব", show = MenuWhen(status = listOf("approved")),
            subKind = "sections",
            sub = listOf(
                MenuSub("calls", "Calls", "ফোন", "single"),
                MenuSub("stock", "Stock updates", "স্টক দেওয়া", "single"),
                MenuSub("requests", "Requests", "অনুরোধ", "single", later = "N8"),
                MenuSub("staff", "Staff", "কর্মী", "single"),
            ),
        ),
    ),
    settings = listOf(
        MenuPart(
            "hours", "Hours", "সময়",
            show = MenuWhen(status = listOf("approved", "pending", "rejected")),
        ),
        MenuPart(
            "days", "Days off", "ছুটির দিন",
            show = MenuWhen(features = listOf("biz_days_off"), status = listOf("approved", "pending", "rejected")),
        ),
        MenuPart("costs", "Service costs", "সেবার খরচ", "form", later = "N8"),
        MenuPart(
            "lowmarks", "When it is low", "কত ব্যাগে কম", "form",
            MenuWhen(features = listOf("bank_counts"), status = listOf("approved", "pending", "rejected")),
        ),
        MenuPart("staff", "Staff", "কর্মী", show = MenuWhen(status = listOf("approved"))),
    ),
    info = listOf(
        MenuPart("about", "Bank info", "ব্যাংকের তথ্য"),
        MenuPart("verify", "Verification and papers", "যাচাই ও কাগজ"),
        MenuPart("preview", "How patients see you", "রোগীরা যেভাবে দেখেন"),
        MenuPart(
            "reviews", "Ratings and comments", "রেটিং ও মন্তব্য",
            show = MenuWhen(features = listOf("biz_reviews", "rate_bloodbank")),
        ),
        MenuPart("remove", "Remove this blood bank", "এই ব্লাড ব্যাংক সরিয়ে দিন", danger = true),
    ),
)
