package com.garreto.blood.work.menus

/** The "org" work menu. */
val orgMenu: WorkMenu = WorkMenu(
    "org", "bloodbank/:id", listOf("approved"), head = MenuHead(true, true, "full", true, "bank"),
    cardDots = listOf("requestsNear", "memberRequests"),
    main = listOf(
        MenuMain(
            "requests", "Blood requests", "রক্তের রিকোয়েস্ট",
            show = MenuWhen(features = listOf("bank_offers")), dot = "requestsNear", subKind = "sections",
            sub = listOf(
                MenuSub("near", "Nearby", "কাছের", "list-detail", dot = "requestsNear"),
                MenuSub("told", "We told them", "আমরা জানিয়েছি", "list-detail"),
            ),
        ),
        MenuMain(
            "members", "Member donors", "সদস্য ডোনার", show = MenuWhen(features = listOf("org_members")),
            dot = "memberRequests", subKind = "sections",
            sub = listOf(
                MenuSub("all", "Members", "সদস্য", "list-detail"),
                MenuSub("asks", "Requests to join", "আবেদন", "list-detail", dot = "memberRequests"),
            ),
        ),
        MenuMain(
            "camps", "Camps", "ক্যাম্প", show = MenuWhen(features = listOf("blood_camps")), subKind = "steps",
            sub = listOf(
                MenuSub("ahead", "Coming", "সামনে", "list-detail"),
                MenuSub("done", "Done", "শেষ", "list-detail"),
            ),
        ),
        MenuMain(
            "accounts", "Accounts", "হিসাব", subKind = "sections",
            sub = listOf(
                MenuSub("calls", "Calls", "ফোন", "single"),
                MenuSub("members", "Members", "সদস্য", "single", MenuWhen(features = listOf("org_members"))),
                MenuSub("camps", "Camps", "ক্যাম্প", "single", later = "N8"),
            ),
        ),
    ),
    settings = listOf(
        MenuPart(
            "hours", "Hours", "সময়",
            show = MenuWhen(status = listOf("approved", "pending", "rejected")),
        ),
        MenuPart("staff", "Staff", "কর্মী", show = MenuWhen(status = listOf("approved"))),
        MenuPart(
            "join", "Who can join", "সদস্য নেওয়ার নিয়ম", "form",
            MenuWhen(features = listOf("org_members"), status = listOf("approved")),
        ),
    ),
    info = listOf(
        MenuPart("about", "Organisation info", "সংগঠনের তথ্য"),
        MenuPart("verify", "Verification and papers", "যাচাই ও কাগজ"),
        MenuPart("preview", "How patients see you", "রোগীরা যেভাবে দেখেন"),
        MenuPart(
            "reviews", "Ratings and comments", "রেটিং ও মন্তব্য",
            show = MenuWhen(features = listOf("biz_reviews", "rate_bloodbank")),
        ),
        MenuPart("remove", "Remove this blood bank", "এই ব্লাড ব্যাংক সরিয়ে দিন", danger = true),
    ),
)
