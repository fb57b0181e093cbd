/*
 * Builds the body of the payment dialog: a back bar wired to onDismiss, then a scrolling column
 * that shows any error and either a loading box or the pay sheet for the current request. The
 * caller owns req and errorMsg. This code reads both, and writes req only when the sheet reports
 * an updated request.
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
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.LoadingBox

@Composable
internal fun PaySheetDialogContent(show: PayNav.Show, onDismiss: () -> Unit, req: MutableState<PayRequest?>, errorMsg: MutableState<String?>) {
    Column(
        Modifier.fillMaxSize()
            .semantics { testTagsAsResourceId = true },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        BackTopBar(tr("Payment", "পেমেন্ট"), onDismiss)
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // Sits above both branches, so an error can show next to a loaded sheet as well as in
            // place of one.
            ErrorText(errorMsg.value)
            val r = req.value
            if (r == null) {
                // The spinner appears only while there is no request and no error, so a failed
                // load shows just the error text.
                if (errorMsg.value == null) LoadingBox()
            } else {
                // On each change the local state is set first so the sheet recomposes, then the
                // request is stored under show.asUid, then PayNav is bumped.
                PaySheet(r, show.asUid) { next ->
                    req.value = next
                    PayStore.put(next, show.asUid)
                    PayNav.bump()
                }
            }
        }
    }
}
