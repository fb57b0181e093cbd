package com.garreto.blood.community

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.garreto.blood.core.ui.TextButton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Save button of the edit dialog. It is enabled only while no save is running,
 * the text is not blank and, when a title is edited, the title is not blank either.
 */
@Composable
internal fun EditTextDialog3(
    initialTitle: String?,
    scope: CoroutineScope,
    onSave: suspend (String, String) -> Unit,
    busy: MutableState<Boolean>,
    text: MutableState<String>,
    head: MutableState<String>,
    error: MutableState<String?>,
) {
    TextButton(
        onClick =
            remember(scope, onSave) {
                {
                    // onSave suspends, so a click only launches a coroutine in the given scope.
                    // The click lambda is remembered per scope and onSave, so recompositions reuse
                    // the same callback.
                    scope.launch {
                        EditTextSave(busy, onSave, text, head, error).save()
                    }
                }
            },
        enabled = !busy.value && text.value.isNotBlank() && (initialTitle == null || head.value.isNotBlank()),
    ) {
        // The content gets the same busy state that disables the button while a save runs.
        with(EditTextSaveLabel(busy)) { localComposable() }
    }
}
