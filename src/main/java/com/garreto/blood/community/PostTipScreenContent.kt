/*
 * Shows a scrollable form for writing a tip with a headline and a body, and posts it in a
 * coroutine. The composable keeps no state of its own: the title, body, error and busy values are
 * MutableState objects passed in by the caller, and submitTip reads and writes those same objects.
 * Posting checks the fields, sets busy, calls Community.postTip with trimmed text, then either
 * calls onPosted or shows the failure text, and finally clears busy.
 */
package com.garreto.blood.community

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.core.userText
import com.garreto.blood.core.ui.Button
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.ErrorText
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

@Composable
internal fun PostTipScreenContent(
    padding: PaddingValues,
    scope: CoroutineScope,
    onPosted: () -> Unit,
    title: MutableState<String>,
    body: MutableState<String>,
    errorMsg: MutableState<String?>,
    busy: MutableState<Boolean>
) {
    Column(
        Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Input is cut to 120 characters as it is typed, so pasting 150 characters keeps only the
        // first 120.
        OutlinedTextField(
            value = title.value, onValueChange = { title.value = it.take(120) }, modifier = Modifier.fillMaxWidth(),
            label = { Text(tr("Headline", "শিরোনাম")) }, singleLine = true
        )
        // The body is capped at 3000 characters, and the counter below it shows, for example,
        // "42/3000" using num for the digits.
        OutlinedTextField(
            value = body.value, onValueChange = { body.value = it.take(3000) }, modifier = Modifier.fillMaxWidth(),
            label = { Text(tr("Your tip", "আপনার টিপস")) }, supportingText = { Text(num(body.value.length) + "/" + num(3000)) },
            minLines = 8
        )
        ErrorText(errorMsg.value)
        // The button is disabled while busy is true, so a second post cannot start while the first
        // one is still running.
        Button(
            { submitTip(scope, title, body, errorMsg, busy, onPosted) }, Modifier.fillMaxWidth(), enabled = !busy.value
        ) { ButtonContent(busy.value, tr("Post", "পোস্ট করুন"), R.drawable.ic_send) }
    }
}

private fun submitTip(
    scope: CoroutineScope,
    title: MutableState<String>,
    body: MutableState<String>,
    errorMsg: MutableState<String?>,
    busy: MutableState<Boolean>,
    onPosted: () -> Unit
) {
    // isBlank treats text made only of whitespace as empty, so no request is sent and busy is
    // never set.
    if (title.value.isBlank() || body.value.isBlank()) {
        errorMsg.value = tr("Add a title and the tip", "শিরোনাম আর টিপস দুটোই লিখুন"); return
    }
    scope.launch {
        // The old error is cleared so that a message from an earlier attempt does not stay on
        // screen during the retry.
        busy.value = true; errorMsg.value = null
        // Cancellation propagates; timeouts and other failures are shown to the user.
        val result = try { Community.postTip(title.value.trim(), body.value.trim()); Result.success(Unit) }
        catch (e: Throwable) { if (e is CancellationException && e !is TimeoutCancellationException) throw e; Result.failure(e) }
        if (result.isSuccess) onPosted()
        // Only failures reach this line, and userText turns the exception into the message shown
        // by ErrorText.
        result.exceptionOrNull()?.let { errorMsg.value = it.userText() }
        busy.value = false
    }
}
