/*
 * Bundles a coroutine scope, two states, a text, a member and a callback so that a no-argument
 * call can hand them to one of two click functions.
 */
package com.garreto.blood.blood

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class OrgMembersExternalSyntheticLambda18(
    val scope: CoroutineScope,
    val firstState: MutableState<*>,
    val secondState: MutableState<*>,
    val text: String,
    val member: OrgMember,
    val callback: Function0<*>,
    val classId: Int
) : Function0<Any?> {

    override fun invoke(): Any? {
        // Only 0 selects memberActionClick; every other classId goes to the alternate one.
        return when (classId) {
            0 -> memberActionClick(scope, firstState, secondState, text, member, callback)
            else -> memberAlternateActionClick(scope, firstState, secondState, text, member, callback)
        }
    }
}
