/*
 * A no-argument function object over one captured target, dispatched by variant: 0 opens an
 * OngoingItem, 1 opens the system settings for a Context, and any other value opens an AmbReq.
 */
package com.garreto.blood.home

import android.content.Context
import com.garreto.blood.ambulance.AmbReq
import com.garreto.blood.notify.Notifier

/** No-argument lambda over one captured value; [variant] selects the captured call. */
class MainScreenLambda16(
    private val target: Any?,
    private val variant: Int
) : () -> Any? {

    override fun invoke(): Any? =
        when (variant) {
            0 -> openOngoingItem(target as OngoingItem)
            // Returns Unit explicitly, so this branch yields a value whatever openSystemSettings
            // returns.
            1 -> {
                Notifier.openSystemSettings(target as Context)
                Unit
            }
            else -> openAmbReq(target as AmbReq)
        }
}
