package com.garreto.blood.work.menus

/** The "collector" work menu. */
val collectorMenu: WorkMenu = WorkMenu(
    "collector", "staff/:staffId", listOf("approved"),
    head = MenuHead(true, false, "view", false, "view"),
    cardDots = listOf("visits"),
    main = listOf(
        MenuMain(
            "visits", "Sample from home", "বাসা থেকে নমুনা",
            show = MenuWhen(features = listOf("lab_collectors")),
            dot = "visits", subKind = "steps",
            sub = listOf(
                MenuSub("today", "Today", "আজ", "list-detail"),
                MenuSub("ahead", "Coming", "সামনে", "list-detail"),
                MenuSub("done", "Done", "শেষ", "list-detail"),
            ),
        ),
    ),
    info = listOf(MenuPart("about", "Lab info", "ল্যাবের তথ্য")),
)
