/*
 * Cancel button of the same remove prompt. A click only sets `askRemove` to false, dismissing the
 * prompt with nothing removed.
 */
package com.garreto.blood.blood

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.tr

private class DonorRow5(
    private val askRemove: MutableState<Boolean>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        TextButton(onClick = { askRemove.value = false }) { Text(tr("Keep", "থাক")) }
    }
}
