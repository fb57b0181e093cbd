/*
 * Renders the form for asking a community question and posts it. Every form value lives in a
 * MutableState passed in by the caller, and this function only reads and writes those holders.
 * Tapping the button checks the text, then launches Community.ask on the caller's scope with the
 * text and both flags. A returned id goes to onPosted, and a failure message goes to errorMsg. The
 * busy flag disables the button while a post is running.
 */
package com.garreto.blood.community

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Checkbox
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.Button
import com.garreto.blood.core.ui.CheckRow
import com.garreto.blood.core.ui.ErrorText
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun AskQuestionScreenContent(
    padding: PaddingValues,
    scope: CoroutineScope,
    onPosted: (String) -> Unit,
    text: MutableState<String>,
    anonymous: MutableState<Boolean>,
    medicine: MutableState<Boolean>,
    errorMsg: MutableState<String>,
    busy: MutableState<Boolean>
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(padding)
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        CommunityNotice()
        OutlinedTextField(
            value = text.value,
            onValueChange = { v -> text.value = v.take(1000) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(CommunityText.yourQuestion()) },
            supportingText = {
                Text(
                    tr(
                        "${text.value.length}/1000 — Bengali or English",
                        "${text.value.length}/1000 — বাংলা বা ইংরেজি"
                    )
                )
            },
            minLines = 5,
        )
        Row(verticalAlignment = Alignment.CenterVertically) {
            Checkbox(checked = anonymous.value, onCheckedChange = { v -> anonymous.value = v })
            Text(tr("Hide my name", "আমার নাম দেখাবে না"))
        }
        CheckRow(
            medicine.value, CommunityText.medicineBox(), "ask_medicine",
            onChange = { v -> medicine.value = v })
        ErrorText(errorMsg.value)
        Button(
            onClick = {
                if (text.value.isBlank()) {
                    // Whitespace-only text also counts as blank, so the error is shown and no
                    // coroutine is launched.
                    errorMsg.value = tr("Write your question", "প্রশ্ন লিখুন"); return@Button
                }
                scope.launch {
                    // Clearing errorMsg first stops a message from an earlier failed attempt
                    // staying on screen during this one.
                    busy.value = true; errorMsg.value = ""
                    runCatching {
                        Community.ask(text.value, anonymous.value, medicine.value)
                    }.onSuccess { id ->
                        onPosted(id)
                    }.onFailure {
                        // Cancellation is rethrown so the coroutine still ends as cancelled, and
                        // busy is cleared here first because the reset after this chain is then
                        // never reached.
                        if (it is CancellationException) { busy.value = false; throw it }
                        errorMsg.value = it.message ?: "Failed"
                    }
                    // Reached after both a successful post and an ordinary failure, so the button
                    // is enabled again either way.
                    busy.value = false
                }
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = !busy.value,
        ) { AskQuestionPostLabel(busy) }
    }
}
