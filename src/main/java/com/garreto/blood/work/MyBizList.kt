package com.garreto.blood.work

import com.garreto.blood.R
import com.garreto.blood.community.Badges
import com.garreto.blood.core.Rules
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.doctor.HomeCare
import com.garreto.blood.doctor.TitleGuard
import com.garreto.blood.work.menus.WorkMenus

/**
 * The businesses a person owns, assists at or works at, one row each, and
 * the state and texts those rows show.
 */
object MyBizList {

    private const val ASSIST = "assist:"

    /** Row key of the person's own chamber or home care. */
    const val PRO = "pro"

    /** Row key of a chamber the person assists at for [doctorUid]. */
    fun assistKey(doctorUid: String): String = ASSIST + doctorUid

    /** The bank id in a blood bank row key: empty for the bare key, null for any other key. */
    fun bankOf(key: String): String? {
        if (key != "bloodbank" && !key.startsWith("bloodbank:")) return null
        return key.substringAfter(':', "")
    }

    /** Whether some business kind is not owned yet or may be added once more. */
    fun canAdd(s: WorkSummary): Boolean =
        BUSINESS_KINDS.any { t ->
            !s.owns(t) || s.canAddAnother(t)
        }

    /** Whose chamber an "assist:<uid>" row is, or null for any other row. */
    fun doctorOf(key: String): String? {
        // "assist:u1" gives "u1".
        if (!key.startsWith(ASSIST)) return null
        return key.removePrefix(ASSIST)
    }

    /** The row for [key]; the bare kind keys match the owned business of that kind. */
    fun find(all: List<MyBiz>, key: String, s: WorkSummary): MyBiz? = when (key) {
        "bloodbank" -> all.firstOrNull { it.role == "bloodbank" && it.staff == null }
        "pharmacy" -> all.firstOrNull { it.role == "pharmacy" && it.staff == null && it.shopId == s.pharmacy?.id }
        "lab" -> all.firstOrNull { it.role == "lab" && it.staff == null && it.shopId == s.lab?.id }
        else -> all.firstOrNull { it.key == key }
    }

    /** Earliest opening time among the units that open later. */
    fun firstOpensAt(rows: List<WorkBiz>): Long? =
        rows.flatMap { it.units }.filter { it.status == "later" }.mapNotNull { it.opensAt }.minOrNull()

    /** Whether a live row of [b] has a count above zero for one of its menu's card dots. */
    fun hasNew(b: MyBiz, items: List<WorkBiz>, s: WorkSummary = MyWork.summary.value): Boolean {
        // A role with no menu, or a menu without card dots, never shows as new.
        val dots = WorkMenus.of(menuRole(b, s))?.cardDots ?: emptyList()
        if (dots.isEmpty()) return false
        // Rows with a listing status other than "approved" are skipped, and a missing count is
        // treated as zero.
        return rowsOf(b, items).any { w ->
            (w.listingStatus == null || w.listingStatus == "approved") &&
                dots.any { (w.counts[it] ?: 0.0) > 0.0 }
        }
    }

    /** The menu role a row opens with. */
    fun menuRole(b: MyBiz, s: WorkSummary): String {
        val staff = b.staff
        if (staff != null) {
            // Any staff kind not named here opens the bank staff menu.
            return when (staff.kind) {
                "ambulance" -> "driver"
                "lab" -> if (staff.set == "collector") "collector" else "lab-staff"
                "pharmacy" -> "pharmacy-staff"
                else -> "bank-staff"
            }
        }
        // Checked before doctorUid, so the person's own chamber never opens as assistant.
        if (b.key == PRO) return WorkMenus.proRole(s.professional)
        if (b.doctorUid != null) return "assistant"
        if (b.role == "bloodbank") return if (b.org) "org" else "bloodbank"
        return b.role
    }

    /** Everything this person owns, assists at or works at. */
    fun of(s: WorkSummary): List<MyBiz> = buildList {
        s.professional?.let { p ->
            val home = p == "nurse"
            // Home care for a nurse is listed only when HomeCare is on; other professions always
            // get a chamber row.
            if (!home || HomeCare.on()) {
                add(MyBiz(
                    PRO, "chamber",
                    if (home) tr("My home care", "\u0986\u09ae\u09be\u09b0 \u09ac\u09be\u09b8\u09be\u09af\u09bc \u09b8\u09c7\u09ac\u09be")
                    else tr("My chamber", "আমার চেম্বার"),
                    if (home) Badges.label(p) else TitleGuard.professionLabel(
                        p, s.proSystem, s.proTypeLabel, s.proTypeLabelEn),
                    Badges.icon(p), homeCare = home
                ))
            }
        }
        // a chamber the person only assists at appears once per doctor
        s.assisting.forEach { a ->
            add(MyBiz(
                assistKey(a.uid), "chamber", a.name,
                WorkText.assistant(), R.drawable.ic_stethoscope, doctorUid = a.uid
            ))
        }
        // The first pharmacy's key is the bare "pharmacy", which find resolves through the
        // summary's pharmacy id.
        s.pharmacies.forEachIndexed { i, ph ->
            add(MyBiz("pharmacy".shopKey(i, ph.id), "pharmacy", ph.name,
                businessName("pharmacy"), businessIcon("pharmacy"),
                shopId = ph.id))
        }
        s.labs.forEachIndexed { i, lab ->
            add(MyBiz("lab".shopKey(i, lab.id), "lab", lab.name,
                businessName("lab"), businessIcon("lab"),
                shopId = lab.id))
        }
        s.bloodBanks.forEachIndexed { i, b ->
            val org = b.kind == "org"
            // Matches bankOf: the first bank gives "bloodbank" and bankOf returns "", later ones
            // "bloodbank:<id>".
            val key = "bloodbank".shopKey(i, b.id)
            add(MyBiz(key, "bloodbank", b.name.ifBlank { businessName("bloodbank") },
                if (org) tr("Volunteer organisation", "স্বেচ্ছাসেবী সংগঠন") else businessName("bloodbank"),
                businessIcon("bloodbank"),
                bankId = b.id, org = org))
        }
        // Uses the shared name only when every ambulance has the same non-blank name.
        if (s.ambulances.isNotEmpty()) {
            // all ambulances share one row
            add(MyBiz("ambulance", "ambulance", s.ambulances.map { it.name }.oneName() ?: businessName("ambulance"),
                businessName("ambulance"), businessIcon("ambulance")))
        }
        s.staffOf.forEach { m ->
            add(MyBiz(m.key, WorkRoles.of(m.kind), m.bizName,
                StaffWords.tag(m.kind, m.set), businessIcon(m.kind),
                // the branch it sits at, for pharmacies and labs
                shopId = m.bizId.takeIf { m.kind == "pharmacy" || m.kind == "lab" },
                staff = m))
        }
    }

    /** The rows of [items] that belong to [b]. */
    fun rowsOf(b: MyBiz, items: List<WorkBiz>): List<WorkBiz> = buildList {
        for (w in items) {
            val staff = b.staff
            // A staff membership matches only staff rows, and an owned business never matches
            // them.
            val mine = if (staff != null)
                // staff rows of the business this membership is at
                w.access == "staff" && w.role == b.role && w.id == staff.bizId
            else
                // own rows: no staff access, same kind, same shop or bank, and for chambers own or assisted
                w.access != "staff" &&
                    w.role == b.role &&
                    (b.shopId == null || w.id == b.shopId) &&
                    (b.bankId == null || w.id == b.bankId) &&
                    (b.role != "chamber" || if (b.doctorUid != null) w.access == "assistant" && w.id == b.doctorUid else w.access != "assistant")
            if (mine) add(w)
        }
    }

    /** The row's state key from its rows, or null when there is nothing to show. */
    fun state(b: MyBiz, rows: List<WorkBiz>): String? {
        // An empty row list shows no state.
        if (rows.isEmpty()) return null
        val liveRows = rows.filter { live(it) }
        // any approved row decides; only when none is live does the listing status show
        return if (liveRows.isNotEmpty()) {
            // Bank hours come from the summary, not from these units, but a day off on any unit is
            // still checked first and wins over them.
            val hours = liveRows.flatMap { it.units }
            val statuses = hours.mapNotNull { it.status }
            val bankId = b.bankId
            // a day off wins unless some unit is open
            if (!statuses.contains("open") && hours.any { it.holiday }) "holiday"
            else if (b.role == "bloodbank" && bankId != null) bankState(bankId)
            else if (statuses.isEmpty()) (if (b.role == "chamber" && !b.homeCare) "noToday" else null)
            else if (statuses.contains("open")) "open"
            else if (statuses.contains("paused")) "paused"
            else if (statuses.contains("later")) "later"
            else if (statuses.contains("done")) "done"
            else if (b.role == "ambulance" && hours.any { it.onTrip }) "trip"
            else "closed"
        } else {
            // With no live row, each vehicle's own listing status is used, or the row's status
            // when it lists no vehicles; "pending" outranks every other status.
            val liveVehicles = rows
                .flatMap { it.vehicleListings.ifEmpty { listOfNotNull(it.listingStatus) } }
                .filter { it != "approved" }
            if (liveVehicles.contains("pending")) "pending"
            else liveVehicles.firstOrNull() ?: rows.first().listingStatus
        }
    }

    /** The text shown for a state key from [state]. */
    fun stateText(b: MyBiz, s: String?, rows: List<WorkBiz> = emptyList()): String {
        if (s == null) return ""
        // Any key not named below, including "pending", shows the pending text.
        return when (s) {
            "suspended" -> tr("Suspended", "\u09ac\u09a8\u09cd\u09a7 \u0995\u09b0\u09be \u09b9\u09af\u09bc\u09c7\u099b\u09c7")
            "closed" -> if (b.role == "ambulance") WorkText.notFree() else WorkText.closed()
            "paused" -> WorkText.paused()
            "rejected" -> tr("Not approved", "\u0985\u09a8\u09c1\u09ae\u09cb\u09a6\u09a8 \u09b9\u09af\u09bc\u09a8\u09bf")
            "done" -> tr("Done for today", "আজ শেষ")
            "open" -> if (b.role == "ambulance") WorkText.free() else WorkText.open()
            "trip" -> WorkText.onTrip()
            "later" -> firstOpensAt(rows)?.let {
                // "later" falls back to the open text when no later unit has an opening time.
                val hour = Rules.formatHour(it)
                tr("Today from $hour", "আজ $hour থেকে")
            } ?: WorkText.open()
            "holiday" -> tr("Day off", "ছুটি")
            "noToday" -> WorkText.noChamberToday()
            else -> WorkText.pending()
        }
    }

    private fun live(w: WorkBiz): Boolean {
        // An unset listing status counts as live.
        val listing = w.listingStatus
        return listing == null || listing == "approved"
    }

    /** Open or closed for an owned blood bank, or null when it is not in the summary. */
    private fun bankState(bankId: String): String? {
        // Reads the current shared summary, so it can differ from the summary the rows were built
        // from.
        val bank = MyWork.summary.value.bloodBanks.firstOrNull { it.id == bankId }
            ?: return null
        // closedToday forces closed; a non-null extras.openNow overrides the bank's own openNow.
        val open = !bank.extras.closedToday() && (bank.extras.openNow ?: bank.openNow)
        return if (open) "open" else "closed"
    }

    /** Whether an owned business has papers missing or asked for. */
    fun needsDocs(b: MyBiz, s: WorkSummary): Boolean {
        // Papers are asked only of owners, never of staff.
        if (b.staff != null) return false
        return when (b.role) {
            "pharmacy" -> s.pharmacies.firstOrNull { it.id == b.shopId }?.let { it.docsMissing || it.docsRequested } == true
            "lab" -> s.labs.firstOrNull { it.id == b.shopId }?.let { it.docsMissing || it.docsRequested } == true
            "bloodbank" -> s.bloodBanks.any {
                // a row without a bank id covers every bank
                (b.bankId == null || it.id == b.bankId) &&
                    (
                        it.docsMissing || it.docsRequested
                    )
            }
            "ambulance" -> s.ambulances.any { it.docsMissing || it.docsRequested }
            else -> false
        }
    }

    /** A short line on listings not yet approved and on stale stock. */
    fun note(rows: List<WorkBiz>): String {
        val lines = mutableListOf<String>()
        // A row without vehicle listings counts as one listing, an unset status as approved.
        // Example: rows giving ["approved", "pending", "pending"] yield "2 under review".
        val vehicleListings = rows.flatMap { row -> row.vehicleListings.ifEmpty { listOf(row.listingStatus ?: "approved") } }
        // A single listing gets no count line.
        if (vehicleListings.size > 1) {
            val considered = vehicleListings.filter { it != "approved" }
            // Statuses other than these three are not counted; lines follow this order.
            listOf("pending", "rejected", "suspended").forEach { status ->
                val n = considered.count { it == status }
                if (n > 0) lines += when (status) {
                    "pending" -> tr("$n under review", "${num(n)}টা যাচাই চলছে")
                    "rejected" -> tr("$n not approved", "${num(n)}\u099f\u09be \u0985\u09a8\u09c1\u09ae\u09cb\u09a6\u09a8 \u09b9\u09af\u09bc\u09a8\u09bf")
                    else -> tr("$n suspended", "${num(n)}টা বন্ধ")
                }
            }
        }
        // One stale unit in any row adds the old information line.
        if (rows.any { row -> row.units.any { it.stockStale } }) lines += tr("Old information", "পুরনো তথ্য")
        return lines.joinToString(" · ")
    }

    /** The name every entry shares, or null when they differ or the first is blank. */
    private fun List<String>.oneName(): String? {
        // An empty list or a blank first name gives null.
        val first = firstOrNull()?.takeIf { it.isNotBlank() } ?: return null
        return first.takeIf { all { n -> n == first } }
    }

    /** The first shop keeps the bare kind as its key; later ones add their id. */
    private fun String.shopKey(i: Int, id: String): String = if (i == 0) this else "$this:$id"

    /** The kind and shop id of a pharmacy or lab row key; the id is null for the bare key. */
    fun shopOf(key: String): Pair<String, String?>? {
        // A key without ':' is its own kind, so "lab" gives ("lab", null) and "lab:x1" gives
        // ("lab", "x1").
        val kind = key.substringBefore(':')
        if (kind != "pharmacy" && kind != "lab") return null
        // An empty id after the colon is also returned as null.
        val id = key.substringAfter(':', "").takeIf { it.isNotEmpty() }
        return kind to id
    }
}
