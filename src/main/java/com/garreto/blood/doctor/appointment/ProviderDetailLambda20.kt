/*
 * Composes one of two provider bodies and passes the same provider, list, both callbacks and count
 * to either one.
 */
package com.garreto.blood.doctor.appointment

import androidx.compose.runtime.Composable
import com.garreto.blood.doctor.Provider

// Composable content for a provider; classId picks which body is drawn.
internal class ProviderDetailLambda20(
    private val provider: Provider,
    private val list: List<Any?>,
    private val onA: (Any?) -> Any?,
    private val onB: (Any?) -> Any?,
    private val count: Int,
    private val classId: Int,
) {
    @Composable
    fun invoke() {
        // Only classId 0 selects composeProviderA, and every nonzero value, not only 1, takes
        // composeProviderB.
        if (classId == 0) {
            composeProviderA(provider, list, onA, onB, count)
        } else {
            composeProviderB(provider, list, onA, onB, count)
        }
    }
}
