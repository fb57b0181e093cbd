/*
 * Draws the body of the payment-result dialog from a checkout result, three observable state
 * holders and a dismiss callback. Content stacks a back bar over a scrolling column and passes the
 * current state values on to PayResultBody.
 */
package com.garreto.blood.pay

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.unit.dp

import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.BackTopBar

/** Blood payment-result Dialog body: a full-screen column with our own BackTopBar above
 *  the scrollable result. */
class PayResultDialogContent(
    private val onDismiss: () -> Unit,
    private val res: BizPayNav.Result,
    private val st: MutableState<Boolean>,
    private val errorMsg: MutableState<String?>,
    private val gaveUp: MutableState<Boolean>,
) {
    @Composable
    fun Content() {
        // Setting testTagsAsResourceId here lets UI tests find tagged descendants by resource id.
        Column(Modifier.fillMaxSize().semantics { testTagsAsResourceId = true },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start) {
            // The back arrow calls the same onDismiss as the body, so both exits close the dialog.
            BackTopBar(tr("Payment", "পেমেন্ট"), onDismiss)
            Column(
                Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.Start,
            ) {
                // Reading each .value during composition subscribes to it, so any state change
                // redraws the body; asUid may be null.
                PayResultBody(st.value, errorMsg.value, gaveUp.value, res.asUid, onDismiss)
            }
        }
    }
}
