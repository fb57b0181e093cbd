/*
 * Wraps a resolve callback and one request as a no-argument action that passes that request and
 * true to the callback.
 */
package com.garreto.blood.admin

import com.garreto.blood.account.CorrectionRequest

// Approves the captured correction request.
internal class AdminCorrectionsTabResolveTrue(
    private val onResolve: (CorrectionRequest, Boolean) -> Unit,
    private val request: CorrectionRequest
) : Function0<Unit> {

    /**
     * Each call forwards to resolve, so two calls pass the same request twice.
     */
    override fun invoke() {
        resolve()
    }

    fun resolve() {
        onResolve.invoke(request, true)
    }
}
