/*
 * Shows a panel that pushes active.backBy later by 30, 60 or 120 minutes through SafetyApi.extend,
 * run in the supplied coroutine scope. The caller owns all shared state: busy blocks repeat taps,
 * later controls the panel, reload is bumped on success and err receives the failure text. Each
 * tap sets busy, sends the request, closes the panel on either outcome and then clears busy.
 */
package com.garreto.blood.doctor

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.core.ui.OutlinedButton
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.core.userText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

/**
 * Keeps no state of its own, so every change lands in caller-held MutableState objects that the
 * caller can observe.
 */
private class SafetyCardContent(
    private val scope: CoroutineScope,
    private val active: SafetyOut,
    private val busy: MutableState<Boolean>,
    private val later: MutableState<Boolean>,
    private val reload: MutableIntState,
    private val err: MutableState<String?>,
) {
    @Composable
    operator fun invoke() {
        Column(
            modifier = Modifier.padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(SafetyText.later(), style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.SemiBold,
            )
            // Each pair is the minute count and the button label, and the minutes also form the
            // test tag, e.g. safety_later_60.
            listOf(30 to SafetyText.min30(), 60 to SafetyText.hour1(), 120 to SafetyText.hour2()).forEach { (mins, label) ->
                OutlinedButton(
                    onClick = {
                        if (busy.value) return@OutlinedButton
                        busy.value = true
                        scope.launch {
                            // Extends from the later of the current end and now. With backBy ten
                            // minutes in the past and mins 60, the request is now plus 3,600,000
                            // ms.
                            val base = maxOf(active.backBy, System.currentTimeMillis())
                            val result = try {
                                Result.success(SafetyApi.extend(base + mins * 60_000L))
                            } catch (e: Throwable) {
                                // Cancellation propagates; a timeout is reported like any other failure
                                if (e is CancellationException && e !is TimeoutCancellationException) throw e
                                Result.failure(e)
                            }
                            result
                                .onSuccess {
                                    later.value = false
                                    // Changing reload lets readers of it react to the successful
                                    // extension.
                                    reload.intValue++
                                }
                                .onFailure {
                                    err.value = it.userText()
                                    later.value = false
                                }
                            // Cleared only after the request finishes, so the buttons stay
                            // disabled while it runs.
                            busy.value = false
                        }
                    },
                    enabled = !busy.value,
                    modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp).testTag("safety_later_$mins"),
                ) { Text(label) }
            }
            // Closes the panel without sending a request, and stays enabled while a request runs.
            TextButton({ later.value = false }, Modifier.align(Alignment.End).heightIn(min = 48.dp)) {
                Text(stringResource(R.string.cancel))
            }
        }
    }
}
