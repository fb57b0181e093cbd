package com.garreto.blood.shop.offline

import com.garreto.blood.core.UserFacing
import com.garreto.blood.shop.counter.DeskApiError

/** A refused or failed offline step: [code] for the program, the message for the person. */
open class OffError(val code: String, bn: String) : Exception(bn), UserFacing

/** A failed call to the offline host: the HTTP status (0 when it was not reached), its code and time. */
typealias OffApiError = DeskApiError

/** The answer to an approval request: who approved (signing for the op), or [keep] without one. */
data class OffApproval(val approver: OffSigner?, val keep: Boolean = false)
