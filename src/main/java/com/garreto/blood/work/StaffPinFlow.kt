package com.garreto.blood.work

import com.garreto.blood.shop.counter.DeskKey

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Saves a staff PIN: begins the handoff, wraps the key with the PIN off the main thread,
 *  and sends the wrapped key with the salt to the server. */
object StaffPinFlow {
    suspend fun save(pin: String, beginFrom: suspend () -> StaffPinBegin) = run {
        val begin = beginFrom()
        // Wrapping is CPU work, so it runs on Dispatchers.Default. If beginFrom or the wrap
        // throws, nothing is sent.
        val wrap = withContext(Dispatchers.Default) { DeskKey.wrap(begin.key, pin, begin.staffId) }
        StaffApi.pinSet(begin.staffId, begin.keySalt, wrap.json())
    }
}
