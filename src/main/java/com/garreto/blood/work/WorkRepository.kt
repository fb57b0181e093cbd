package com.garreto.blood.work

import com.garreto.blood.doctor.Appointments
import com.garreto.blood.doctor.Provider
import java.util.concurrent.CancellationException

/** One gateway to the work backend calls. */
object WorkRepository {
    /** Reloads my businesses, keeping the last known badge state. */
    suspend fun refreshMine() {
        val w = MyWork
        w.refresh(w.lastBadge, w.badgeKnown.value)
    }

    /** Set your open/closed status for a business. */
    suspend fun setStatus(unit: WorkUnit, state: String, closedUntil: Long?, cancelBookings: Boolean = false) {
        WorkStatusApi.set(unit, state, closedUntil, cancelBookings)
    }

    /** My businesses for today. */
    suspend fun today(): WorkToday? = WorkStatusApi.today()

    /** The chamber's own weekly days: the switches first, then the appointments profile as a
     *  fallback. Failures read as null; cancellation is passed on. */
    suspend fun ownChamberDays(): Provider? {
        val fresh: Provider? = try {
            ProviderSwitches.chamberDays(null)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            null
        }
        // A null from the switches, whether from a failure or an empty answer, falls through to
        // the appointments profile. That call's failure also yields null.
        if (fresh != null) return fresh
        return try {
            Appointments.mine()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            null
        }
    }
}
