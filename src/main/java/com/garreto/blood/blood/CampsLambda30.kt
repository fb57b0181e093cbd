/*
 * Invokes one of twenty no-argument handlers, picked by classId, passing each the MutableIntState
 * captured at construction, and returns its result. The counter is only forwarded; this class
 * neither reads nor changes it.
 */
package com.garreto.blood.blood

import androidx.compose.runtime.MutableIntState

// One class shared by several no-argument lambdas that capture an int state; classId selects which body runs.
class CampsLambda30(val classId: Int, val counter: MutableIntState) : Function0<Any?> {

    override fun invoke(): Any? {
        // Ids 0 to 18 are matched exactly; every other value, including negative ones, calls
        // reloadOrg, so for example classId 25 runs reloadOrg.
        return when (classId) {
            0 -> refreshCamps(counter)
            1 -> BloodBankFinder6.refreshResults(counter)
            2 -> MyBloodBanksSection921.reloadBanks(counter)
            3 -> BloodBankPage6.reloadPage(counter)
            4 -> CampScreen3.reloadCamp(counter)
            5 -> CampsPane8.reloadCamps(counter)
            6 -> MyRequestDetailScreen71.reloadRequest(counter)
            7 -> JoinLinkCard2.reloadLink(counter)
            8 -> OrgJoinScreen3.retryJoin(counter)
            9 -> reloadOffers(counter)
            10 -> reloadBankRequests(counter)
            11 -> reloadStockLog(counter)
            12 -> reloadWork(counter)
            13 -> reloadEmergencies(counter)
            14 -> reloadAlerts(counter)
            15 -> reloadMembers(counter)
            16 -> reloadInvites(counter)
            17 -> reloadMemberships(counter)
            18 -> reloadOrgPreview(counter)
            else -> reloadOrg(counter)
        }
    }
}
