/*
 * Wraps one MutableState and an integer selector into a single-argument function object, so a text
 * or toggle callback can be passed around as a plain value. Each call casts its argument and
 * forwards it, together with the held state, to the handler that the selector names.
 */
package com.garreto.blood.shop.offline

import androidx.compose.runtime.MutableState

internal class OfflineSalePanelExternalLambda0(private val classId: Int, private val state: MutableState<*>) : (Any) -> Any? {
    override fun invoke(p1: Any): Any? {
        // Selector values 0 to 23 each pick a fixed handler. Any other value, including 24 and
        // negatives, falls through to salePanelInput24.
        return when (classId) {
            0 -> salePanelInput0(state, p1 as String)
            1 -> feeDialogInput1(state, p1 as String)
            2 -> feeDialogInput2(state, p1 as String)
            3 -> feeDialogInput3(state, p1 as String)
            4 -> walkinDialogInput4(state, p1 as String)
            5 -> walkinDialogInput5(state, p1 as String)
            6 -> payDialogInput6(state, p1 as String)
            7 -> payDialogInput7(state, p1 as String)
            8 -> payDialogInput8(state, p1 as String)
            9 -> receiptDialogInput9(state, p1 as String)
            10 -> voidDialogInput10(state, p1 as String)
            // Only selector 11 casts its argument to Boolean. All other selectors cast it to
            // String, so an argument of the wrong type throws ClassCastException.
            11 -> billPanelsToggle11(state, p1 as Boolean)
            12 -> billPanelsInput12(state, p1 as String)
            13 -> billPanelsInput13(state, p1 as String)
            14 -> billPanelsInput14(state, p1 as String)
            15 -> billPanelsInput15(state, p1 as String)
            16 -> billPanelsInput16(state, p1 as String)
            17 -> billPanelsInput17(state, p1 as String)
            18 -> billPanelsInput18(state, p1 as String)
            19 -> salePanelInput19(state, p1 as String)
            20 -> salePanelInput20(state, p1 as String)
            21 -> salePanelInput21(state, p1 as String)
            22 -> salePanelInput22(state, p1 as String)
            23 -> salePanelInput23(state, p1 as String)
            else -> salePanelInput24(state, p1 as String)
        }
    }
}
