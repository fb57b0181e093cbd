package com.garreto.blood.shop.counter

import com.garreto.blood.shop.offline.OffApproval
import com.garreto.blood.shop.offline.OffNeeds

/** The offline approval query for this device's session. */
internal suspend fun hookOfflineApproval(needs: OffNeeds): OffApproval? =
    Desk.session.ask(
        DeskAsk(needs.pct, needs.tick, needs.canKeep, Desk.reasonOf(needs))
    )?.let { OffApproval(it.approver?.let(Desk::signerOf), it.keep) }
