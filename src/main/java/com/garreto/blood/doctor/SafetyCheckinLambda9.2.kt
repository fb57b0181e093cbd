/*
 * Packs four no-argument callbacks sharing a CoroutineScope into one function object: a form
 * action, a bookings-pane list action, a join-screen action and a reload action. The scope always
 * sits in captured0 and three MutableStates in captured1 to captured3. captured4 and captured5
 * hold a state, a string, a callback or a counter depending on the constructor, and invoke casts
 * those two back per branch.
 */
package com.garreto.blood.doctor

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

// classId selects which captured lambda body this instance runs.
class SafetyCheckinLambda9 private constructor(
    val classId: Int,
    val captured0: CoroutineScope,
    val captured1: MutableState<Any>,
    val captured2: MutableState<Any>,
    val captured3: MutableState<Any>,
    val captured4: Any,
    val captured5: Any,
) : () -> Any? {
    override fun invoke(): Any? {
        return when (classId) {
            0 -> safetyFormLambda(
                captured1,
                captured2,
                captured3,
                captured4 as MutableState<Any>,
                captured5 as MutableState<Any>,
                captured0,
            )
            // In the list branch captured5 is the webToken string and captured4 the paying state.
            // The join and reload branches swap this, reading the string from captured4.
            1 -> homeBookingsPaneListLambda(
                captured1,
                captured0,
                captured5 as String,
                captured2,
                captured3,
                captured4 as MutableState<Any>,
            )
            // The join branch reads captured5 as a () -> Unit, which is the onBack stored by the
            // classId 2 constructor.
            2 -> safetyJoinScreenLambda(
                captured0,
                captured1,
                captured2,
                captured3,
                captured4 as String,
                captured5 as () -> Unit,
            )
            else -> safetyReloadLambda(
                captured5 as MutableIntState,
                captured1,
                captured2,
                captured3,
                captured4 as String,
                captured0,
            )
        }
    }

    constructor(
        navigate: MutableState<Any>,
        ihtTokenEntry: MutableState<Any>,
        ihtTokenEntryNumber: MutableState<Any>,
        ihtTokenEntry1: MutableState<Any>,
        tokenEntryError: MutableState<Any>,
        scope: CoroutineScope,
    ) : this(
        classId = 0,
        captured0 = scope,
        captured1 = navigate,
        captured2 = ihtTokenEntry,
        captured3 = ihtTokenEntryNumber,
        captured4 = ihtTokenEntry1,
        captured5 = tokenEntryError,
    )
    /**
     * Its scope in second position and String in third separate this overload from the classId 0
     * one, whose scope comes last. Its leading MutableState separates it from the classId 2 one,
     * which starts with a scope.
     */
    constructor(
        navigate: MutableState<Any>,
        scope: CoroutineScope,
        webToken: String,
        busy: MutableState<Any>,
        err: MutableState<Any>,
        paying: MutableState<Any>,
    ) : this(
        classId = 1,
        captured0 = scope,
        captured1 = navigate,
        captured2 = busy,
        captured3 = err,
        captured4 = paying,
        captured5 = webToken,
    )
    constructor(
        scope: CoroutineScope,
        email: MutableState<Any>,
        busy: MutableState<Any>,
        err: MutableState<Any>,
        webToken: String,
        onBack: () -> Unit,
    ) : this(
        classId = 2,
        captured0 = scope,
        captured1 = email,
        captured2 = busy,
        captured3 = err,
        captured4 = webToken,
        captured5 = onBack,
    )
    /**
     * The reload constructor keeps its MutableIntState in captured5 and its token in captured4.
     * safetyReloadLambda receives that counter first and the scope last. The leading
     * MutableIntState is what sets this overload apart from the classId 0 constructor.
     */
    constructor(
        ihtTokenEntry: MutableIntState,
        ihtTokenEntryNumber: MutableState<Any>,
        webToken: MutableState<Any>,
        otpCode: MutableState<Any>,
        token: String,
        scope: CoroutineScope,
    ) : this(
        classId = 3,
        captured0 = scope,
        captured1 = ihtTokenEntryNumber,
        captured2 = webToken,
        captured3 = otpCode,
        captured4 = token,
        captured5 = ihtTokenEntry,
    )
}
