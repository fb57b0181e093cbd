/*
 * Renders a cancel-labelled text button that sets the shared removing state back to null.
 */
package com.garreto.blood.rx

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.garreto.blood.core.cancelVerb

internal class RxTeamClearButton(
    private val removing: MutableState<RxTeamMember?>,
) : @Composable () -> Unit {
    @Composable
    override operator fun invoke() {
        // Remembered with no keys, so the lambda keeps the removing state object from first
        // composition.
        val onClear: () -> Unit = remember { { removing.value = null } }
        TextButton(
            onClick = onClear,
            content = { Text(cancelVerb()) },
        )
    }
}
