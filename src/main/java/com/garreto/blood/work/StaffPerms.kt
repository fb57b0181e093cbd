package com.garreto.blood.work

/** The grantable staff permissions and the named sets of each store kind. */
object StaffPerms {
    // pharmacy
    const val ORDERS = "orders"; const val VOID_ANY = "void_any"; const val RETURNS = "returns"
    const val PURCHASE = "purchase"; const val COUNT = "count"; const val PRICES = "prices"
    const val ACCOUNTS = "accounts"; const val PAY = "pay"
    // lab
    const val REQUESTS = "requests"; const val REPORT = "report"; const val REPORT_FIX = "report_fix"
    const val HOME_VISIT = "home_visit"

    /** The store kinds that have a staff catalogue. */
    val KINDS = listOf("pharmacy", "lab", "bloodbank", "ambulance")

    /**
     * Each manager set holds the full tick list, so a permission added here also reaches managers.
     */
    private val PHARMACY_TICKS =
        listOf(ORDERS, VOID_ANY, RETURNS, PURCHASE, COUNT, PRICES, ACCOUNTS, PAY)
    /**
     * Lab reuses the VOID_ANY, PRICES, ACCOUNTS, PURCHASE, COUNT and PAY strings, so those keys
     * mean the same in both kinds.
     */
    private val LAB_TICKS =
        listOf(REQUESTS, REPORT, REPORT_FIX, VOID_ANY, PRICES, ACCOUNTS, PURCHASE, COUNT, HOME_VISIT, PAY)

    /** The tickable catalogue of `kind`, or null for a kind without one. */
    fun catalogue(kind: String): StaffCatalogue? = when (kind) {
        "pharmacy" -> StaffCatalogue(
            "pharmacy", 10, PHARMACY_TICKS,
            listOf(
                StaffSet("counter", listOf(ORDERS), 10),
                StaffSet("manager", PHARMACY_TICKS, 100)
            )
        )
        "lab" -> StaffCatalogue(
            "lab", 10, LAB_TICKS,
            listOf(
                StaffSet("counter", listOf(REQUESTS), 10),
                StaffSet("lab", listOf(REQUESTS, REPORT), 10),
                StaffSet("manager", LAB_TICKS, 100),
                StaffSet("collector", listOf(HOME_VISIT), 0)
            )
        )
        "bloodbank" -> StaffCatalogue("bloodbank", 3, emptyList(), listOf(StaffSet("stock", emptyList(), 0)))
        "ambulance" -> StaffCatalogue("ambulance", 3, emptyList(), listOf(StaffSet("driver", emptyList(), 0)))
        else -> null
    }

    /** Whether `perms` differ from the named `set` of `kind`'s catalogue; without such a set,
     *  whether any permission is ticked at all. */
    fun changedFromSet(kind: String, set: String, perms: Collection<String>): Boolean {
        // An unknown kind or set name gives null and falls back to "is anything ticked".
        val named = catalogue(kind)?.set(set)
        // Compared as sets, so order and duplicates don't count: [REPORT, REQUESTS, REQUESTS]
        // equals lab's "lab" set.
        return if (named != null) named.perms.toSet() != perms.toSet() else perms.isNotEmpty()
    }
}
