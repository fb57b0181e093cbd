/*
 * Sends an offer and returns a copy of the bank request stamped with the answer and the current
 * time.
 */
package com.garreto.blood.blood

import com.garreto.blood.core.data.BloodRequest

internal suspend fun bankRequestDetailOfferSuspend(bankId: String, r: BloodRequest, x: BankRequest, org: Boolean): BankRequest {
    // A blank reply becomes "donors" if org is true and "have" otherwise.
    val answer = BankOffersApi.offer(bankId, r.id).ifBlank { if (org) "donors" else "have" }
    return x.copy(answered = answer, answeredAt = System.currentTimeMillis())
}
