/*
 * Stores the arguments of one deferred action so that a later call to invoke can run it: invoke
 * picks a target function by classId and casts each stored field back to the type that function
 * expects. Some constructors set classId themselves and others take it from the caller, so each
 * constructor also fixes which slot holds which argument. If a field's runtime type does not fit
 * its branch, invoke throws a ClassCastException when it runs, not when the object is built.
 */
package com.garreto.blood.blood

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/** Click handler shared by several screens; [classId] selects the action that runs. */
class CampsLambda17 : () -> Any? {
    /**
     * Values 0 to 6 have their own branches, and any other value falls to the last one, including
     * the 7 set by the OrgPreview constructor.
     */
    val classId: Int
    /**
     * Left untyped because its type depends on the branch: a CoroutineScope in most, a Membership
     * in branch 5 and a String in branch 6.
     */
    val source: Any?
    val firstState: MutableState<*>
    /**
     * Depending on the branch this holds a Camp, a String, an OrgPreview, a CoroutineScope or a
     * one-argument callback, and invoke casts it accordingly.
     */
    val target: Any?
    val secondState: MutableState<*>
    val extra: Any?
    val handler: Any?

    constructor(classId: Int, firstState: MutableState<*>, secondState: MutableState<*>, extra: MutableState<*>,
            handler: MutableState<*>, source: Any?, target: Any?) {
        this.classId = classId
        this.source = source
        this.firstState = firstState
        this.target = target
        this.secondState = secondState
        this.extra = extra
        this.handler = handler
    }

    /**
     * Casts to function types such as () -> Unit can only check the function interface at runtime,
     * because type arguments are erased, so the warning is silenced here.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? {
        when (this.classId) {
            // Branch 0 passes secondState as the third argument, while branch 1 passes it fifth,
            // so the two Camp constructors below differ only in parameter order.
            0 -> return launchCampUpdate(this.source as CoroutineScope, this.firstState, this.secondState,
                    this.target as Camp, this.handler as () -> Unit, this.extra as MutableState<*>)
            1 -> return CampDetail3.submitCampDetail(this.source as CoroutineScope, this.firstState,
                    this.target as Camp, this.handler as () -> Unit, this.secondState, this.extra as MutableState<*>)
            2 -> return EmergencyCard2.respondToAppeal(this.source as CoroutineScope, this.firstState,
                    this.secondState, this.extra as EmergencyAppeal, this.target as (Any?) -> Unit,
                    this.handler as () -> Unit)
            3 -> return MyRequestDetailScreen10.submitRequestUpdate(this.target as String,
                    this.source as CoroutineScope, this.firstState, this.secondState,
                    this.handler as (Any?) -> Unit, this.extra as MutableState<*>)
            4 -> return JoinLinkCard4.joinWithLink(this.firstState, this.source as CoroutineScope,
                    this.target as String, this.secondState, this.extra as MutableState<*>,
                    this.handler as MutableState<*>)
            // This is the only branch that needs a MutableIntState. The first constructor accepts
            // one as its handler, because MutableIntState is a MutableState<Int>.
            5 -> return MembershipsSection5_2.updateMembership(this.source as Membership, this.firstState,
                    this.target as CoroutineScope, this.secondState, this.extra as MutableState<*>,
                    this.handler as MutableIntState)
            // In this branch both source and handler are Strings, and the scope sits in target
            // instead of source.
            6 -> return RequestDetailScreen7.sendRequestAction(this.source as String, this.target as CoroutineScope,
                    this.firstState, this.handler as String, this.secondState, this.extra as MutableState<*>)
            else -> return joinPreviewedOrg(this.target as OrgPreview, this.firstState,
                    this.source as CoroutineScope, this.secondState, this.extra as MutableState<*>,
                    this.handler as MutableState<*>)
        }
    }

    /**
     * Builds the fallback branch directly, so an OrgPreview join never depends on a caller passing
     * the right id.
     */
    constructor(target: OrgPreview, firstState: MutableState<*>, source: CoroutineScope, secondState: MutableState<*>,
            extra: MutableState<*>, handler: MutableState<*>) {
        this.classId = 7
        this.target = target
        this.firstState = firstState
        this.source = source
        this.secondState = secondState
        this.extra = extra
        this.handler = handler
    }

    constructor(source: String, target: CoroutineScope, firstState: MutableState<*>, handler: String,
            secondState: MutableState<*>, extra: MutableState<*>) {
        this.classId = 6
        this.source = source
        this.target = target
        this.firstState = firstState
        this.handler = handler
        this.secondState = secondState
        this.extra = extra
    }

    /**
     * Because handler is typed as any Function, this constructor suits branches 2 and 3. In branch
     * 2 extra is an EmergencyAppeal and target a one-argument callback; in branch 3 extra is a
     * state and target a String.
     */
    constructor(source: CoroutineScope, firstState: MutableState<*>, secondState: MutableState<*>, extra: Any?,
            target: Any?, handler: Function<*>, classId: Int) {
        this.classId = classId
        this.source = source
        this.firstState = firstState
        this.secondState = secondState
        this.extra = extra
        this.target = target
        this.handler = handler
    }

    /**
     * Example: calling this with (scope, s1, camp, cb, s2, s3) gives classId 1, and invoke then
     * calls submitCampDetail(scope, s1, camp, cb, s2, s3).
     */
    constructor(source: CoroutineScope, firstState: MutableState<*>, target: Camp, handler: () -> Unit,
            secondState: MutableState<*>, extra: MutableState<*>) {
        this.classId = 1
        this.source = source
        this.firstState = firstState
        this.target = target
        this.handler = handler
        this.secondState = secondState
        this.extra = extra
    }

    /**
     * This has the same parameter types as the constructor above but a different order, and it
     * yields classId 0. Swapping the two constructors would send the Camp into the slot a state is
     * expected in.
     */
    constructor(source: CoroutineScope, firstState: MutableState<*>, secondState: MutableState<*>, target: Camp,
            handler: () -> Unit, extra: MutableState<*>) {
        this.classId = 0
        this.source = source
        this.firstState = firstState
        this.secondState = secondState
        this.target = target
        this.handler = handler
        this.extra = extra
    }
}
