/*
 * Shared pieces for the work screens, with every visible string picked by `tr` from an English and
 * a Bengali version. A pending navigation target in `WorkNav.target` is handed to a callback once
 * and then cleared. A button opens a dialog that accepts a ten-character code, either typed or
 * scanned from a prescription QR. The remaining composables render a "showing latest" note,
 * empty-state lines, a remote/local mode tag and a red destructive button set off below a divider.
 */
package com.garreto.blood.work

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties

import com.garreto.blood.R
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.OutlinedButton
import com.garreto.blood.core.ui.SmallAction
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.core.ui.Tag
import com.garreto.blood.core.ui.TextButton

@Composable
fun ConsumeWorkTarget(onTarget: (String) -> Unit) {
    val target = WorkNav.target.value
    // The effect is keyed on the target, so it runs each time a new non-null value appears.
    // Setting it back to null afterwards means the same target is not delivered again. That null
    // change reruns the effect, which then does nothing.
    LaunchedEffect(target) {
        target?.let { onTarget(it); WorkNav.target.value = null }
    }
}

@Composable
internal fun OpenByCodeButton(onClick: () -> Unit) {
    OutlinedButton(
        onClick, Modifier.fillMaxWidth().height(48.dp).testTag("open_by_code"),
        shape = RoundedCornerShape(12.dp),
    ) {
        Icon(
            painterResource(R.drawable.ic_qr_code_2), null,
            Modifier.size(16.dp), tint = MaterialTheme.colorScheme.primary,
        )
        Spacer(Modifier.width(8.dp))
        Text(tr("Open by code", "কোড দিয়ে খুলুন"))
    }
}

@Composable
internal fun RxCodeDialog(
    note: String, busy: Boolean, error: String?,
    onOpen: (String) -> Unit, onDismiss: () -> Unit,
) {
    val ctx = LocalContext.current
    // The typed code and the scan error live in remembered state, so they survive recomposition
    // while the dialog is shown.
    var code by remember { mutableStateOf("") }
    var scanErr by remember { mutableStateOf<String?>(null) }
    // While `busy` is true, back presses and outside taps are ignored. Outside taps close the
    // dialog only while the code is still empty, so a partly typed code is not lost by a stray
    // tap.
    AlertDialog(
        onDismissRequest = { if (!busy) onDismiss() },
        confirmButton = {
            TextButton({ onOpen(code) }, enabled = !busy && code.length == 10) {
                ButtonContent(busy, tr("Open", "খুলুন"))
            }
        },
        dismissButton = { TextButton(onDismiss, enabled = !busy) { Text(tr("Cancel", "বাতিল")) } },
        title = { Text(tr("Open by code", "কোড দিয়ে খুলুন")) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                SmallNote(note)
                OutlinedTextField(
                    code,
                    {
                        // Codes are up to 10 uppercase letters or digits.
                        code = it.uppercase().filter { c -> c.isLetterOrDigit() }.take(10)
                        // Any edit clears an earlier scan failure so it does not linger beside new
                        // input.
                        scanErr = null
                    },
                    label = { Text(tr("Code", "কোড")) },
                    singleLine = true, modifier = Modifier.fillMaxWidth(),
                    keyboardOptions = KeyboardOptions(
                        capitalization = KeyboardCapitalization.Characters,
                        imeAction = ImeAction.Go,
                    ),
                    keyboardActions = KeyboardActions(onGo = {
                        if (!busy && code.length == 10) onOpen(code)
                    }),
                )
                SmallAction(
                    tr("Scan the prescription QR", "প্রেসক্রিপশনের QR স্ক্যান করুন"),
                    R.drawable.ic_photo_camera,
                    { scanErr = null; RxCodeScan.scan(ctx, { code = it; onOpen(it) }) { scanErr = it } },
                    enabled = !busy,
                )
                // A scan error is shown in preference to the caller's `error`. Only one message
                // appears at a time.
                ErrorText(scanErr ?: error)
            }
        },
        properties = DialogProperties(dismissOnClickOutside = code.isEmpty()),
    )
}

@Composable
internal fun MoreNote(total: Int, shown: Int) {
    // Nothing is rendered unless some items are hidden. For example, total 25 with 20 shown gives
    // "Showing the latest 20 of 25".
    if (total > shown) SmallNote(
        tr("Showing the latest $shown of $total", "মোট ${num(total)}টার সাম্প্রতিক ${num(shown)}টা দেখানো হলো")
    )
}

@Composable
fun SegEmpty(count: Int, title: String, subtitle: String?) {
    OneLineEmpty(title)
}

@Composable
fun SegEmptyOf(stage: String) {
    // Only the exact stage "new" gets the "no new orders" text. Any other value falls back to the
    // generic message.
    OneLineEmpty(
        if (stage == "new") tr("No new orders now", "এখন নতুন কোনো অর্ডার নেই")
        else tr("No orders here now", "এখানে এখন কোনো অর্ডার নেই")
    )
}

@Composable
internal fun ModeTag(isRemote: Boolean, remoteText: String, localText: String) {
    val c = MaterialTheme.colorScheme
    // Remote mode uses the primary container colours and local mode uses the tertiary ones, so the
    // two modes stay visually distinct.
    Tag(
        text = if (isRemote) remoteText else localText,
        containerColor = if (isRemote) c.primaryContainer else c.tertiaryContainer,
        contentColor = if (isRemote) c.onPrimaryContainer else c.onTertiaryContainer,
    )
}

@Composable
internal fun DangerZone(
    text: String, enabled: Boolean = false,
    icon: Int = R.drawable.ic_delete, testTag: String = "danger_zone",
    onClick: () -> Unit,
) {
    // `enabled` defaults to false, so the destructive button stays inactive unless the caller
    // turns it on. The top padding and divider separate it from the content above.
    Column(
        modifier = Modifier.fillMaxWidth().padding(top = 16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        HorizontalDivider()
        TextButton(
            onClick,
            modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp).testTag(testTag),
            enabled = enabled,
            colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.error),
        ) {
            // Busy is passed as false here, so this button never shows the busy state.
            ButtonContent(false, text, icon)
        }
    }
}
