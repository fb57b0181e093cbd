package com.garreto.blood.doctor.packages

import com.garreto.blood.doctor.Appointment

/**
 * A snapshot of the running package sales for the queue.
 *
 * [keys] maps a booking id to the provider-side key of the patient in it.
 */
data class PkgQueueData(
    val running: List<PkgSale>,
    val keys: Map<String, String> = emptyMap(),
) {
    /**
     * The running sales with free visits that booking [id] may use, or an
     * empty list when the booking is already attached to a sale.
     *
     * Unless [isThisClinic], only sales whose patient key matches the
     * booking's key fit.
     */
    fun fitting(id: String, isThisClinic: Boolean): List<PkgSale> {
        // A booking already attached to a sale gets no offers, so one visit is not counted against
        // a second sale.
        if (saleOf(id) != null) return emptyList()
        // A booking with no key gets an empty key, which fails the blank check, so it fits only at
        // this clinic.
        val key = keys[id].orEmpty()
        return running.filter { s ->
            if (!s.running || s.free <= 0) return@filter false
            if (isThisClinic) true
            else key.isNotBlank() && s.patient?.key == key
        }
    }

    /**
     * When several sales list the id, the earliest in [running] wins.
     */
    fun saleOf(id: String): PkgSale? =
        running.firstOrNull { id in it.visitIds }

    companion object {
        /**
         * Builds the snapshot from the running sales and the bookings, keying
         * each provider-role booking that has a patient key.
         */
        fun of(running: List<PkgSale>, bookings: List<Appointment>): PkgQueueData = PkgQueueData(
            running = running,
            keys = bookings
                .filter { it.role == "provider" && it.otherKey.isNotBlank() }
                .associate { it.id to it.otherKey },
        )
    }
}
