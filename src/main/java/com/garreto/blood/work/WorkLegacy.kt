/*
 * Maps an old saved key to a route in the new scheme for a given role. The role first collapses to
 * a family: prefix matches, then exact names, then "chamber" for anything else. A few keys are
 * handled the same way for every family, and the rest go through a table for that family. Any key
 * that matches nothing is returned trimmed but otherwise unchanged.
 */
package com.garreto.blood.work

/**
 * Old roster/dashboard keys → the new route scheme, per role, so a bookmark saved before still
 * opens the right place.
 */
internal object WorkLegacy {
    fun target(role: String, old: String): String {
        val co = when {
            role.startsWith("pharmacy") -> "pharmacy"
            role.startsWith("lab") -> "lab"
            role in setOf("bloodbank", "org", "bank-staff") -> "bloodbank"
            role == "ambulance" || role == "driver" -> "ambulance"
            role == "home" -> "home"
            else -> "chamber"
        }
        val s = old.trim()
        if (s == "shop") return "info/about"
        // Only the chamber family gets its own settings page. Every other family lands on plain
        // "settings".
        if (s == "setup") return if (co == "chamber") "settings/chamber" else "settings"
        if (s.startsWith("orders")) {
            // The text after the first colon decides the tab. With no colon it is empty, so it
            // falls to "new". For example, "orders:done" gives pharmacy "online/delivered", but
            // lab "online/new", because "done" is not one of the lab words.
            val seg = s.substringAfter(':', "")
            return when (co) {
                "pharmacy" -> when (seg) { "active" -> "online/progress"; "done", "closed" -> "online/delivered"; else -> "online/new" }
                "lab" -> "online/" + (seg.takeIf { it in setOf("new", "active", "reported", "closed") } ?: "new")
                else -> s
            }
        }
        return when (co) {
            "chamber" -> when (s) {
                "today" -> "queue"
                "bookings", "requests" -> "bookings/new"
                "patients" -> "patients/all"
                "fees" -> "receipts/all"
                "home" -> "settings/home"
                else -> s
            }
            "lab" -> when (s) {
                "prices" -> "tests/prices"
                "ranges" -> "tests/ranges"
                "receipts" -> "receipts/all"
                "pay", "hours", "home", "staff" -> "settings/$s"
                else -> s
            }
            "pharmacy" -> when (s) {
                "finds" -> "finder/new"
                "stock_pending" -> "stock/pending"
                "sales" -> "counter/sale"
                "receipts" -> "receipts/all"
                "online", "pay", "hours", "delivery", "days", "staff" -> "settings/$s"
                else -> s
            }
            "bloodbank" -> when {
                s == "staff" -> "settings/staff"
                // For example, "staff:42" becomes "settings/staff?id=42".
                s.startsWith("staff:") -> "settings/staff?id=" + s.removePrefix("staff:")
                else -> s
            }
            "ambulance" -> when {
                // This depends on the exact role rather than the family, so "driver" opens calls
                // while "ambulance" opens the cars page.
                s == "free" -> if (role == "driver") "calls" else "settings/cars"
                s == "cars" -> "settings/cars"
                s == "calls" -> "calls/new"
                s == "pay" -> "settings/pay"
                s == "receipts" -> "receipts/all"
                // For example, "staff:7" becomes "settings/drivers?id=7".
                s.startsWith("staff:") -> "settings/drivers?id=" + s.removePrefix("staff:")
                else -> s
            }
            else -> s
        }
    }
}
