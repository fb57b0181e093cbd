/*
 * Click handler that sets the shared rating state to this pro, with no login check.
 */
package com.garreto.blood.doctor

import androidx.compose.runtime.MutableState

class HomeCareRateAction(private val pro: HomePro, private val rating: MutableState<HomePro?>) : () -> Unit {
    override fun invoke() {
        rating.value = pro
    }
}
