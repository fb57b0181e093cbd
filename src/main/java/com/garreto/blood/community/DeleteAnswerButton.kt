/*
 * Renders a Delete text button that removes one answer of a question through Community, in a
 * coroutine on the given scope. The click clears deletingAnswer first, so the confirmation closes
 * before the call runs. On success it calls onChanged and increments reload, and on failure it
 * stores a user message in errorMsg.
 */
package com.garreto.blood.community

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.userText
import com.garreto.blood.core.ui.TextButton
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

// Apaga a resposta; em caso de sucesso avisa a tela e incrementa o contador de recarga.
// Em caso de erro mostra a mensagem ao usuário.
private class DeleteAnswerButton(
    private val scope: CoroutineScope,
    private val questionId: String,
    private val answer: Answer,
    private val onChanged: () -> Unit,
    private val deletingAnswer: MutableState<Answer?>,
    private val reload: MutableIntState,
    private val errorMsg: MutableState<String?>
) {
    @Composable
    fun Content() {
        TextButton(
            onClick = {
                deletingAnswer.value = null
                scope.launch {
                    try {
                        Community.deleteAnswer(questionId, answer.id)
                    } catch (t: Throwable) {
                        // Plain cancellation is rethrown so the coroutine just stops, while a
                        // timeout, though also a cancellation, is reported like any other failure.
                        if (t is CancellationException && t !is TimeoutCancellationException) throw t
                        errorMsg.value = t.userText()
                        // This skips onChanged and the reload increment after a failed delete.
                        return@launch
                    }
                    onChanged()
                    reload.intValue++
                }
            },
            content = { Text("Deletar") }
        )
    }
}
