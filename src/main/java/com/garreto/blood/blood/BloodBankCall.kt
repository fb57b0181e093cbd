package com.garreto.blood.blood

import java.util.concurrent.CancellationException

import kotlinx.coroutines.TimeoutCancellationException

/**
 * Log a phone-tap on a bank. Fire-and-forget: any failure is swallowed, except that
 * cancellation of the calling coroutine is rethrown. A [TimeoutCancellationException]
 * counts as an ordinary failure and is swallowed too.
 */
internal suspend fun callBloodBank(bank: BloodBank) {
    // TimeoutCancellationException is itself a CancellationException, so the check below needs the
    // extra test to swallow timeouts.
    try {
        BloodBanks.called(bank.id)
    } catch (e: Throwable) {
        // Only the caller's own cancellation escapes. Everything else, including a timed-out call,
        // is dropped.
        if (e is CancellationException && e !is TimeoutCancellationException) throw e
    }
}
