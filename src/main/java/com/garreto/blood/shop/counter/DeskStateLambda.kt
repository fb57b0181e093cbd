/*
 * Wraps one MutableState and an integer selector as a one-argument function; invoke casts the
 * argument to the type the selected target takes and passes it on with the state.
 */
package com.garreto.blood.shop.counter

import androidx.compose.runtime.MutableState

class DeskStateLambda(
    val classId: Int,
    val state: MutableState<*>,
) : Function1<Any?, Any?> {
    // classId selects which desk lambda body this instance forwards to
    override fun invoke(value: Any?): Any? =
        when (classId) {
            // Ids 0 and 1 take a Boolean, 2 a DeskCheck, and any other id a String; a mismatched
            // value makes the cast throw.
            0 -> `DeskScreensKt$DeskPinContent$1`.`$r8$lambda$zmh_QiBFe7Pst2ue6NjSMv8rGUg`(state, value as Boolean)
            1 -> `DeskScreensKt$DeskApproveDialog$2`.`$r8$lambda$RWtA667vO5ImQbmf0iDhJySFCs8`(state, value as Boolean)
            2 -> `DeskScreensKt$DeskApproveDialog$2`.`$r8$lambda$4z3v4zE1WWpK6r3nc1yFeo3tBxc`(state, value as DeskCheck)
            else -> `DeskScreensKt$DeskSetupDialog$2`.`$r8$lambda$vlnzAcENX30Kdx_wvCM1gQ2cFbw`(state, value as String)
        }
}
