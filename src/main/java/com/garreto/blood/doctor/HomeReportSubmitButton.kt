package com.garreto.blood.doctor

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.garreto.blood.core.ui.TextButton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch

/** The report dialog's confirm button; enabled only while idle and with a non-blank reason. */
@Composable
internal fun HomeReportSubmitButton(
    scope: CoroutineScope,
    onSubmit: suspend (String) -> Unit,
    busy: MutableState<Boolean>,
    reason: MutableState<String>,
    errorMsg: MutableState<String>,
) {
    val enabled = !busy.value && reason.value.isNotBlank()
    // The click handler is rebuilt only when scope or onSubmit changes identity.
    val submit: () -> Unit = remember(scope, onSubmit) {
        {
            if (!busy.value) {
                scope.launch(start = CoroutineStart.UNDISPATCHED) { homeReportSubmit(busy, onSubmit, reason, errorMsg) }
            }
        }
    }
    TextButton(submit, enabled = enabled) { HomeReportButtonContent(busy) }
}
