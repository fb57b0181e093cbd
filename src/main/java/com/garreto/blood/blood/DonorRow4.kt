/*
 * Confirm button of a remove prompt. A click first hides the prompt by setting `askRemove` to
 * false, and only then calls `onRemove`.
 */
package com.garreto.blood.blood

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.tr

private class DonorRow4(
    private val onRemove: () -> Unit,
    private val askRemove: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        TextButton(onClick = { askRemove.value = false; onRemove() }) { Text(tr("Remove", "বাদ দিন")) }
    }
}
