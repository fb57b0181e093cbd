/*
 * Turns a business's note key into a screen route string, or null, and builds document notes for
 * the business's shops. The route is the first matching rule: approval keys, then the "free" and
 * "homeVisit" keys, then the home-care flag, then the role. Document notes come from the
 * WorkSummary and are chosen by role.
 */
package com.garreto.blood.work

import com.garreto.blood.account.VerifyDocs

/** A business's notes -> the screen route that resolves each. `null` = no screen
 * resolves that note (approval, or lab prices when not live). */
internal object BizNotesLinks {
    /**
     * Key rules win over the role, and home care wins over the role, so a home-care lab with key
     * "prices" gets "settings/home", not "tests/prices".
     */
    fun setup(biz: MyBiz, key: String, live: Boolean = true): String? = when {
        key == "approved" || key == "approval" -> null
        key == "free" -> "settings/cars"
        key == "homeVisit" -> "settings/home"
        biz.homeCare && key == "photo" -> "settings/profile"
        biz.homeCare -> "settings/home"
        biz.role == "chamber" && key == "photo" -> "settings/profile"
        biz.role == "chamber" -> "settings/chamber"
        biz.role == "pharmacy" -> "edit"
        // A lab "prices" key gives null when live is false; every other lab key goes to "edit".
        biz.role == "lab" -> when (key) {
            "prices" -> if (live) "tests/prices" else null
            else -> "edit"
        }
        biz.role == "bloodbank" -> when (key) {
            "stock" -> "stock"
            else -> "edit"
        }
        else -> "settings/cars"
    }

    /**
     * Paper notes for the business's shops whose verification documents are
     * missing or requested.
     */
    internal fun docs(biz: MyBiz, s: WorkSummary): List<DocNote> = when (biz.role) {
        "pharmacy" -> buildList {
            // Takes the listed pharmacy whose id matches shopId, else falls back to s.pharmacy, so
            // there is at most one note.
            val it = s.pharmacies.firstOrNull { it.id == biz.shopId } ?: s.pharmacy
            if (it != null && (it.docsMissing || it.docsRequested)) add(DocNote(
                "pharmacy", it.id, VerifyDocs.pharmacy(), it.docsMissing, it.docsRequested, it.docsNote,
                "${businessName("pharmacy")} · ${it.name}"))
        }
        "lab" -> buildList {
            val it = s.labs.firstOrNull { it.id == biz.shopId } ?: s.lab
            if (it != null && (it.docsMissing || it.docsRequested)) add(DocNote(
                "lab", it.id, VerifyDocs.lab(), it.docsMissing, it.docsRequested, it.docsNote,
                "${businessName("lab")} · ${it.name}"))
        }
        "bloodbank" -> s.bloodBanks.filter {
            // a set bankId limits the notes to that one bank
            (biz.bankId == null || it.id == biz.bankId) &&
                (it.docsMissing || it.docsRequested)
        }.map {
            // Each matching bank gets its own note.
            DocNote("bloodbank", it.id, VerifyDocs.bloodBank(it.kind), it.docsMissing,
                it.docsRequested, it.docsNote, "${businessName("bloodbank")} · ${it.name}")
        }
        "ambulance" -> s.ambulances.filter { it.docsMissing || it.docsRequested }.map {
            // Blank parts are dropped from the label, so a blank name leaves just the vehicle
            // number.
            DocNote("ambulance", it.id, VerifyDocs.ambulance(), it.docsMissing, it.docsRequested,
                it.docsNote, listOf(it.name, it.vehicleNo).filter(String::isNotBlank).joinToString(" · "))
        }
        else -> emptyList()
    }
}
