package com.garreto.blood.pay

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import com.garreto.blood.core.Features
import com.garreto.blood.doctor.appointment.OnlineGate
import com.garreto.blood.invoice.InvoiceFeatures

/**
 * Feature-toggle matrix for payments. Remote-config keys, broad→narrow:
 *
 *   pay_manual                 master switch for all manual payment surfaces
 *   pay_bkash_pgw              platform PGW
 *   pay_biz_pgw                PGW for business checkout
 *
 * Effective ON = master key && the surface key && (where the surface maps to
 * an invoice category) that category's InvoiceFeatures key. Test-only
 * overrides in [testKeys] take precedence over Features.
 */
object PayGate {
    const val MANUAL = "pay_manual"
    const val CHAMBER_ADVANCE = "pay_chamber_advance"
    const val DELIVERY = "pay_delivery"
    const val LAB = "pay_lab"
    const val AMBULANCE = "pay_ambulance"
    const val DUE = "pay_due"
    const val PGW = "pay_bkash_pgw"
    const val BIZ_PGW = "pay_biz_pgw"
    const val REPORT_REVIEW = "pay_report_review"
    const val HOME = "pay_home"

    /**
     * "online_chamber" is not in this list; it belongs to OnlineGate.
     */
    val ALL = listOf(
        MANUAL, CHAMBER_ADVANCE, DELIVERY, LAB, AMBULANCE, DUE, PGW,
        BIZ_PGW, REPORT_REVIEW, HOME,
    )

    /** Test-only override map; when set, its entries take precedence over Features. */
    var testKeys: Map<String, Boolean>? = null

    /**
     * Only keys present in testKeys override; a key mapped to false forces it off, and an absent
     * key falls back to Features.
     */
    private fun raw(key: String): Boolean = testKeys?.get(key) ?: Features.on(key)

    /** Business kinds that have payment keys (see [bizKeys]). */
    val KINDS = setOf("pharmacy", "lab", "chamber", "ambulance", "home")

    /** Payment keys that apply to a business [kind]; empty for unknown kinds. */
    fun bizKeys(kind: String): List<String> = when (kind) {
        "pharmacy" -> listOf(DELIVERY, DUE)
        "lab" -> listOf(LAB, DUE)
        "home" -> listOf(HOME, DUE)
        "chamber" -> listOf(CHAMBER_ADVANCE, REPORT_REVIEW, DUE)
        "ambulance" -> listOf(AMBULANCE, DUE)
        else -> emptyList()
    }

    /** Whether the payment surface behind [key] is effectively on. */
    fun on(key: String): Boolean = when (key) {
        // master
        MANUAL -> raw(MANUAL)
        // Category surfaces need the master, their own key and the invoice category key, e.g. LAB
        // with pay_manual and pay_lab on but the lab invoice key off stays off.
        LAB -> raw(MANUAL) && raw(key) && raw(InvoiceFeatures.key("lab"))
        REPORT_REVIEW -> raw(MANUAL) && raw(key) && raw(InvoiceFeatures.key("chamber"))
        "online_chamber" -> OnlineGate.on("online_chamber")
        else -> when (key) {
            AMBULANCE -> raw(MANUAL) && raw(key) && raw(InvoiceFeatures.key("ambulance"))
            HOME -> raw(MANUAL) && raw(key) && raw(InvoiceFeatures.key("home"))
            DELIVERY -> raw(MANUAL) && raw(key) && raw(InvoiceFeatures.key("pharmacy"))
            // These keep only the master dependency.
            DUE, CHAMBER_ADVANCE, BIZ_PGW -> raw(MANUAL) && raw(key)
            else -> raw(key)
        }
    }

    /** Maps a payment purpose to its feature key, or null if it has none. */
    fun keyFor(purpose: String): String? = when (purpose) {
        "booking_advance" -> CHAMBER_ADVANCE
        "report_review" -> REPORT_REVIEW
        "invoice_due" -> DUE
        "chamber_fee" -> "online_chamber"
        "lab" -> LAB
        "delivery" -> DELIVERY
        "ambulance_fare" -> AMBULANCE
        "home_visit" -> HOME
        else -> null
    }

    /**
     * An unknown purpose is off; "chamber_fee" goes through OnlineGate, so it ignores pay_manual.
     */
    fun purposeOn(purpose: String): Boolean =
        keyFor(purpose)?.let(::on) ?: false

    // ── reactive (composable) taps ──────────────────────────────────────

    @Composable
    fun rememberOn(key: String): Boolean {
        val keys by Features.keys.collectAsState()
        // Keying on Features.keys recomputes after a remote-config change; testKeys is a plain
        // var, so setting it alone triggers no recomposition.
        return remember(keys, key, testKeys) { on(key) }
    }

    @Composable
    fun rememberPatient(): Boolean {
        val keys by Features.keys.collectAsState()
        return remember(keys, testKeys) { patient() }
    }

    @Composable
    fun rememberBiz(kind: String): Boolean {
        val keys by Features.keys.collectAsState()
        // biz() reads online_chamber, so OnlineGate overrides must also invalidate the cached
        // value.
        val onlineTestKeys = OnlineGate.testKeys
        return remember(keys, kind, testKeys, onlineTestKeys) { biz(kind) }
    }

    // ── non-composable taps ─────────────────────────────────────────────

    fun patient(): Boolean = on(MANUAL) || OnlineGate.on("online_chamber")

    /** A chamber is on through online chamber; any kind is on if one of its [bizKeys] is. */
    fun biz(kind: String): Boolean =
        (kind == "chamber" && on("online_chamber")) || bizKeys(kind).any(::on)

    /** Own-profile chamber: doctors always qualify, other [PRO_TYPES] need
     *  pro_pay_all; the chamber kind must then be on. */
    fun ownChamber(type: String): Boolean =
        (type == "doctor" || (type in PRO_TYPES && proPayAll())) && biz("chamber")
    /**
     * Read raw, so pro_pay_all does not depend on pay_manual.
     */
    fun proPayAll(): Boolean = raw("pro_pay_all")

    val PRO_TYPES = setOf("nutritionist", "trainer", "physio", "psychologist")
}
