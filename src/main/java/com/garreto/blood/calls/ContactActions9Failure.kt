/*
 * Shows a single OK button whose only effect is to set the caller's failure message to null.
 */
package com.garreto.blood.calls

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.TextButton

/** Button that clears the current call failure. */
@Suppress("FunctionName", "LambdaName")
internal class ContactActions9Failure(
    private val failure: MutableState<String?>
) {
    @Composable
    operator fun invoke() {
        // Null is the cleared value of this String? state.
        TextButton({ failure.value = null }) {
            Text(tr("OK", "ঠিক আছে"))
        }
    }
}
