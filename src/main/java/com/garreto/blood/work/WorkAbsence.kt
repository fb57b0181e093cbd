/*
 * Renders one card with a row for each absence day: a header line, an optional stopped note and an
 * answer button. Pressing a button launches a coroutine that calls AbsenceApi.answer and turns the
 * outcome into a Result, so success and failure go through one path. All rows share three state
 * values: busy marks the running request, errorMsg holds the last failure and info holds the
 * success message. A success sets info and calls onChanged.
 */
package com.garreto.blood.work

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.garreto.blood.R
import com.garreto.blood.core.ui.Button
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.userText

import java.util.concurrent.CancellationException

import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

/**
 * Card listing absence days. Each day has an answer button that reports the answer
 * through [AbsenceApi] and then calls [onChanged]. Nothing is shown when [days] is empty.
 */
@Composable
fun AbsenceCard(
    days: List<AbsenceDay>,
    doctorUid: String?,
    onChanged: () -> Unit,
) {
    // This return comes before the remember calls, so while days is empty the busy, errorMsg and
    // info slots leave the composition and start as null again if days come back.
    if (days.isEmpty()) return
    val scheme = MaterialTheme.colorScheme
    val scope = rememberCoroutineScope()
    // Holds chamberKey + date of the day whose request is running, or null when none runs;
    // chamberKey "K" and date "7" give "K7".
    var busy by remember { mutableStateOf<String?>(null) }
    var errorMsg by remember { mutableStateOf<String?>(null) }
    var info by remember { mutableStateOf<String?>(null) }

    Surface(
        modifier = Modifier.fillMaxWidth().testTag("absence_card"),
        shape = RoundedCornerShape(12.dp),
        color = scheme.errorContainer,
    ) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            days.forEach { day ->
                Text(
                    AbsenceText.head(day.patients, AbsenceText.date(day.date)),
                    color = scheme.onErrorContainer,
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.bodyMedium,
                )
                if (day.stopped) {
                    Text(
                        AbsenceText.STOPPED,
                        modifier = Modifier.testTag("absence_stopped"),
                        color = scheme.onErrorContainer,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                Button(
                    onClick = {
                        scope.launch {
                            // Setting busy disables every answer button, since enabled is busy ==
                            // null, so only one answer request runs at a time across all days.
                            busy = day.chamberKey + day.date
                            // Clears the last failure so an old error is not shown while a new
                            // attempt runs.
                            errorMsg = null
                            // Cancellation is rethrown, but a timeout is reported like any other failure.
                            val result = try {
                                AbsenceApi.answer(day.chamberKey, day.date, doctorUid)
                                Result.success(Unit)
                            } catch (e: Throwable) {
                                // TimeoutCancellationException is a subclass of
                                // CancellationException, so it must be excluded here to reach
                                // Result.failure.
                                if (e is CancellationException && e !is TimeoutCancellationException) throw e
                                Result.failure(e)
                            }
                            result
                                .onSuccess {
                                    info = AbsenceText.ANSWERED
                                    // onChanged runs only after a successful answer, after info
                                    // has been set.
                                    onChanged()
                                }
                                .onFailure { errorMsg = it.userText() }
                            // Runs after success and failure alike; a rethrown cancellation skips
                            // it.
                            busy = null
                        }
                    },
                    modifier = Modifier.testTag("absence_answer"),
                    enabled = busy == null,
                ) {
                    ButtonContent(
                        busy = busy == day.chamberKey + day.date,
                        label = AbsenceText.ANSWER,
                        icon = R.drawable.ic_check_circle,
                    )
                }
            }
            // Shown once below all rows, not per day, and only set on success.
            info?.let {
                Text(
                    it,
                    color = scheme.onErrorContainer,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // Shows the message of the most recent failure, whichever day it came from.
            ErrorText(errorMsg)
        }
    }
}
