/*
 * Packs three no-argument callbacks into one function object: a submit action, a rate action on a
 * HomeBooking, and a book-patient action. Each secondary constructor fixes classId and spreads its
 * eight arguments over the slots in its own order. invoke casts them back in that same per-branch
 * order before calling safetySubmitLambda, homeRateLambda or homeBookPatientLambda. Only captured2
 * to captured4 are MutableState in every branch; the other slots change type with classId.
 */
package com.garreto.blood.doctor

import android.content.Context

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

// classId selects which captured lambda body this instance runs.
class SafetyCheckinLambda7 private constructor(
    val classId: Int,
    val captured0: Any,
    val captured1: Any,
    val captured2: MutableState<Any>,
    val captured3: MutableState<Any>,
    val captured4: MutableState<Any>,
    val captured5: Any,
    val captured6: Any,
    val captured7: Any,
) : () -> Any? {
    override fun invoke(): Any? {
        return when (classId) {
            // For classId 0, captured0 holds the backPress string and captured1 the scope. In
            // branch 1 the scope is captured0, and in branch 2 it is captured1.
            0 -> safetySubmitLambda(
                captured2,
                captured3,
                captured4,
                captured5 as MutableState<Any>,
                captured6 as MutableState<Any>,
                captured7 as MutableState<Any>,
                captured0 as String,
                captured1 as CoroutineScope,
            )
            // Branch 1 passes captured5 (booking) ahead of captured4 (failMessage), so stored
            // order and passed order differ here.
            1 -> homeRateLambda(
                captured0 as CoroutineScope,
                captured1 as MutableIntState,
                captured2,
                captured3,
                captured5 as HomeBooking,
                captured4,
                captured6 as Context,
                captured7 as () -> Unit,
            )
            else -> homeBookPatientLambda(
                captured1 as CoroutineScope,
                captured2,
                captured0 as HomeBooking,
                captured5 as Context,
                captured6 as () -> Unit,
                captured3,
                captured7 as MutableIntState,
                captured4,
            )
        }
    }

    /**
     * The three constructors are told apart by parameter types. This one starts with six
     * MutableStates, the next with a scope then a MutableIntState, and the last with a scope, a
     * MutableState and a HomeBooking.
     */
    constructor(
        navigate: MutableState<Any>,
        ihtTokenEntry: MutableState<Any>,
        ihtTokenEntryNumber: MutableState<Any>,
        webToken: MutableState<Any>,
        otpCode: MutableState<Any>,
        testUnavailableMessage: MutableState<Any>,
        backPress: String,
        scope: CoroutineScope,
    ) : this(
        classId = 0,
        captured0 = backPress,
        captured1 = scope,
        captured2 = navigate,
        captured3 = ihtTokenEntry,
        captured4 = ihtTokenEntryNumber,
        captured5 = webToken,
        captured6 = otpCode,
        captured7 = testUnavailableMessage,
    )
    constructor(
        scope: CoroutineScope,
        poll: MutableIntState,
        paying: MutableState<Any>,
        payErr: MutableState<Any>,
        booking: HomeBooking,
        failMessage: MutableState<Any>,
        appContext: Context,
        onDone: () -> Unit,
    ) : this(
        classId = 1,
        captured0 = scope,
        captured1 = poll,
        captured2 = paying,
        captured3 = payErr,
        captured4 = failMessage,
        captured5 = booking,
        captured6 = appContext,
        captured7 = onDone,
    )
    /**
     * writeRequested, the MutableIntState, goes to captured7, and the testAvailable state goes to
     * captured4. homeBookPatientLambda receives them last and third from last.
     */
    constructor(
        scope: CoroutineScope,
        navigate: MutableState<Any>,
        booking: HomeBooking,
        appContext: Context,
        onOpenHomeAgreed: () -> Unit,
        gate: MutableState<Any>,
        writeRequested: MutableIntState,
        testAvailable: MutableState<Any>,
    ) : this(
        classId = 2,
        captured0 = booking,
        captured1 = scope,
        captured2 = navigate,
        captured3 = gate,
        captured4 = testAvailable,
        captured5 = appContext,
        captured6 = onOpenHomeAgreed,
        captured7 = writeRequested,
    )
}
