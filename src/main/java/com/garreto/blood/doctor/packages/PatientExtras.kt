/*
 * Holds Compose state for a patient's answerable open proposals and purchased packages, filled by
 * one suspend load call that fetches proposals first, then packages. A failed fetch leaves its
 * list at the previous value.
 */
package com.garreto.blood.doctor.packages

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

/**
 * Open proposals the patient can answer, plus the patient's purchased packages.
 */
class PatientExtras {
    var proposals by mutableStateOf(listOf<Proposal>())
    var packages by mutableStateOf(listOf<PkgSale>())

    suspend fun load(orderEnabled: Boolean = true) {
        // Failures are ignored; cancellation (other than a timeout) still propagates.
        try {
            Result.success(PkgApi.proposals(false))
        } catch (e: Throwable) {
            // A timeout is itself a CancellationException subtype, so it must be excluded
            // explicitly to be treated as an ordinary failure.
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }.onSuccess { all ->
            proposals = all.filter { it.status == "open" && it.canAnswer }
        }
        // With ordering off, packages are cleared and the second fetch is skipped, while proposals
        // are still refreshed.
        if (!orderEnabled) { packages = emptyList(); return }
        try {
            Result.success(PkgApi.mine())
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            Result.failure(e)
        }.onSuccess { packages = it }
    }
}
