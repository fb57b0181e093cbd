/*
 * Offers a Replace button that clears the pending question and then hands the chosen template to
 * applyTplSheets with onApply.
 */
package com.garreto.blood.rx

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

import com.garreto.blood.core.ui.Button

@Composable
internal fun TplSheetsReplaceButton(
    state: TplState,
    onApply: (RxTpl) -> Unit,
    t: RxTpl
) {
    Button(onClick = { lambdaApply(state, t, onApply) }, modifier = Modifier.testTag("tpl_replace")) {
        Text(RxTplText.replace())
    }
}

// Closes the question and applies the template.
private fun lambdaApply(state: TplState, t: RxTpl, onApply: (RxTpl) -> Unit) {
    // ask is cleared before applyTplSheets runs, so the question is already closed when the
    // template is applied.
    state.ask = null
    applyTplSheets(onApply, state, t)
}
