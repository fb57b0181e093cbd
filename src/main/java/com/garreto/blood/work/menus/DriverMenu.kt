package com.garreto.blood.work.menus

/** The "driver" work menu. */
val driverMenu: WorkMenu = WorkMenu(
    "driver", "drive/:carId", head = MenuHead(true, false, "view", true, "car"),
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
                MenuSub("agreed", "Booked", "ঠিক হয়েছে", "list-detail", dot = "scheduled"),
                MenuSub("done", "Done", "শেষ", "list-detail"),
            ),
        ),
    ),
    settings = listOf(
        MenuPart(
            "location", "Sharing location", "অবস্থান জানানো", "form",
            MenuWhen(features = listOf("amb_location")),
        ),
    ),
    info = listOf(
        MenuPart("car", "The car and its owner", "গাড়ির তথ্য আর মালিকের নাম"),
        MenuPart("myRating", "My rating", "আমার রেটিং"),
    ),
)
