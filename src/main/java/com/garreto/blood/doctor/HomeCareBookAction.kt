/*
 * Click handler that, once the login gate lets the user through, sets the shared asking state to
 * this pro.
 */
package com.garreto.blood.doctor

import androidx.compose.runtime.MutableState
import com.garreto.blood.account.LoginGate

class HomeCareBookAction(private val pro: HomePro, private val asking: MutableState<HomePro?>) : () -> Unit {
    override fun invoke() {
        LoginGate.require(HomeBookText.loginToBook()) {
            asking.value = pro
        }
    }
}
