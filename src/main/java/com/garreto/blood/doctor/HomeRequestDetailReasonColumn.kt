/*
 * Lays out the decline form: a heading, reason radios, a hint line, the current error and a send
 * button. Every value is a caller-owned MutableState, so the radios write straight into reason and
 * note. The send button passes those same holders to answer, so answer sees whatever the user
 * picked or typed.
 */
package com.garreto.blood.doctor

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garreto.blood.core.ui.Button
import com.garreto.blood.core.ui.ErrorText
import kotlinx.coroutines.CoroutineScope

/** Reason form shown after "can't": pick a reason or write a note, then send it as a decline. */
@Composable
internal fun HomeReasonForm(
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    reason: MutableState<String?>,
    err: MutableState<String?>,
    note: MutableState<String>,
    booking: HomeBooking,
    context: Context,
    onChanged: (String?, String?) -> Unit,
) {
    Text(HomeBookText.whyCant(), fontSize = 16.sp, fontWeight = FontWeight.Bold)
    // The radios get the current reason and note plus two setters. The first setter stores the
    // picked reason and the second stores the note text.
    HomeReasonRadios(reason.value, note.value,
        { m -> reason.value = m }, { n -> note.value = n })
    Text(HomeBookText.reasonTold(), fontSize = 13.sp, color = MaterialTheme.colorScheme.onSurfaceVariant)
    ErrorText(err.value)
    // The button stays disabled while busy is true, so a second tap cannot start another answer
    // until busy is cleared.
    Button(onClick = {
        // Sends the answer as a decline.
        answer(scope, busy, reason, err, note, booking, context, onChanged, false)
    }, modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp)
        .testTag("home_reason_send"),
        enabled = !busy.value,
    ) {
        // The content reads busy directly, so its progress display changes together with the
        // button's enabled state.
        HomeRequestDetailSendContent(busy)
    }
}
