/*
 * Renders the outlined "no" button of the write-again question; on click it closes the question
 * and opens the writer on the same target, leaving the current prescription untouched.
 */
package com.garreto.blood.rx

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.garreto.blood.core.ui.DialogText
import com.garreto.blood.core.ui.OutlinedButton

/** 再开后保留原处方。 */
internal class RxWriteAgainKeepButton(
    private val target: RxTarget,
    private val asking: MutableState<RxTarget?>,
    private val writing: MutableState<RxTarget?>,
) : @Composable () -> Unit {
@Composable override fun invoke() {
    // Both states belong to the caller. Clearing asking while setting writing swaps the dialog for
    // the writer in a single click.
    OutlinedButton(
        onClick = { asking.value = null; writing.value = target },
        modifier = Modifier.testTag("again_keep"),
    ) { Text(DialogText.no()) }
}
}
