/*
 * Runs one of three actions as a zero-argument callback. Each action takes a captured item, a
 * coroutine scope and two pieces of mutable state. classId 0 calls onCampAction with a Camp and a
 * callback held in extra. Any other value calls the request or membership action with a
 * MutableIntState held in extra. The two constructors decide what extra holds, so each classId
 * needs the matching constructor.
 */
package com.garreto.blood.blood

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.data.BloodRequest
import kotlinx.coroutines.CoroutineScope

class CampsLambda1 : Function0<Any?> {
    val classId: Int
    val item: Any?
    val scope: CoroutineScope
    val onLocal: MutableState<Int?>
    val localMsg: MutableState<String?>
    /**
     * Holds either a MutableIntState or a callback, depending on the constructor. Each branch in
     * invoke casts it to the type it needs.
     */
    val extra: Any?

    constructor(
        classId: Int,
        intState: MutableIntState,
        onLocal: MutableState<Int?>,
        localMsg: MutableState<String?>,
        item: Any?,
        scope: CoroutineScope,
    ) {
        this.classId = classId
        this.item = item
        this.scope = scope
        this.onLocal = onLocal
        this.localMsg = localMsg
        // The int state goes into extra, which suits classId 1 and others. Branch 0 would fail its
        // function cast on it.
        this.extra = intState
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? {
        return when (this.classId) {
            // Needs extra to be a callback, which only the Camp constructor stores.
            0 -> {
                val onLocal = this.onLocal
                val localMsg = this.localMsg
                onCampAction(
                    this.scope,
                    onLocal,
                    localMsg,
                    this.item as Camp,
                    this.extra as (Any?) -> Unit,
                )
            }
            // Casts item to BloodRequest and extra to MutableIntState. Every classId other than 0
            // and 1 goes to the membership action instead.
            1 -> MyRequestDetailScreen8.onRequestAction(
                this.item as BloodRequest,
                this.scope,
                this.onLocal,
                this.localMsg,
                this.extra as MutableIntState,
            )
            else -> MembershipsSection4.onMembershipAction(
                this.item as Membership,
                this.scope,
                this.onLocal,
                this.localMsg,
                this.extra as MutableIntState,
            )
        }
    }

    constructor(
        scope: CoroutineScope,
        onLocal: MutableState<Int?>,
        localMsg: MutableState<String?>,
        camp: Camp,
        lm: Function1<Camp, Unit>,
    ) {
        // Fixes classId 0 and keeps the Camp callback in extra, matching branch 0 of invoke.
        this.classId = 0
        this.scope = scope
        this.onLocal = onLocal
        this.localMsg = localMsg
        this.item = camp
        this.extra = lm
    }
}
