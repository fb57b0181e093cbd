/*
 * Bundles a click handler's captured values into one () -> Unit and, on invoke, passes them to one
 * of four handlers chosen by classId. The list-and-item constructor always sets classId 0, which
 * routes to updatePriceItem. The four-state constructor takes classId from its caller: 1 goes to
 * the requests-tab onClick, 2 to the prices-editor onClick, and any other value to onAddTestClick.
 */
package com.garreto.blood.lab

import androidx.compose.runtime.MutableState

// Shared click callback; classId selects the call site it stands for.
class LabPricesEditorKtExternalSyntheticLambda3 : () -> Unit {
    val classId: Int
    val function: Function<*>
    val state: MutableState<*>
    /**
     * listOrState and itemOrState hold a list and a LabPriceItem when classId is 0 and two
     * MutableStates otherwise; invoke casts them back by classId, so the constructor used must
     * match the branch taken.
     */
    val listOrState: Any?
    val itemOrState: Any?

    constructor(
        function: () -> Unit,
        state: MutableState<*>,
        state1: MutableState<*>,
        state2: MutableState<*>,
        classId: Int,
    ) {
        // Only non-zero classIds suit this constructor: with 0, invoke would cast state1 to List
        // and fail.
        this.classId = classId
        this.function = function
        this.state = state
        this.listOrState = state1
        this.itemOrState = state2
    }

    constructor(
        function: Function1<*, *>,
        list: List<*>,
        item: LabPriceItem,
        state: MutableState<*>,
    ) {
        this.classId = 0
        this.function = function
        this.listOrState = list
        this.itemOrState = item
        this.state = state
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke() {
        when (classId) {
            0 -> updatePriceItem(
                function as Function1<*, *>,
                listOrState as List<*>,
                itemOrState as LabPriceItem,
                state,
            )
            1 -> LabPanelKtLabRequestsTabContent.onClick(
                function as () -> Unit,
                state,
                listOrState as MutableState<*>,
                itemOrState as MutableState<*>,
            )
            2 -> LabPricesEditorKtLabPricesEditorContent.onClick(
                function as () -> Unit,
                state,
                listOrState as MutableState<*>,
                itemOrState as MutableState<*>,
            )
            else -> onAddTestClick(
                function as () -> Unit,
                state,
                listOrState as MutableState<*>,
                itemOrState as MutableState<*>,
            )
        }
    }
}
