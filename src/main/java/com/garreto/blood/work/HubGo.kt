package com.garreto.blood.work

import com.garreto.blood.doctor.Appointments
import com.garreto.blood.doctor.HomeBookApi
import com.garreto.blood.rx.RxNet
import com.garreto.blood.ambulance.AmbRequests
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

/**
 * Where a tapped item belongs in the UI, and (where it can't be known from the key alone) the deep
 * path inside that screen.
 */
object HubGo {
    /** The module tab a ctx lives under. Null = the ctx has no owning tab. */
    fun mainOf(ctx: String, role: String = ""): String? = when (ctx) {
        "appointment" -> "bookings"
        "rx_order" -> "online"
        "lab_order" -> "online"
        "home_visit" -> if (role == "home") "bookings" else "home"
        "ambulance" -> "calls"
        "org" -> "members"
        else -> null
    }

    /**
     * The full route for this item: the owning tab (see [mainOf]) plus the path to the exact row the
     * user tapped. If the item doesn't resolve (or the lookup fails) it degrades to the tab. Lookup
     * failures are swallowed, except cancellation that isn't a timeout. Null = the ctx has no owning tab.
     */
    suspend fun target(ctx: String, id: String, role: String = ""): String? {
        val tab = mainOf(ctx, role) ?: return null
        // A blank id skips every lookup and lands on the tab.
        if (id.isBlank()) return tab
        // Only "org" can reach the final else, because mainOf returned non-null.
        return when (ctx) {
            // Route by the appointment's status.
            "appointment" -> {
                val list = try {
                    Appointments.list()
                } catch (e: Throwable) {
                    // Real cancellation is rethrown so the caller's coroutine still stops. A
                    // withTimeout expiry is a CancellationException too, but here it is treated as
                    // a failed lookup.
                    if (e is CancellationException && e !is TimeoutCancellationException) throw e
                    null
                }
                // A failed fetch or an id not in the list falls back to the tab.
                val ap = list?.firstOrNull { it.id == id } ?: return tab
                when (ap.status) {
                    "pending" -> "bookings/new?id=$id"
                    "confirmed" -> "bookings/active?id=$id"
                    else -> "bookings/done?id=$id"
                }
            }
            "rx_order" -> "online/new?id=$id"
            // Lab goes to its own sub-queue by seg, when the seg is a known lab one.
            "lab_order" -> {
                val orders = try {
                    RxNet.labOrders()
                } catch (e: Throwable) {
                    if (e is CancellationException && e !is TimeoutCancellationException) throw e
                    null
                }
                val seg = orders?.items?.find { it.id == id }?.seg
                // A missing seg, or one outside WorkSegs.LAB, falls back to the tab.
                if (seg != null && seg in WorkSegs.LAB) "online/$seg?id=$id" else tab
            }
            "home_visit" -> if (role == "home") {
                val booking = try {
                    HomeBookApi.get(id).second
                } catch (e: Throwable) {
                    if (e is CancellationException && e !is TimeoutCancellationException) throw e
                    null
                }
                if (booking == null) tab
                else "bookings/${booking.segment}?id=$id"
            } else "home/bookings?id=$id"
            // Driver bucket by request state.
            "ambulance" -> {
                val reqs = try {
                    AmbRequests.driver()
                } catch (e: Throwable) {
                    if (e is CancellationException && e !is TimeoutCancellationException) throw e
                    null
                } ?: return tab
                val req = reqs.items.find { it.id == id }
                when {
                    // Unlike the other ctxs, a request absent from a fetched driver list still
                    // gets a path, in the done bucket.
                    req == null -> "calls/done?id="
                    req.status == "open" -> "calls/new?id="
                    else -> "calls/active?id="
                } + id
            }
            else -> "members/all"
        }
    }
}
