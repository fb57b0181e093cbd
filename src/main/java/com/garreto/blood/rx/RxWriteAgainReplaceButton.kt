/*
 * Renders the filled replace button of the write-again question. Its click closes the question
 * immediately, then launches rxWriteAgainReplaceJob in the caller's scope with the target, draft
 * and shared writing state.
 */
package com.garreto.blood.rx

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.garreto.blood.core.ui.Button
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** 再开后替换当前处方。 */
internal class RxWriteAgainReplaceButton(
    private val scope: CoroutineScope,
    private val target: RxTarget,
    private val draft: RxAgainDraft,
    private val asking: MutableState<RxTarget?>,
    private val writing: MutableState<RxTarget?>,
) : @Composable () -> Unit {
@Composable override fun invoke() {
    Button(
        onClick = {
            asking.value = null
            scope.launch { rxWriteAgainReplaceJob(target, draft, writing) }
        },
        modifier = Modifier.testTag("again_replace"),
    ) { Text(RxTplText.replace()) }
}
}
