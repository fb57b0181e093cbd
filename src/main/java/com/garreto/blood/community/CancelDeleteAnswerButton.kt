/*
 * Renders a Cancel text button that clears the shared answer-being-deleted state, so nothing is
 * removed.
 */
package com.garreto.blood.community

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.ui.TextButton

// Desiste de apagar a resposta.
private class CancelDeleteAnswerButton(private val deletingAnswer: MutableState<Answer?>) {
    @Composable
    fun Content() {
        // Setting the state to null is the only effect, and no delete call is made.
        TextButton(
            onClick = { deletingAnswer.value = null },
            content = { Text("Cancelar") }
        )
    }
}
