/*
 * Packs the arguments of one page callback into an object that can be passed as a no-argument
 * lambda. The two public constructors differ only in parameter order and payload type, and each
 * fixes kind. Kind 0 always pairs with a String? payload for loading more purchases, and kind 1
 * pairs with a MutableState for recording a use.
 */
package com.garreto.blood.labstock

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/** No-argument action of the purchase and use pages; [kind] selects the handler. */
internal class LabStockPageAction private constructor(
    private val kind: Int,
    private val scope: CoroutineScope,
    private val state: MutableState<*>,
    private val index: Int,
    private val payload: Any?,
    private val firstState: MutableState<*>,
    private val secondState: MutableState<*>,
    private val thirdState: MutableState<*>,
) : () -> Unit {

    constructor(
        index: Int,
        scope: CoroutineScope,
        state: MutableState<*>,
        firstState: MutableState<*>,
        payload: String?,
        secondState: MutableState<*>,
        thirdState: MutableState<*>,
    ) : this(0, scope, state, index, payload, firstState, secondState, thirdState)

    constructor(
        scope: CoroutineScope,
        state: MutableState<*>,
        index: Int,
        firstState: MutableState<*>,
        secondState: MutableState<*>,
        thirdState: MutableState<*>,
        payload: MutableState<*>,
    ) : this(1, scope, state, index, payload, firstState, secondState, thirdState)

    /**
     * The casts cannot fail for objects built through the public constructors, since the private
     * primary constructor keeps kind and payload type paired.
     */
    override fun invoke(): Unit =
        when (kind) {
            0 -> LabStockBuyPageList.onLoadMore(index, scope, state, firstState, payload as String?, secondState, thirdState)
            else -> LabStockUsePageList.onUse(scope, state, index, firstState, secondState, thirdState, payload as MutableState<*>)
        }
}
