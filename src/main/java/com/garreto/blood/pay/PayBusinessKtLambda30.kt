/*
 * Serves as a no-argument action that can route to six handlers, one per constructor, with each
 * constructor setting classId to a value from 0 to 5. The fields state, state1, state2 and label
 * are typed, while first, second, third and fourth are Any? and hold different kinds of object
 * depending on the constructor. invoke casts each slot back to the type its branch expects and
 * returns the handler's result.
 */
package com.garreto.blood.pay

import android.content.Context
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class PayBusinessKtLambda30 : Function0<Any?> {
    val state2: MutableState<*>
    /**
     * Holds a MutableState for classId 0, a Context for 1 and 2, a nullable String for 3, a
     * CoroutineScope for 4 and a PayRequest for 5.
     */
    val fourth: Any?
    val third: Any?
    val label: String
    // Chooses which captured call invoke() forwards to.
    val classId: Int
    /**
     * Holds the CoroutineScope for classId 0, a ColorScheme for 1 and 2, a String for 3 and 4, and
     * a () -> Unit callback for 5.
     */
    val second: Any?
    val state: MutableState<*>
    /**
     * Holds a List for classId 0 and 4, and the CoroutineScope for every other classId.
     */
    val first: Any?
    val state1: MutableState<*>

    /**
     * For classId 0 the scope sits in second rather than first, and third and fourth hold the two
     * MutableState<String?> values. third holds a MutableState in every branch except 1, where it
     * holds a String, and 2, where it holds a PayRequest.
     */
    constructor(list: List<*>, mutableState: MutableState<*>, coroutineScope: CoroutineScope, mutableState2: MutableState<*>, mutableState3: MutableState<*>, str: String, mutableState4: MutableState<*>, mutableState5: MutableState<*>) : super() {
        classId = 0
        first = list
        state = mutableState
        second = coroutineScope
        state1 = mutableState2
        state2 = mutableState3
        label = str
        third = mutableState4
        fourth = mutableState5
    }

    /**
     * The two Strings followed by a Context and a ColorScheme select this overload, which sets
     * classId 1 for the card action.
     */
    constructor(coroutineScope: CoroutineScope, mutableState: MutableState<*>, mutableState2: MutableState<*>, mutableState3: MutableState<*>, str: String, str2: String, context: Context, colorScheme: ColorScheme) : super() {
        classId = 1
        first = coroutineScope
        state = mutableState
        state1 = mutableState2
        state2 = mutableState3
        label = str
        third = str2
        fourth = context
        second = colorScheme
    }

    /**
     * The first five parameter types match those of the classId 5 constructor. The trailing
     * Context, ColorScheme and MutableState select this one, which stores the PayRequest in third
     * instead of fourth.
     */
    constructor(coroutineScope: CoroutineScope, mutableState: MutableState<*>, mutableState2: MutableState<*>, request: PayRequest, str: String, context: Context, colorScheme: ColorScheme, mutableState3: MutableState<*>) : super() {
        classId = 2
        first = coroutineScope
        state = mutableState
        state1 = mutableState2
        third = request
        label = str
        fourth = context
        second = colorScheme
        state2 = mutableState3
    }

    /**
     * For classId 3, fourth keeps the nullable String, so invoke casts it to String? and a null
     * value reaches onAskAction unchanged.
     */
    constructor(coroutineScope: CoroutineScope, mutableState: MutableState<*>, mutableState2: MutableState<*>, str: String, str2: String?, str3: String, mutableState3: MutableState<*>, mutableState4: MutableState<*>) : super() {
        classId = 3
        first = coroutineScope
        state = mutableState
        state1 = mutableState2
        label = str
        fourth = str2
        second = str3
        state2 = mutableState3
        third = mutableState4
    }

    /**
     * classId 4 is the only form that keeps the scope in fourth; invoke still passes it first to
     * MyPaymentsListContent.onItemAction.
     */
    constructor(coroutineScope: CoroutineScope, mutableState: MutableState<*>, str: String, str2: String, list: List<*>, mutableState2: MutableState<*>, mutableState3: MutableState<*>, mutableState4: MutableState<*>) : super() {
        classId = 4
        fourth = coroutineScope
        state = mutableState
        label = str
        second = str2
        first = list
        state1 = mutableState2
        state2 = mutableState3
        third = mutableState4
    }

    /**
     * For classId 5 the PayRequest goes into fourth and the callback into second, and invoke's
     * else branch handles this case.
     */
    constructor(coroutineScope: CoroutineScope, mutableState: MutableState<*>, mutableState2: MutableState<*>, request: PayRequest, str: String, mutableState3: MutableState<*>, mutableState4: MutableState<*>, function0: Function0<Unit>) : super() {
        classId = 5
        first = coroutineScope
        state = mutableState
        state1 = mutableState2
        fourth = request
        label = str
        state2 = mutableState3
        third = mutableState4
        second = function0
    }

    override fun invoke(): Any? = when (classId) {
        0 -> {
            launchListUpdate(
                first as List<*>,
                state,
                second as CoroutineScope,
                state1,
                state2,
                label,
                third as MutableState<String?>,
                fourth as MutableState<String?>,
            )
        }

        1 -> {
            BizGatewayCardBodyContent.onCardAction(
                first as CoroutineScope,
                state,
                state1,
                state2,
                label,
                third as String,
                fourth as Context,
                second as ColorScheme,
            )
        }

        2 -> {
            PayGatewaySectionContent.onSectionAction(
                first as CoroutineScope,
                state,
                state1,
                third as PayRequest,
                label,
                fourth as Context,
                second as ColorScheme,
                state2,
            )
        }

        3 -> {
            PayAskActionContent.onAskAction(
                first as CoroutineScope,
                state,
                state1,
                label,
                fourth as String?,
                second as String,
                state2,
                third as MutableState<Boolean>,
            )
        }

        4 -> {
            MyPaymentsListContent.onItemAction(
                fourth as CoroutineScope,
                state,
                label,
                second as String,
                first as List<*>,
                state1,
                state2,
                third as MutableState<Boolean>,
            )
        }

        else -> {
            PayReportDialogContent.onReportAction(
                first as CoroutineScope,
                state,
                state1,
                fourth as PayRequest,
                label,
                state2,
                third as MutableState<Boolean>,
                second as () -> Unit,
            )
        }
    }
}
