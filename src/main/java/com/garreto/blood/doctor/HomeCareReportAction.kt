/*
 * Click handler that sets the shared reporting state to this pro, without any login check.
 */
package com.garreto.blood.doctor

import androidx.compose.runtime.MutableState

class HomeCareReportAction(private val pro: HomePro, private val reporting: MutableState<HomePro?>) : () -> Unit {
    override fun invoke() {
        reporting.value = pro
    }
}
