/*
 * Renders a follow-up booking card for a prescription: a title, the booking date with an optional
 * chamber name, and a button that books an appointment with the prescribing doctor. The caller
 * owns the coroutine scope, the busy and error states and the snackbar host. A click sets busy,
 * clears any old error and calls Appointments.book. It then shows a sent message or stores
 * user-facing error text, and finally clears busy. While busy is true the button is disabled and
 * ButtonContent gets the busy flag.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.garreto.blood.R
import com.garreto.blood.core.Rules
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.userText
import com.garreto.blood.doctor.Appointments
import com.garreto.blood.doctor.appointment.BookText

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

/**
 * book is the follow-up date value handed both to Rules.formatDate for display and to
 * Appointments.book, so the shown and booked dates match.
 */
@Composable
private fun ColumnScope.RxDetailCardContent(
    book: Long,
    rx: Rx,
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    errorMsg: MutableState<String?>,
    snack: SnackbarHostState
) {
    Column(
        Modifier
            .fillMaxWidth()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text(tr("See the doctor again", "আবার ডাক্তার দেখানো"), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
        // The chamber name is appended after a separator only when it is not blank, otherwise the
        // line is just the formatted date.
        Text(
            Rules.formatDate(book) + if (rx.chamberName.isNotBlank()) " · ${rx.chamberName}" else "",
            style = MaterialTheme.typography.bodyMedium
        )
        Button(
            onClick = {
                scope.launch {
                    busy.value = true
                    errorMsg.value = null
                    // Timeouts are reported as errors; other cancellations propagate.
                    val result = try {
                        // A null chamberIndex books chamber 0, and a blank follow-up note is
                        // replaced by the translated default text.
                        Result.success(
                            Appointments.book(
                                rx.doctorUid,
                                rx.chamberIndex ?: 0,
                                book,
                                rx.followUpNote.ifBlank { tr("Follow-up", "ফলো-আপ") },
                                memberId = rx.memberId
                            )
                        )
                    } catch (e: Throwable) {
                        // Rethrowing leaves the coroutine cancelled, so the lines below do not run
                        // for that case.
                        if (e is CancellationException && e !is TimeoutCancellationException) throw e
                        Result.failure(e)
                    }
                    result.onSuccess {
                        // The snackbar runs in its own coroutine because showSnackbar suspends
                        // until dismissed, which would otherwise delay clearing busy.
                        scope.launch { snack.showSnackbar(BookText.sent()) }
                    }.onFailure { errorMsg.value = it.userText() }
                    busy.value = false
                }
            },
            enabled = !busy.value,
            shape = RoundedCornerShape(12.dp)
        ) {
            ButtonContent(busy.value, tr("Get a serial", "সিরিয়াল নিন"), R.drawable.ic_calendar_month)
        }
    }
}
