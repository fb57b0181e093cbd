/*
 * Save button for the camp form. On tap it reads the form's state holders, calls CampsApi.save in
 * the given scope, and then either passes the saved camp to onSaved or writes a user-facing
 * message into errState. busyState is set before the launch and cleared afterwards. It disables
 * the button, drives the busy look of ButtonContent and blocks a second save while one is running.
 */
package com.garreto.blood.blood

import androidx.compose.foundation.layout.heightIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.core.userText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch

@Composable
private fun CampDialog3(
    scope: CoroutineScope,
    existing: Camp?,
    bank: BloodBank,
    onSaved: (Camp) -> Unit,
    busyState: MutableState<Boolean>,
    errState: MutableState<String?>,
    dayState: MutableState<Long>,
    startState: MutableState<String>,
    endState: MutableState<String>,
    placeState: MutableState<String>,
    districtState: MutableState<String>,
    upazilaIdState: MutableState<Int?>,
    groupsState: MutableState<List<String>>,
    noteState: MutableState<String>
) {
    TextButton(
        onClick = remember(scope, existing, bank, onSaved) { {
            // This stops a double save if a second tap arrives before the disabled state has
            // recomposed.
            if (!busyState.value) {
                busyState.value = true
                errState.value = null
                scope.launch {
                    val saved = try {
                        // A null existing gives a null id. Place and note are trimmed, and groups
                        // is copied with toList before being sent.
                        Result.success(
                            CampsApi.save(
                                id = existing?.id, bankId = bank.id,
                                day = dayState.value, start = startState.value,
                                end = endState.value,
                                place = placeState.value.trim(), district = districtState.value,
                                upazilaId = upazilaIdState.value, groups = groupsState.value.toList(),
                                note = noteState.value.trim()
                            )
                        )
                    } catch (e: Throwable) {
                        // Real cancellation propagates; a timeout is reported as a failure.
                        if (e is CancellationException && e !is TimeoutCancellationException) throw e
                        // Every other throwable, timeouts included, becomes a failure for the
                        // error text.
                        Result.failure(e)
                    }
                    saved.onSuccess { onSaved(it) }
                        .onFailure { errState.value = it.userText() }
                    // This runs after both success and failure. A rethrown cancellation skips it.
                    busyState.value = false
                }
            }
        } },
        enabled = !busyState.value,
        modifier = Modifier.heightIn(min = 48.dp).testTag("camp_save")
    ) {
        // The label is the post text for a new camp and the save text when editing existing.
        ButtonContent(
            busy = busyState.value,
            label = if (existing == null) CampText.post() else CampText.save()
        )
    }
}
