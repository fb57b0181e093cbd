/*
 * Renders a Cancel text button that sets the shared confirmation flag to false, which closes the
 * question-delete confirmation without deleting.
 */
package com.garreto.blood.community

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.ui.TextButton

// Desiste de apagar a pergunta (fecha a confirmação).
private class CancelDeleteQuestionButton(private val confirmDelete: MutableState<Boolean>) {
    @Composable
    fun Content() {
        // Only the flag changes here, and no network call happens.
        TextButton(
            onClick = { confirmDelete.value = false },
            content = { Text("Cancelar") }
        )
    }
}
