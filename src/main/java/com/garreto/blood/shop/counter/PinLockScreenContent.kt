/*
 * Draws a full-screen PIN lock whose entered code, error text and busy flag live in remembered
 * Compose state, backed by a remembered StaffLock. Submitting launches a coroutine that calls
 * StaffLock.unlock, shows its result as the error and then clears the code. A lockout wait read
 * from the lock, the leaving flag collected from Back, the lock's broken flag and its fail count
 * decide which inputs are enabled and which single notice appears. The forgot button sets a shared
 * flag that shows a confirmation dialog, whose buttons get that same flag and the onForgot
 * callback.
 */
package com.garreto.blood.shop.counter

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.garreto.blood.R
import com.garreto.blood.core.ui.Button
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.Logo
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.core.ui.TextButton
import kotlinx.coroutines.launch

@Suppress("LongMethod", "LongParameterList", "CyclomaticComplexMethod")
@Composable
internal fun PinLockScreen(child: Context, back: Back, onForgot: () -> Unit, modifier: Modifier = Modifier) {
    // The lock is remembered, so its fail count and broken flag survive recomposition and are not
    // rebuilt from child each frame.
    val lock = remember { StaffLock(child) }
    val scope = rememberCoroutineScope()
    var code by remember { mutableStateOf("") }
    var err by remember { mutableStateOf<String?>(null) }
    var busy by remember { mutableStateOf(false) }
    // Kept as a MutableState object rather than a delegate because the dialog's confirm and
    // dismiss builders receive it and set it themselves.
    val askForgot = remember { mutableStateOf(false) }
    val focus = remember { FocusRequester() }
    // Recomputed from lock.tick on every recomposition; any value above zero blocks input, submit
    // and the unlock button.
    val wait = lock.wait(lock.tick)
    // Collection pauses while the lifecycle is below STARTED.
    val leaving by back.leaving.collectAsStateWithLifecycle()
    val cs = MaterialTheme.colorScheme

    // Checks the entered code unless a lockout, a leave or another check is in progress.
    fun submit() {
        // The keyboard submit from PinField bypasses the button's enabled flag, so the same
        // conditions are checked here again.
        if (busy || code.isEmpty() || wait > 0L || leaving) return
        busy = true
        scope.launch {
            // unlock returns a nullable message, so a null result clears any earlier notice.
            err = lock.unlock(code)
            // The code is cleared after every attempt, whatever the result, before busy is
            // released.
            code = ""
            busy = false
        }
    }

    Surface(modifier) {
        Box(
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            contentAlignment = Alignment.Center,
        ) {
            Column(
                Modifier
                    .widthIn(max = 380.dp)
                    .fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Spacer(Modifier.size(24.dp))
                Logo(48.dp, false)
                Text(
                    StaffText.locked(),
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.headlineSmall,
                )
                Text(
                    StaffText.lockHint(),
                    color = cs.onSurfaceVariant,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodyMedium,
                )
                PinField(
                    code,
                    {
                        // Editing the code drops the last error, so a stale message does not
                        // outlive the attempt that caused it.
                        code = it
                        err = null
                    },
                    StaffText.enterPin(),
                    Modifier
                        .focusRequester(focus)
                        .testTag("pin_lock_field"),
                    wait == 0L && !leaving,
                    true,
                    onSubmit = { submit() },
                )
                // Only the most pressing notice is shown.
                when {
                    // Branches are tried in order: broken first, then an active wait, then the
                    // last error, then the wipe warning.
                    lock.broken.value -> ErrorText(StaffText.broken())
                    wait > 0L -> ErrorText(StaffText.waitPin(wait))
                    err != null -> ErrorText(err)
                    // The warning appears from five failures on; with 7 failures it is given 10 -
                    // 7 = 3.
                    lock.fails.intValue >= 5 -> ErrorText(StaffText.wipeWarn(10 - lock.fails.intValue))
                }
                // Must stay in step with the guard in submit so the button and the keyboard action
                // agree.
                val unlockable = !busy && code.isNotEmpty() && wait == 0L && !leaving
                Button(
                    { submit() },
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 56.dp)
                        .testTag("pin_lock_open"),
                    enabled = unlockable,
                    content = {
                        ButtonContent(
                            busy,
                            StaffText.unlock(),
                            R.drawable.ic_lock,
                        )
                    },
                )
                // Disabled while leaving, and leaving is passed to ButtonContent in the same first
                // slot where the unlock button passes busy.
                TextButton(
                    { askForgot.value = true },
                    modifier = Modifier
                        .fillMaxWidth()
                        .testTag("pin_lock_forgot"),
                    enabled = !leaving,
                    content = {
                        ButtonContent(
                            leaving,
                            StaffText.forgot(),
                            R.drawable.ic_logout,
                        )
                    },
                )
                SmallNote(StaffText.forgotHint())
            }
        }
    }

    // Shown only while the shared flag is true; tapping outside or either button can reset it.
    if (askForgot.value) {
        AlertDialog(
            onDismissRequest = { askForgot.value = false },
            confirmButton = PinLockScreenForgotConfirm(onForgot, askForgot),
            dismissButton = PinLockScreenDismissForgot(askForgot),
            title = { Text(StaffText.forgot()) },
            text = { Text(StaffText.forgotNote()) },
        )
    }
}
