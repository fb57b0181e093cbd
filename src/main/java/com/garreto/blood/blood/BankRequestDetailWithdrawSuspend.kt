/*
 * Withdraws an offer and returns the bank request with its answer cleared.
 */
package com.garreto.blood.blood

import com.garreto.blood.core.data.BloodRequest

internal suspend fun bankRequestDetailWithdrawSuspend(bankId: String, r: BloodRequest, x: BankRequest): BankRequest {
    BankOffersApi.withdraw(bankId, r.id)
    // The result of withdraw is ignored, and answeredAt keeps its old value.
    return x.copy(answered = null)
}
