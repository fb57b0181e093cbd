/*
 * Lays out the PIN step for a desk device as a scrolling column, with the device header above a
 * narrower centred column holding the note, the PIN entry and a back button. The caller owns the
 * busy state. PinEntry sets it through a callback and the back button reads it, so back stays
 * disabled while PinEntry reports work in progress. The typed PIN goes to onSubmit, which returns
 * a DeskCheck.
 */
package com.garreto.blood.shop.counter

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.material3.Text
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.TextButton

/**
 * PIN step of the desk: device header, then the PIN pad and a back button
 * that is disabled while a submit is in progress.
 */
@Composable
fun DeskPinContentBody(dv: DeskDevice, note: String, name: String, p: DeskPerson,
    onSubmit: suspend (String) -> DeskCheck, onBack: () -> Unit, busy: MutableState<Boolean>) {

    // The whole screen scrolls vertically, so the header and pad stay reachable on short displays.
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start
    ) {
        DeskHead(dv)
        // The width is capped at 420dp and the column centred, so on wide screens the pad does not
        // stretch edge to edge.
        Column(
            Modifier.widthIn(max = 420.dp).fillMaxWidth().padding(16.dp)
                .align(Alignment.CenterHorizontally),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            ErrorText(note)
            // remember keeps one callback instance across recompositions, and that callback writes
            // straight into the caller's busy state.
            PinEntry(
                DeskText.enterPin(name),
                name,
                p.until,
                onSubmit,
                remember { { value: Boolean ->
                    busy.value = value
                } }
            )
            // Reading busy.value here makes this button recompose whenever PinEntry changes it.
            TextButton(onBack, enabled = !busy.value,
                modifier = Modifier.heightIn(min = 48.dp).testTag("desk_pin_back"),
                content = { Text(DeskText.back()) })
        }
    }
}
