/*
 * Renders a Delete text button that removes a whole question through Community, in a coroutine on
 * the given scope. The click sets confirmDelete to false before the call starts. On success it
 * calls onChanged and then onBack, and on failure it stores a user message in errorMsg and stays
 * on the screen.
 */
package com.garreto.blood.community

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.userText
import com.garreto.blood.core.ui.TextButton
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

// Apaga a pergunta; em caso de sucesso avisa a tela e volta.
// Em caso de erro mostra a mensagem ao usuário.
private class DeleteQuestionButton(
    private val scope: CoroutineScope,
    private val questionId: String,
    private val onChanged: () -> Unit,
    private val onBack: () -> Unit,
    private val confirmDelete: MutableState<Boolean>,
    private val errorMsg: MutableState<String?>
) {
    @Composable
    fun Content() {
        TextButton(
            onClick = {
                confirmDelete.value = false
                scope.launch {
                    try {
                        Community.deleteQuestion(questionId)
                    } catch (t: Throwable) {
                        // Plain cancellation is rethrown to end the coroutine, while a timeout is
                        // shown to the user as an error instead.
                        if (t is CancellationException && t !is TimeoutCancellationException) throw t
                        errorMsg.value = t.userText()
                        return@launch
                    }
                    onChanged()
                    // Navigation comes last, so onChanged runs before the screen is left.
                    onBack()
                }
            },
            content = { Text("Deletar") }
        )
    }
}
