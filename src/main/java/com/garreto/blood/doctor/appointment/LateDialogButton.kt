/*
 * Sends a late notice for one id. The click first checks that a lateness value was chosen, then in
 * the caller's scope marks itself busy, clears any old error and calls QueueApi.askLate with the
 * minutes and the trimmed note. On success it shows a short toast and calls onSent; on failure it
 * passes the failure's user text to setError. The busy flag is held by the caller and comes back
 * in as busy, which disables the button and drives ButtonContent while the request runs.
 */
package com.garreto.blood.doctor.appointment

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.Composable
import com.garreto.blood.core.tr
import com.garreto.blood.core.userText
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.TextButton
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

@Composable
internal fun LateDialogButton(
    id: String,
    minutes: Int?,
    note: String,
    busy: Boolean,
    onSent: () -> Unit,
    setBusy: (Boolean) -> Unit,
    setError: (String?) -> Unit,
    context: Context,
    scope: CoroutineScope,
) {
    TextButton(
        onClick = {
            if (minutes == null) {
                // With no minutes chosen, nothing is launched and only this error is set.
                setError(
                    tr(
                        "Choose how late",
                        "\u0995\u09a4 \u09a6\u09c7\u09b0\u09bf \u09b9\u09ac\u09c7 \u09ac\u09c7\u099b\u09c7 \u09a8\u09bf\u09a8",
                    )
                )
                return@TextButton
            }
            scope.launch {
                setBusy(true)
                setError(null)
                // The note is trimmed, so a note of only spaces goes out empty.
                runCatching { QueueApi.askLate(id, minutes, note.trim()) }
                    // Cancellation propagates; a timeout is reported like any other failure.
                    .onFailure { if (it is CancellationException && it !is TimeoutCancellationException) throw it }
                    .onSuccess {
                        Toast.makeText(
                            context,
                            tr(
                                "Sent to the doctor",
                                "\u09a1\u09be\u0995\u09cd\u09a4\u09be\u09b0\u0995\u09c7 \u09aa\u09be\u09a0\u09be\u09a8\u09cb \u09b9\u09af\u09bc\u09c7\u099b\u09c7",
                            ),
                            Toast.LENGTH_SHORT,
                        ).show()
                        // onSent runs only after a successful send, once the toast is up.
                        onSent()
                    }
                    .onFailure { setError(it.userText()) }
                // Reached after a success or a reported failure; when a cancellation is rethrown
                // above, this line is skipped.
                setBusy(false)
            }
        },
        enabled = !busy,
    ) { ButtonContent(busy, tr("Send", "\u09aa\u09be\u09a0\u09be\u09a8")) }
}
