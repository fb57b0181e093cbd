package com.garreto.blood.pay

import com.garreto.blood.core.net.ServerError

/** Whether a failure only asks the user to re-authenticate (`reauth_required`). */
object PayReauth {
    /**
     * Any other error type, or none, yields false.
     */
    fun needed(e: Throwable): Boolean = (e as? ServerError)?.code == "reauth_required"
}
