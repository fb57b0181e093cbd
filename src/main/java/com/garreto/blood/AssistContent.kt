/*
 * Shows the Assist screen for the current AssistChamber doctor, with back and open-business
 * callbacks that act on the navigation stack.
 */
package com.garreto.blood

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.garreto.blood.rx.RxAssistScreen
import com.garreto.blood.work.MyBiz

/** Tab content: Assist screen for the doctor of the current AssistChamber. */
@Composable
internal fun assistContent(
    stack: SnapshotStateList<Screen>,
    current: Screen,
    homeRefresh: MutableIntState,
) {
    // Callbacks are remembered per stack, so RxAssistScreen gets the same lambdas across
    // recompositions.
    val onBack = remember(stack) { { back(stack, homeRefresh) } }
    // Throws ClassCastException for any screen other than AssistChamber.
    val doctorUid = (current as Screen.AssistChamber).doctorUid
    val onOpen = remember(stack) { { b: MyBiz -> stack.openWorkPage(homeRefresh, b.key) } }
    RxAssistScreen(onBack, doctorUid, onOpen)
}
