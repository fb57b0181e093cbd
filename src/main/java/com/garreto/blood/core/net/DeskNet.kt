package com.garreto.blood.core.net

import androidx.compose.runtime.mutableStateOf
import com.garreto.blood.account.GuestApi

/**
 * The shop-device ("desk") side of the net layer: while a [DeskWire] is set, every call goes out
 * signed by the device (see ServerApi.deskPost), with the signed-in person's token when one is sat
 * at the counter.
 */
object DeskNet {
    private val current = mutableStateOf<DeskWire?>(null)

    val wire: DeskWire? get() = current.value

    /** This phone works as a shop counter. */
    val active: Boolean get() = current.value != null

    fun setWire(w: DeskWire?) {
        current.value = w
    }

    /** Sent on the device's signature alone: the people list and the PIN unlock that signs one in. */
    private val DEVICE_ACTIONS = setOf("desk_people", "desk_unlock")

    /** Sales whose staff-discount refusal can be approved online by someone at the counter. */
    val APPROVE_ACTIONS = setOf("books_sale_add", "lab_bill_create")

    /** No token goes with [action]: a device action, or a public one while nobody is signed in. */
    fun deviceOnly(action: String, session: Boolean): Boolean =
        action in DEVICE_ACTIONS || (!session && action in GuestApi.PUBLIC_ACTIONS)

    /** [action] needs someone signed in at the counter and nobody is. */
    fun needsLogin(action: String, session: Boolean): Boolean =
        !session && !deviceOnly(action, session)
}
