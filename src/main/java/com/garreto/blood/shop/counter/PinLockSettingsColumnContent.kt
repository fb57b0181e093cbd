/*
 * Renders a PIN-lock settings panel: a status row showing whether an owner PIN exists, and, when
 * `open` is true, a form with two PIN fields, an error line and cancel/save buttons. All mutable
 * state lives in the `MutableState` holders passed to the constructor, so this composable reads
 * and writes them directly and recomposes when they change. The change-PIN action and the cancel
 * button both call `PinLockSettingsBodyReset`, passing `true` and `false` respectively. The save
 * button and the second field's keyboard Done action call `PinLockSettingsBodySave` with identical
 * arguments, and `busyState` locks the inputs and relabels the button while a save is running.
 */
package com.garreto.blood.shop.counter

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.core.ui.IconLine
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.SmallAction
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.core.ui.Button
import kotlinx.coroutines.CoroutineScope

/**
 * Only `open` and `hasOwner` are plain values fixed per instance, so showing or hiding the form
 * depends on the caller supplying new values, while the `MutableState` fields can change between
 * recompositions.
 */
class PinLockSettingsColumnContent(
    val open: Boolean,
    val hasOwner: Boolean,
    val editingState: MutableState<Boolean>,
    val cs: ColorScheme,
    val pin1State: MutableState<String>,
    val pin2State: MutableState<String>,
    val errState: MutableState<String?>,
    val infoState: MutableState<String?>,
    val scope: CoroutineScope,
    val lock: StaffLock,
    val busyState: MutableState<Boolean>,
) {
    @Composable
    fun ColumnScope.Content() {
        // The delegates read through to the shared holders, so an assignment to `pin1`, `pin2` or
        // `err` writes back into the state the caller owns.
        var pin1 by pin1State
        var pin2 by pin2State
        var err by errState
        // `busy` is read-only here; this composable never sets it directly and only passes
        // `busyState` on to the save call.
        val busy by busyState
        Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The weight lets the lock status fill the remaining width, pushing the optional
                // change action to the row's end.
                Box(Modifier.weight(1f)) {
                    IconLine(
                        R.drawable.ic_lock,
                        StaffText.lockState(hasOwner),
                        if (hasOwner) cs.primary else cs.onSurfaceVariant,
                    )
                }

                // The change-PIN action appears only when an owner PIN exists and the form is
                // closed, so it never shows alongside the form or before any PIN is set.
                if (hasOwner && !open) {
                    SmallAction(
                        StaffText.changePin(),
                        R.drawable.ic_edit,
                        {
                            PinLockSettingsBodyReset(
                                editingState,
                                pin1State,
                                pin2State,
                                errState,
                                infoState,
                                true,
                            )
                        },
                        Modifier.heightIn(min = 48.dp).testTag("pin_owner_change"),
                    )
                }
            }

            // With no owner the form is the only way to create a PIN, and it renders only while
            // `open` is true.
            if (open) {
                Column(
                    Modifier.testTag("pin_form"),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Every keystroke also clears `err`, so a stale error disappears as soon as
                    // the user edits either field.
                    PinField(
                        value = pin1,
                        onValueChange = {
                            pin1 = it
                            err = null
                        },
                        label = StaffText.newPin(),
                        modifier = Modifier.testTag("pin_new"),
                        enabled = !busy,
                        imeAction = ImeAction.Next,
                    )
                    PinField(
                        value = pin2,
                        onValueChange = {
                            pin2 = it
                            err = null
                        },
                        label = StaffText.againPin(),
                        modifier = Modifier.testTag("pin_again"),
                        enabled = !busy,
                        onDone = {
                            PinLockSettingsBodySave(
                                scope,
                                errState,
                                infoState,
                                pin1State,
                                pin2State,
                                hasOwner,
                                lock,
                                busyState,
                                editingState,
                            )
                        },
                    )
                    ErrorText(err)
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // Cancel is offered only when an owner PIN already exists; during
                        // first-time setup the row shows only the save button, which then takes
                        // the full width.
                        if (hasOwner) {
                            TextButton(
                                {
                                    PinLockSettingsBodyReset(
                                        editingState,
                                        pin1State,
                                        pin2State,
                                        errState,
                                        infoState,
                                        false,
                                    )
                                },
                                Modifier.weight(1f),
                                enabled = !busy,
                            ) {
                                Text(StaffText.cancel())
                            }
                        }
                        Button(
                            {
                                PinLockSettingsBodySave(
                                    scope,
                                    errState,
                                    infoState,
                                    pin1State,
                                    pin2State,
                                    hasOwner,
                                    lock,
                                    busyState,
                                    editingState,
                                )
                            },
                            Modifier.weight(1f).testTag("pin_save"),
                            enabled = !busy && pin1.isNotEmpty() && pin2.isNotEmpty(),
                        ) {
                            Text(
                                when {
                                    busy -> StaffText.saving()
                                    hasOwner -> StaffText.savePin()
                                    else -> StaffText.setPin()
                                }
                            )
                        }
                    }
                }
            }
        }
    }
}
