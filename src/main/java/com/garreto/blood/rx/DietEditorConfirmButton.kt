/*
 * Shows a text button, tagged diet_confirm for UI tests and labelled by DietText.give(), that
 * clears the caller's confirm flag and then passes all its inputs to dietEditorIssue. The busy,
 * errorMsg and chamber state holders are passed through for dietEditorIssue to use, and this
 * composable itself writes only confirm.
 */
package com.garreto.blood.rx

import android.content.Context
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.garreto.blood.core.ui.TextButton
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun DietEditorConfirmButton(
    scope: CoroutineScope, base: RxTarget, diet: RxDiet,
    chambers: List<String>, target: RxTarget, context: Context, onIssued: (Rx) -> Unit,
    confirm: MutableState<Boolean>, busy: MutableState<Boolean>,
    errorMsg: MutableState<String?>, chamber: MutableIntState, draftCtx: String
) {
    TextButton(
        onClick = remember(
            scope,
            base,
            diet,
            chambers,
            target,
            context,
            onIssued,
            draftCtx,
        ) {
            {
                confirm.value = false
                dietEditorIssue(
                    scope = scope,
                    base = base,
                    diet = diet,
                    busy = busy,
                    errorMsg = errorMsg,
                    chambers = chambers,
                    target = target,
                    chamber = chamber,
                    draftCtx = draftCtx,
                    context = context,
                    onIssued = onIssued,
                )
            }
        },
        modifier = Modifier.testTag("diet_confirm"),
    ) { Text(DietText.give()) }
}
