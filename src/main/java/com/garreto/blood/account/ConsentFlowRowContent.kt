/*
 * Lays out the consent actions inside a flow row. An export button is always shown. An enable
 * button appears only while the status is not current. A withdraw button appears only while some
 * scope is granted or outdated. Suspending actions are launched on the caller's scope. The caller
 * owns the confirm state, and this code only ever sets it to true.
 */
package com.garreto.blood.account

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import com.garreto.blood.account.HealthConsent.Status
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun FlowRowScope.ConsentFlowRowContent(
    scope: CoroutineScope,
    st: Status,
    confirm: MutableState<Boolean>,
) {
    // Read during composition, because a composition local cannot be read inside the click lambda.
    val context = LocalContext.current
    OutlinedButton(onClick = { scope.launch { DataRightsActions.exportData(context) } }) {
        Text(DataRightsActions.exportButton())
    }
    // The enable button asks for the "view" scope.
    if (!st.current) {
        Button(onClick = { scope.launch { HealthConsent.ask("view") } }) { Text(DataRightsActions.enableButton()) }
    }
    // Withdrawing only makes sense while some scope is granted or outdated.
    if (st.scopes.any { it.value.state == "granted" || it.value.state == "outdated" }) {
        // Opens the confirmation by raising the shared flag instead of withdrawing directly.
        TextButton(
            onClick = { confirm.value = true },
            modifier = Modifier.testTag("consent_withdraw"),
        ) { Text(st.text.withdrawButton, color = MaterialTheme.colorScheme.error) }
    }
}
