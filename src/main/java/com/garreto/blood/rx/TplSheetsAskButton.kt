/*
 * Offers a No button that dismisses the pending question by setting state.ask to null.
 */
package com.garreto.blood.rx

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.garreto.blood.core.ui.OutlinedButton

@Composable
internal fun TplSheetsAskButton(
    state: TplState
) {
    OutlinedButton(onClick = { lambdaDismiss(state) }) {
        Text(RxTplText.no())
    }
}

private fun lambdaDismiss(state: TplState) {
    state.ask = null
}
