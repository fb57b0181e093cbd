/*
 * Renders the body of the delete-account screen from state and callbacks owned by the caller.
 * Every MutableState is passed in, so toggling checkboxes or setting flags here changes state the
 * caller also reads. The screen has two modes chosen by doneAt: null shows the warnings, the
 * acknowledgements and the delete button, while a timestamp shows the confirmation with the
 * deletion date. A successful delete runs doDelete, then forgetOffline when offline data exists,
 * then afterDelete, and finally stores the deletion date in doneAt, which switches the screen to
 * the done mode on the next recomposition.
 */
package com.garreto.blood.account

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.core.ui.openUrl
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Body of the delete-account screen, laid out inside the scaffold's padding. */
internal class DeleteAccountScreenContent(
    private val paused: Boolean,
    private val context: Context,
    private val doneAt: MutableState<Long?>,
    private val email: String,
    private val onFinished: () -> Unit,
    private val onPauseInstead: () -> Unit,
    private val busy: MutableState<Boolean>,
    private val lastDay: String,
    private val hasOffline: Boolean,
    private val preview: MutableState<Boolean>,
    private val unsent: MutableState<Boolean>,
    private val understood: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val blocked: Boolean,
    private val scope: CoroutineScope,
    private val loadUnsent: suspend () -> Unit,
    private val doDelete: suspend () -> Unit,
    private val forgetOffline: suspend () -> Unit,
    private val afterDelete: suspend () -> Unit,
) {
    /**
     * Takes the scaffold's inner padding and is called like a function because it is an operator
     * invoke.
     */
    @Composable
    operator fun invoke(p: PaddingValues) {
        // The scaffold padding is applied before scrolling and the 16 dp padding after it, so the
        // content scrolls inside the scaffold's insets.
        Column(Modifier.fillMaxSize().padding(p).verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // Read once per composition; the value written after a successful delete makes this
            // branch the one shown.
            val done = doneAt.value
            if (done != null) {
                // Deletion requested: show the date and let the user finish
                val day = AccountState.formatDay(done)
                SectionCard(tag = "delete_done") {
                    Text(stringResource(R.string.delete_done), style = MaterialTheme.typography.bodyLarge)
                    Spacer(Modifier.height(12.dp))
                    // The string resource takes two arguments, in order: the formatted deletion
                    // day and the account email.
                    Text(stringResource(R.string.delete_done_body, day, email))
                    Spacer(Modifier.height(16.dp))
                    Button(onClick = onFinished, Modifier.fillMaxWidth()) { Text(stringResource(R.string.delete_done_ok)) }
                }
            } else {
                // Hidden when the account is already paused. Its button is disabled during a
                // delete request so the two actions cannot overlap.
                if (!paused) SectionCard(MaterialTheme.colorScheme.secondaryContainer, "pause_instead") {
                    Text(stringResource(R.string.pause_instead), style = MaterialTheme.typography.bodyLarge)
                    Spacer(Modifier.height(8.dp))
                    Text(stringResource(R.string.pause_instead_body))
                    Spacer(Modifier.height(4.dp))
                    Text(stringResource(R.string.pause_instead_detail))
                    Spacer(Modifier.height(12.dp))
                    Button(onClick = onPauseInstead, Modifier.fillMaxWidth(), enabled = !busy.value) { Text(stringResource(R.string.pause_instead_action)) }
                }

                SectionCard {
                    Text(stringResource(R.string.delete_happens_head), style = MaterialTheme.typography.titleMedium)
                    Spacer(Modifier.height(8.dp))
                    // The six points are shown in list order, each followed by an 8 dp gap.
                    listOf(R.string.delete_happens_1, R.string.delete_happens_2, R.string.delete_happens_3, R.string.delete_happens_4, R.string.delete_happens_5, R.string.delete_happens_6).forEach {
                        Text(stringResource(it))
                        Spacer(Modifier.height(8.dp))
                    }
                }

                SectionCard(tag = "delete_recovery") {
                    Text(stringResource(R.string.delete_recovery), style = MaterialTheme.typography.bodyMedium)
                    Spacer(Modifier.height(8.dp))
                    // lastDay comes from the caller already formatted and is placed into the
                    // recovery text as is.
                    Text(stringResource(R.string.delete_recovery_body, lastDay))
                }

                SectionCard(tag = "delete_confirm_box") {
                    Text(stringResource(R.string.delete_confirm_box, email), style = MaterialTheme.typography.bodyMedium)
                    Spacer(Modifier.height(12.dp))
                    // With offline data present, a separate acknowledgement is shown and also
                    // becomes required to enable the delete button.
                    if (hasOffline) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // The preview flag is set at once, and the unsent items load in a
                            // coroutine, so the preview can be open before loading finishes.
                            TextButton({ preview.value = true; scope.launch { loadUnsent() } }) { Text(stringResource(R.string.delete_offline_view)) }
                        }
                        Text(stringResource(R.string.delete_offline_warn))
                        // The whole row toggles the flag, and the checkbox sets it directly, so a
                        // tap on either gives the same result.
                        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.clickable { unsent.value = !unsent.value }) {
                            Checkbox(checked = unsent.value, onCheckedChange = { unsent.value = it })
                            Spacer(Modifier.width(8.dp))
                            Text(stringResource(R.string.delete_offline_acknowledge))
                        }
                        Spacer(Modifier.height(8.dp))
                    }
                    // The delete button needs this flag in every case. For example, with
                    // hasOffline true, understood true and unsent false, it stays disabled.
                    Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.clickable { understood.value = !understood.value }) {
                        Checkbox(checked = understood.value, onCheckedChange = { understood.value = it })
                        Spacer(Modifier.width(8.dp))
                        Text(stringResource(R.string.delete_understand))
                    }
                    // Shown only while an error message is set. It is cleared when a new attempt
                    // starts.
                    error.value?.let { Spacer(Modifier.height(8.dp)); Text(it, color = MaterialTheme.colorScheme.error) }
                    Spacer(Modifier.height(12.dp))
                    // Only enabled once every warning has been acknowledged
                    Button(
                        onClick = {
                            scope.launch {
                                busy.value = true
                                error.value = null
                                try {
                                    // If this throws, the remaining steps are skipped and doneAt
                                    // stays null, so the form stays on screen with the error.
                                    doDelete()
                                    // Local offline data is forgotten only after the server
                                    // deletion succeeds.
                                    if (hasOffline) forgetOffline()
                                    afterDelete()
                                    // The stored value is the deletion date, not the request time.
                                    // A request at time t stores t plus 30 × 86,400,000 ms.
                                    doneAt.value = AccountState.deleteDateFrom(System.currentTimeMillis())
                                } catch (e: CancellationException) {
                                    // Cancellation is rethrown so that the coroutine stops instead
                                    // of showing it as an error.
                                    throw e
                                } catch (e: Exception) {
                                    // A null message falls back to the exception's description, so
                                    // every failure shows some text.
                                    error.value = e.message ?: e.toString()
                                } finally {
                                    // Runs on success, on failure and on cancellation, so the
                                    // buttons never stay disabled.
                                    busy.value = false
                                }
                            }
                        },
                        enabled = understood.value && (!hasOffline || unsent.value) && !busy.value && !blocked,
                        modifier = Modifier.fillMaxWidth(),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = MaterialTheme.colorScheme.error
                        )
                    ) {
                        Text(stringResource(R.string.delete_confirm_do))
                    }
                }
                // Passes a fixed privacy address to openUrl with the screen's context.
                TextButton({ openUrl(context, "https://app.example/privacy") }) { Text(stringResource(R.string.action_privacy)) }
            }
        }
    }
}
