/*
 * Wraps BankRequestDetail for one request in a list pane and turns its answer and send callbacks
 * into updates of state the caller owns: the shown list, the selected request, a message slot and
 * a counter. An answer replaces the list entry with the same request id, or drops that entry and
 * clears the selection when the pane shows the "told" tab and the answer has been withdrawn.
 */
package com.garreto.blood.blood

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
fun ColumnScope.BankRequestsPaneItem(
    x: BankRequest,
    bankId: String,
    org: Boolean,
    sub: String,
    onMembers: (String) -> Unit,
    goneMsg: MutableState<String?>,
    sel: MutableState<BankRequest?>,
    items: MutableState<List<BankRequest>?>,
    bump: MutableIntState
) {
    // The lambda reads items.value when it runs, not when it is built, so each answer edits the
    // current list.
    val onAnswer = remember(goneMsg, sub, sel, items) {
        { nx: BankRequest ->
            goneMsg.value = null
            if (sub == "told" && nx.answered == null) {
                sel.value = null
                items.value = items.value?.filter { it.r.id != nx.r.id }
            } else {
                val mapped = items.value?.map { oi -> if (oi.r.id == nx.r.id) nx else oi }
                items.value = mapped
            }
            Unit
        }
    }
    val onSendMsg = remember(goneMsg, sel) {
        { s: String? ->
            goneMsg.value = s
            sel.value = null
            // The counter only goes up, so every send gives readers of bump a new value.
            bump.intValue = bump.intValue + 1
            Unit
        }
    }
    BankRequestDetail(
        x, bankId, org, sub, onMembers,
        onAnswer,
        onSendMsg
    )
}
