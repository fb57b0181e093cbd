/*
 * Wraps one of two submit actions as a no-argument function. Each public constructor fixes classId
 * and packs its arguments into eleven shared private slots. Invoke casts the slots back and
 * forwards them in the order the target function expects, so the slot layout and the casts must
 * change together.
 */
package com.garreto.blood.pay

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

public class BizPayLambda12 private constructor(
    private val classId: Int,
    private val flag: Boolean,
    private val first: Any?,
    private val second: Any?,
    private val scope: CoroutineScope,
    private val firstState: MutableState<*>,
    private val secondState: MutableState<*>,
    private val thirdState: MutableState<*>,
    private val function: Function1<*, *>,
    private val fourthState: MutableState<*>,
    private val fifthState: MutableState<*>
) : Function0<Any?> {
    /**
     * classId 0: kind and reason fill the untyped slots and are cast back to String on invoke; the
     * five states and onResult keep the order they arrive in.
     */
    public constructor(
        kind: String,
        reason: String,
        scope: CoroutineScope,
        rejectReason: MutableState<*>,
        remark: MutableState<*>,
        rejecting: MutableState<*>,
        onResult: Function1<*, *>,
        show: MutableState<*>,
        errorMessage: MutableState<*>,
        flag: Boolean
    ) : this(0, flag, kind, reason, scope, rejectReason, remark, rejecting, onResult, show, errorMessage)

    /**
     * classId 1: request goes in first and claimSuccess in second, so invoke passes request fifth
     * and claimSuccess last, and initialLoad becomes flag.
     */
    public constructor(
        scope: CoroutineScope,
        onResult: Function1<*, *>,
        claimNo: MutableState<*>,
        claimRemark: MutableState<*>,
        request: PayRequest,
        initialLoad: Boolean,
        claiming: MutableState<*>,
        show: MutableState<*>,
        claimMessage: MutableState<*>,
        claimSuccess: MutableState<*>
    ) : this(1, initialLoad, request, claimSuccess, scope, claimNo, claimRemark, claiming, onResult, show, claimMessage)

    public override operator fun invoke(): Any? {
        return when (classId) {
            0 -> submitGatewayRequest(
                this.first as String?, this.second as String?, this.scope, this.firstState, this.secondState,
                this.thirdState, this.function, this.fourthState, this.fifthState, this.flag
            )
            else -> PayRefundDialogContent.submitRefund(
                this.scope, this.function, this.firstState, this.secondState, this.first as PayRequest?, this.flag,
                this.thirdState, this.fourthState, this.fifthState, this.second as MutableState<*>?
            )
        }
    }
}
