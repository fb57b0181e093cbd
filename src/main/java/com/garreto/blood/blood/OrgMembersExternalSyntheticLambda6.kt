/*
 * Holds two texts, four states and a coroutine scope so that a no-argument call can run one of two
 * submit functions, both receiving the values in the same order.
 */
package com.garreto.blood.blood

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * Being private, this constructor is reached only through the two below, so classId is always 0 or
 * 1.
 */
class OrgMembersExternalSyntheticLambda6 private constructor(
    val classId: Int,
    val firstText: String,
    val secondText: String,
    val firstState: MutableState<*>,
    val secondState: MutableState<*>,
    val scope: CoroutineScope,
    val thirdState: MutableState<*>,
    val fourthState: MutableState<*>
) : Function0<Any?> {

    constructor(
        firstText: String,
        secondText: String,
        firstState: MutableState<*>,
        secondState: MutableState<*>,
        scope: CoroutineScope,
        thirdState: MutableState<*>,
        fourthState: MutableState<*>
    ) : this(0, firstText, secondText, firstState, secondState, scope, thirdState, fourthState)

    /**
     * Takes the same values as the constructor above but in another order, and sets classId to 1;
     * since the String and CoroutineScope positions differ, the order of a caller's arguments
     * picks the variant.
     */
    constructor(
        firstText: String,
        scope: CoroutineScope,
        firstState: MutableState<*>,
        secondState: MutableState<*>,
        thirdState: MutableState<*>,
        secondText: String,
        fourthState: MutableState<*>
    ) : this(1, firstText, secondText, firstState, secondState, scope, thirdState, fourthState)

    override fun invoke(): Any? {
        return when (classId) {
            0 -> submitOrgRequest(firstText, secondText, firstState, secondState, scope, thirdState, fourthState)
            else -> submitOrgRequestVariant(firstText, secondText, firstState, secondState, scope, thirdState, fourthState)
        }
    }
}
