/*
 * A support-request form: the user picks one category chip, types a description and sends it as a
 * ticket, or cancels. All state lives in MutableState holders passed in by the caller, so the
 * composable only reads and writes them. Send launches a coroutine in the supplied scope that sets
 * busy, calls Tickets.create, and then either clears the draft and shows a confirmation or sets an
 * error message. Every outcome except real cancellation ends by clearing busy.
 */
package com.garreto.blood.support

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.userText
import com.garreto.blood.core.ui.Button
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.OutlinedButton

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

/**
 * The caller owns every holder here. reload is a counter that goes up by one on each successful
 * send, so anything keyed on it sees a new value.
 */
internal class HelpForm(
    val text: MutableState<String>,
    val category: MutableState<String?>,
    val scope: CoroutineScope,
    val writing: MutableState<Boolean>,
    val busy: MutableState<Boolean>,
    val errorMsg: MutableState<String?>,
    val infoMsg: MutableState<String?>,
    val reload: MutableIntState,
) {

    @OptIn(ExperimentalLayoutApi::class)
    @Composable
    internal fun ColumnScope.Content() {
        Column(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                tr("What is it about?", "কী নিয়ে?"),
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.SemiBold,
            )
            FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // Each category gets one chip. Clicking a chip always assigns its value, so
                // exactly one stays selected once chosen, and clicking it again does not clear the
                // choice.
                Tickets.CATEGORIES.forEach { s ->
                    FilterChip(
                        selected = category.value == s,
                        onClick = { category.value = s },
                        label = { Text(Tickets.label(s)) },
                    )
                }
            }
            OutlinedTextField(
                value = text.value,
                onValueChange = { text.value = it.take(1500) },
                modifier = Modifier.fillMaxWidth(),
                minLines = 4,
                label = {
                    Text(tr("Describe the issue (it helps a lot)", "সমস্যাটা লিখুন (বিস্তারিত খুব কাজে লাগে)"))
                },
            )
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                Button(
                    onClick = {
                        val s = category.value ?: return@Button
                        scope.launch {
                            // Busy is set first so the button disables during the request and
                            // cannot send twice. Clearing the old error keeps a stale message from
                            // showing beside a new attempt.
                            busy.value = true; errorMsg.value = null
                            val result = try {
                                // The description is sent trimmed, the same form that the length
                                // check below measures.
                                Tickets.create(s, text.value.trim())
                                Result.success(Unit)
                            } catch (e: Throwable) {
                                // Real cancellation propagates; timeouts are reported as errors.
                                if (e is CancellationException && e !is TimeoutCancellationException) throw e
                                Result.failure(e)
                            }
                            result.onSuccess {
                                text.value = ""
                                writing.value = false
                                infoMsg.value = tr(
                                    "Sent. The Lifolo team will reply here.",
                                    "পাঠানো হয়েছে। Lifolo টিম এখানেই উত্তর দেবে।",
                                )
                                // Incrementing rather than setting a flag guarantees a changed
                                // value even after several sends.
                                reload.intValue = reload.intValue + 1
                            }.onFailure { errorMsg.value = userText(it) }
                            busy.value = false
                        }
                    },
                    enabled = !busy.value && category.value != null && text.value.trim().length >= 10,
                ) { ButtonContent(busy.value, tr("Send", "পাঠান"), R.drawable.ic_send) }
                // Cancel only leaves writing mode. It leaves text and category as they are.
                OutlinedButton(onClick = { writing.value = false }) { Text(tr("Cancel", "থাক")) }
            }
        }
    }
}
