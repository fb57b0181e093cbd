/*
 * Draws a Cancel button that ends choosing mode by writing false to the shared choosing state.
 */
package com.garreto.blood.doctor.appointment

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.TextButton

internal class ProviderDetailDialogLambda16(
    private val choosing: MutableState<Boolean>,
) {
    /**
     * remember with no keys keeps one click lambda for this composition. Setting choosing to false
     * recomposes every reader of that state.
     */
    private val content: @Composable () -> Unit = {
        val onClick = remember { { choosing.value = false } }
        TextButton(onClick) {
            Text(tr("Cancel", "\u09ac\u09be\u09a4\u09bf\u09b2"))
        }
    }

    @Composable
    operator fun invoke() = content()
}
