/*
 * Packs the arguments for one of three actions (onlineOrderAction, onlineSettingsAction,
 * onlineOrderDialogAction) into a single object that can be passed wherever a () -> Unit is
 * expected. Each constructor fixes kind and stores its arguments in the same shared slots.
 * invoke() casts those slots back and passes them on in that constructor's order. What a slot
 * holds therefore depends on kind.
 */
package com.garreto.blood.rx

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

// One action object shared by three dialogs; kind selects which action invoke() runs.
class PhotoOrderDialog4Lambda : () -> Unit {
    /**
     * Kind 0: text goes to extra, noteState to extra2, and the callback takes a String.
     */
    constructor(
        scope: CoroutineScope,
        addressState: MutableState<String>,
        phoneState: MutableState<String>,
        consentState: MutableState<Boolean>,
        text: String,
        errorMsgState: MutableState<String?>,
        photoErrState: MutableState<String?>,
        noteState: MutableState<String>,
        onSent: (String) -> Unit,
    ) {
        this.kind = 0
        this.scope = scope
        this.state1 = addressState
        this.state2 = phoneState
        this.state3 = consentState
        this.extra = text
        this.state4 = errorMsgState
        this.state5 = photoErrState
        this.extra2 = noteState
        this.function = onSent
    }

    /**
     * Only the constructors set this, to 0, 1 or 2. Kind 2 reaches invoke() through the else
     * branch.
     */
    val kind: Int
    val scope: CoroutineScope
    /**
     * These are typed MutableState<*> so that any constructor's states fit. Their concrete types
     * come back only through the casts in invoke().
     */
    val state1: MutableState<*>
    val state2: MutableState<*>
    val state3: MutableState<*>
    val state4: MutableState<*>
    val state5: MutableState<*>
    /**
     * For kind 0 this is a String, for kind 1 a MutableState<Boolean>, and for kind 2 an Rx.
     */
    val extra: Any?
    val extra2: Any?
    val function: Function<Unit>

    /**
     * Kind 1 fills state1 to state5 with the five string states, so flagState has to go to extra
     * and noteState to extra2.
     */
    constructor(
        scope: CoroutineScope,
        errorState: MutableState<String?>,
        messageState: MutableState<String?>,
        statusState: MutableState<String?>,
        textState: MutableState<String>,
        valueState: MutableState<String>,
        flagState: MutableState<Boolean>,
        noteState: MutableState<String?>,
        onDone: () -> Unit,
    ) {
        this.kind = 1
        this.scope = scope
        this.state1 = errorState
        this.state2 = messageState
        this.state3 = statusState
        this.state4 = textState
        this.state5 = valueState
        this.extra = flagState
        this.extra2 = noteState
        this.function = onDone
    }

    /**
     * Kind 2 puts rx and option in extra and extra2, which moves flagState, statusState and
     * noteState into state3 to state5.
     */
    constructor(
        scope: CoroutineScope,
        errorState: MutableState<String?>,
        messageState: MutableState<String?>,
        rx: Rx,
        option: PharmOption,
        flagState: MutableState<Boolean>,
        statusState: MutableState<String?>,
        noteState: MutableState<String?>,
        onDone: () -> Unit,
    ) {
        this.kind = 2
        this.scope = scope
        this.state1 = errorState
        this.state2 = messageState
        this.extra = rx
        this.extra2 = option
        this.state3 = flagState
        this.state4 = statusState
        this.state5 = noteState
        this.function = onDone
    }

    /**
     * Type arguments are erased at runtime. A cast to MutableState<String> checks only
     * MutableState, so a slot mix-up fails later, when the value is read. Casts to String, Rx or
     * PharmOption fail at once with ClassCastException.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke() {
        // Each branch's call must return Unit, since its result is returned as the result of
        // invoke().
        return when (kind) {
            0 -> onlineOrderAction(
                this.scope,
                this.state1 as MutableState<String>,
                this.state2 as MutableState<String>,
                this.state3 as MutableState<Boolean>,
                this.extra as String,
                this.state4 as MutableState<String?>,
                this.state5 as MutableState<String?>,
                this.extra2 as MutableState<String>,
                this.function as (String) -> Unit
            )
            1 -> onlineSettingsAction(
                this.scope,
                this.state1 as MutableState<String?>,
                this.state2 as MutableState<String?>,
                this.state3 as MutableState<String?>,
                this.state4 as MutableState<String>,
                this.state5 as MutableState<String>,
                this.extra as MutableState<Boolean>,
                this.extra2 as MutableState<String?>,
                this.function as () -> Unit
            )
            else -> onlineOrderDialogAction(
                this.scope,
                this.state1 as MutableState<String?>,
                this.state2 as MutableState<String?>,
                this.extra as Rx,
                this.extra2 as PharmOption,
                this.state3 as MutableState<Boolean>,
                this.state4 as MutableState<String?>,
                this.state5 as MutableState<String?>,
                this.function as () -> Unit
            )
        }
    }
}
