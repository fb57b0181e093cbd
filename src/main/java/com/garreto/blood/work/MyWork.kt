package com.garreto.blood.work

import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy

import com.garreto.blood.account.LoginGate
import com.garreto.blood.ambulance.Ambulances
import com.garreto.blood.blood.BloodBanks
import com.garreto.blood.community.BadgeState
import com.garreto.blood.core.net.ShopSel
import com.garreto.blood.core.userText
import com.garreto.blood.doctor.Practice
import com.garreto.blood.pharmacy.Pharmacies
import com.garreto.blood.rx.RxApi
import com.garreto.blood.rx.RxNet

import java.util.concurrent.CancellationException

import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay

/**
 * Owns the loaded work summary: fetches every workplace scope and merges the results.
 */
object MyWork {
    /**
     * neverEqualPolicy makes every assignment notify observers, even when an equal value is
     * written again.
     */
    val summary = mutableStateOf(WorkSummary(), neverEqualPolicy())
    val loaded = mutableStateOf(false, neverEqualPolicy()) // a refresh round finished without failures
    val error = mutableStateOf<String?>(null, neverEqualPolicy())

    val has get() = summary.value.any

    val badgeKnown = mutableStateOf(false, neverEqualPolicy())

    /**
     * True once an initial load completed AND the badge passed to [refresh]
     * was confirmed.
     */
    val settled get() = loaded.value && badgeKnown.value

    // Per-endpoint single retry after ~1.5s. A real cancellation is rethrown;
    // a timeout or a second failure is returned as a failed result, so every
    // [refresh] round ends with an explicit state.
    private suspend fun <T> twice(f: suspend () -> T): Result<T> {
        val first = try {
            Result.success(f())
        } catch (e: Throwable) {
            // TimeoutCancellationException is a CancellationException, so it is tested separately;
            // a timeout becomes a failed result while any other cancellation propagates.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
        // A timeout on the first call is returned at once without the retry, since only a
        // non-cancellation failure reaches the delay.
        if (first.isSuccess || first.exceptionOrNull() is CancellationException) return first
        delay(1500)
        return try {
            Result.success(f())
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }
    }

    fun clear() {
        // Guest / sign-out path: drop the shop selection and every loaded state,
        // so the next session has to latch a fresh badge.
        ShopSel.clear()
        summary.value = WorkSummary()
        loaded.value = false
        error.value = null
        badgeKnown.value = false
        lastBadge = null
    }

    var lastBadge: BadgeState? = null
        private set

    suspend fun refresh(badge: BadgeState?, badgeIsKnown: Boolean = true) {
        if (LoginGate.isGuest()) { clear(); return }
        lastBadge = badge
        // Captured before the fetches, so each failed scope falls back to the values from before
        // this round.
        val old = summary.value

        // Parallel fetches; the merge runs only over the settled results.
        coroutineScope {
            val amD = async { twice { Ambulances.mine() } }
            val phD = async { twice { Pharmacies.mineAll() } }
            val bbD = async { twice { BloodBanks.mine() } }
            val labD = async { twice { RxNet.labsMine() } }
            val dxD = async { twice { RxApi.assisting() } }
            val stD = async { twice { StaffApi.mine() } }
            val amR = amD.await(); val phR = phD.await()
            val bbR = bbD.await(); val labR = labD.await(); val dxR = dxD.await()
            val stR = stD.await()
        // Bail if the session turned guest mid-flight, so a late merge does not
        // overwrite the cleared state.
        if (LoginGate.isGuest()) return@coroutineScope
        val pharmacyList = phR.getOrElse { old.pharmacies }
        val labList = labR.getOrElse { old.labs }

        // Re-apply the selected shop. On a FAILED request the scope's
        // previously-known shops are reused instead of treating it as empty.
        val pharmacy = pharmacyList.firstOrNull { it.id == ShopSel.pharmacy.value } ?: pharmacyList.firstOrNull()
        val lab = labList.firstOrNull { it.id == ShopSel.lab.value } ?: labList.firstOrNull()
        // A selection is persisted only when the request succeeded and there is more than one
        // shop; a single shop stores null.
        if (phR.isSuccess) ShopSel.set("pharmacy", pharmacy?.id.takeIf { pharmacyList.size > 1 })
        if (labR.isSuccess) ShopSel.set("lab", lab?.id.takeIf { labList.size > 1 })

        // Ambulances and blood banks also fall back to the old lists on failure.
        // Staff rows never surface as a blood bank workplace.
        val ambulances = amR.getOrElse { old.ambulances }
        // The filter runs only on a fresh list; the fallback reuses the previous summary's list,
        // which was already filtered.
        val bloodBanks = bbR.map { it.filter { b -> b.role != "staff" } }.getOrElse { old.bloodBanks }

        // Badge-derived provider role: only kept when it is a provider type.
        val practiceType = badge?.type?.takeIf { it in Practice.providerTypes() }
        // A null badge yields a null practice type and empty label strings.
        summary.value = WorkSummary(ambulances, pharmacy, bloodBanks, lab, pharmacyList, labList,
            practiceType,
            badge?.system ?: "", badge?.typeLabel ?: "", badge?.typeLabelEn ?: "",
            assisting = dxR.getOrElse { old.assisting },
            staffOf = stR.map { it.items }.getOrElse { old.staffOf })

        // The round counts as "loaded" only when none of these endpoint
        // fetches failed.
        val failed = listOf("ambulance" to amR, "pharmacy" to phR, "bloodbank" to bbR,
            "lab" to labR)
            .filter { it.second.isFailure }
        // A cancelled fetch means the round was cancelled: no error state and no
        // load latch; the next round decides.
        if (failed.any { it.second.exceptionOrNull().let { e -> e is CancellationException && e !is TimeoutCancellationException } }) return@coroutineScope
        // Because [twice] rethrows every other cancellation, a timed-out fetch does not end the
        // round here; it is reported as an error below.
        if (failed.isEmpty()) {
            loaded.value = true
            // loaded can latch while badgeKnown stays false, so [settled] waits for a round whose
            // badge was confirmed.
            if (badgeIsKnown) badgeKnown.value = true
            error.value = null
        } else {
        error.value = failed.joinToString(" · ") {
            "${businessName(it.first)}: ${it.second.exceptionOrNull()?.userText() ?: "?"}"
        }
        }
        }
    }

    /** Switch active site for a scope; persists. Guarded: a shop that is not
     *  in the loaded list is a NO-OP. */
    fun selectShop(kind: String, id: String?) {
        val ws = summary.value
        when (kind) {
            "pharmacy" -> ws.pharmacies.firstOrNull { it.id == id }
                ?.let { p -> ShopSel.set(kind, p.id.takeIf { ws.pharmacies.size > 1 }); summary.value = ws.copy(pharmacy = p) }
            "lab" -> ws.labs.firstOrNull { it.id == id }
                ?.let { l -> ShopSel.set(kind, l.id.takeIf { ws.labs.size > 1 }); summary.value = ws.copy(lab = l) }
        }
    }

}
