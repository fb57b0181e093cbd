package com.garreto.blood.notify

import com.garreto.blood.Screen

/**
 * NotifyRoute — the navigation action a push payload resolves to. Each variant carries only
 * the identifiers needed to open its destination.
 */
sealed interface NotifyRoute {
    /** Navigate to a top-level bottom destination. */
    data class Tab(
        val tab: Int,
        val servicesTarget: String? = null,
        /** Whether the route targets the home-care surface. */
        val homeCare: Boolean = false,
    ) : NotifyRoute

    /** Open a detail screen, optionally with a work target. */
    data class Open(val screen: Screen, val workTarget: String? = null) : NotifyRoute

    /** Open the caregiver surface scoped to the given code ([asUid]). */
    data class CareOpen(val asUid: String) : NotifyRoute

    /** Invoice deep link, optionally scoped by [asUid]; [manage] selects the management view. */
    data class Invoice(val id: String, val asUid: String? = null, val manage: Boolean = false) : NotifyRoute

    /** Open the Pay flow, optionally scoped by [asUid]. */
    data class Pay(val id: String?, val asUid: String? = null) : NotifyRoute

    /** Open the invoice verification surface for [code]. */
    data class VerifyInvoice(val code: String) : NotifyRoute

    /** Open a prescription photo by [id]. */
    data class RxPhoto(val id: String?) : NotifyRoute

    /** Open Records pre-selected to a specific prescription. */
    data class Rx(val id: String) : NotifyRoute

    /** Open a prescription scoped to a caregiver code ([asUid]). */
    data class CareRx(val asUid: String, val rxId: String) : NotifyRoute

    /** Open a home booking by [id]. */
    data class HomeBooking(val id: String?) : NotifyRoute

    /** Open the safety join flow with the given [token]. */
    data class SafetyJoin(val token: String) : NotifyRoute

    /** Open the safety watch surface. */
    data object SafetyWatch : NotifyRoute

    /** Open the offline devices report for the given [kind] and [bizId]. */
    data class OfflineDevices(val kind: String, val bizId: String) : NotifyRoute

    /** Business pay / provider routes. */
    data class PayBiz(
        val kind: String,
        val bizId: String? = null,
        val tab: Int = 0,
        val reqId: String? = null,
    ) : NotifyRoute

    /** Appointments list on the given [tab]. */
    data class Appointments(val tab: String) : NotifyRoute

    /** Appointment call deep link. */
    data class ApptCall(val appointmentId: String) : NotifyRoute
}
