/*
 * Shows the action buttons for a supplier account inside a flow row: a pay button always, and a
 * give-back button only when the account has returnable entries. Neither button does any work
 * itself; each only sets its MutableState flag to true, and the code holding paying and returning
 * reacts to that change.
 */
package com.garreto.blood.shop.stock

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.ui.Button
import com.garreto.blood.core.ui.OutlinedButton

internal class SupplierAccountFlowRowContent(
    private val account: SupplierAccount,
    private val paying: MutableState<Boolean>,
    private val returning: MutableState<Boolean>,
) {

    @Composable
    operator fun FlowRowScope.invoke() { val currentAccount = account
        val currentPaying = paying
        val currentReturning = returning
        // remember keeps the same click lambda across recompositions, so the button receives an
        // unchanged callback each time.
        remember { { currentPaying.value = true } }.let { pay ->
            Button(
                pay,
                Modifier
                    .heightIn(min = 48.dp)
                    .testTag("supplier_pay"),
            ) { Text(SupplierText.pay()) }
        }
        // An empty returnable list hides the give-back button entirely.
        if (currentAccount.returnable.isNotEmpty()) {
            remember {
                { currentReturning.value = true }
            }.let {
                OutlinedButton(
                    it,
                    Modifier
                        .heightIn(min = 48.dp)
                        .testTag("supplier_return"),
                ) { Text(SupplierText.giveBack()) }
            }
        }
    }
}
