/*
 * Puts a staff PIN lock in front of app content and provides the screens to unlock it and to
 * manage the PIN. StaffGate boots the StaffLock from Staff.init once per process, reloads it
 * whenever the signed-in uid changes, and polls it for idleness while the app is resumed. Its
 * state then chooses among nothing, PinLockScreen or the unlocked content. The lock's asking,
 * resetNotice and wipePending states, and the shared Staff.settingsOpen flag, drive the owner PIN
 * prompt, the reset notice, sign-out with data wipe and the settings dialog. PinField is the
 * common digits-only input, and PinLockEntry opens the settings either through the gate or as its
 * own dialog.
 */
package com.garreto.blood.shop.counter

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garreto.blood.R
import com.garreto.blood.account.LoginGate
import com.garreto.blood.core.data.AuthRepository
import com.garreto.blood.core.security.SecureWindow
import com.garreto.blood.core.ui.AppIcon
import com.garreto.blood.core.ui.BackTopBar
import com.garreto.blood.core.ui.Button
import com.garreto.blood.core.ui.FormDialog
import com.garreto.blood.core.ui.FullScreenDialog
import com.garreto.blood.core.ui.InfoText
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.core.ui.TextButton
import com.garreto.blood.core.userText
import com.garreto.blood.doctor.appointment.rememberResumed
import com.garreto.blood.work.MyWork
import com.garreto.blood.work.latinDigits
import com.garreto.blood.work.testTagsAsIds
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** True inside the unlocked content of [StaffGate]. */
val LocalStaffGate: ProvidableCompositionLocal<Boolean> = staticCompositionLocalOf { false }

/** Marks every pointer event inside the gate as user activity. */
fun Modifier.staffActivity(): Modifier = pointerInput(Unit) {
    // The pointerInput key is Unit, so the handler starts once and is not restarted on
    // recomposition. Inside awaitPointerEventScope the call resolves to a staffActivity taking the
    // pointer scope as receiver, not to this Modifier extension.
    awaitPointerEventScope { staffActivity() }
}

/** Seconds left until [until], refreshed once a second; never negative. */
@Composable
fun rememberWaitUntil(until: Long): Long {
    // Holds the clock reading for the countdown; it is only written by the effect below.
    var now by remember { mutableLongStateOf(System.currentTimeMillis()) }
    // Keyed on until, so a new lockout deadline restarts the one-second ticking.
    LaunchedEffect(until) {
        while (System.currentTimeMillis() < until) {
            now = System.currentTimeMillis()
            delay(1000L)
        }
        // Takes one more reading after the loop, so now is at or past until and the result settles
        // at 0.
        now = System.currentTimeMillis()
    }
    // Rounds up to whole seconds, e.g. 1500 ms left gives (1500 + 999) / 1000 = 2, and 1 ms gives
    // 1. At exactly 0 ms it gives 999 / 1000 = 0, and past the deadline the coerce keeps it at 0.
    return ((until - now + 999) / 1000).coerceAtLeast(0L)
}

/**
 * Maps an unlock result to the message shown under the PIN field; null for Ok, which callers use
 * to clear the error. Checks run in order: wiped, then an active wait rounded up to seconds
 * (waitMs 1 shows 1), then the wipe warning when 5 or fewer tries are left, else the plain
 * wrong-PIN text.
 */
fun unlockError(r: UnlockResult): String? = when (r) {
    is UnlockResult.Ok -> null
    is UnlockResult.Fail -> when {
        r.wiped -> StaffText.wiped()
        r.waitMs > 0L -> StaffText.waitPin((r.waitMs + 999) / 1000)
        r.left <= 5 -> "${StaffText.wrongPin()} \u2014 ${StaffText.wipeWarn(r.left)}"
        else -> StaffText.wrongPin()
    }
}

/**
 * Shows no content until the lock is booted, the PIN screen while locked, and otherwise the
 * content with LocalStaffGate set to true. The owner prompt, reset notice and settings dialog
 * appear only when booted and unlocked.
 */
@Composable
fun StaffGate(
    currentUid: () -> String? = { AuthRepository.currentUid },
    content: @Composable () -> Unit,
) {
    val context = LocalContext.current
    val lock = remember { Staff.init(context) }
    val scope = rememberCoroutineScope()
    // Starts from the process-wide flag, so a gate composed after an earlier boot does not go
    // blank first.
    var booted by remember { mutableStateOf(Staff.booted) }
    // True while logOutAndForget runs; it disables the PIN screen and stops the wipePending effect
    // from starting a second sign-out.
    var leaving by remember { mutableStateOf(false) }

    /** Signs out; on a wipe the local data of the account is erased first. */
    suspend fun logOutAndForget(wiped: Boolean) {
        // The wipe branch signs out with signOutNow and erases local data only after that
        // succeeds. The plain branch uses signOut, ignores its errors and always forgets the lock.
        leaving = true
        if (wiped) {
            // Read before sign-out, so the wipe targets the account the lock held at the start.
            val uid = lock.uid
            val signedOut = try {
                AuthRepository.signOutNow(context)
                true
            } catch (e: Throwable) {
                // Cancellation is rethrown so the coroutine stops when the gate leaves
                // composition. A timeout, which is also a CancellationException, counts as a
                // failed sign-out instead. The same rule appears in every catch below.
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
                false
            }
            // On a failed sign-out nothing is erased or forgotten, and leaving is cleared so the
            // screen accepts input again.
            if (!signedOut) {
                leaving = false
                return
            }
            // kept is whatever wipeData returns for the uid, or 0 when no uid is held. It is
            // stored with wiped = true and the current time, and the reset notice shows it later.
            val kept = if (uid == null) 0 else Staff.wipeData(uid)
            lock.forget(PinReset(true, System.currentTimeMillis(), kept))
        } else {
            try {
                AuthRepository.signOut(context)
            } catch (e: Throwable) {
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
            }
            lock.forget()
        }
        // Clearing the shared uid restarts the LoginGate-keyed effect below, which unloads the
        // lock when no uid is signed in.
        LoginGate.uid.value = null
        LoginGate.profileReady.value = false
        leaving = false
    }

    // Keyed on the lock instance, so the wipe callbacks are set again only if a different lock is
    // produced.
    LaunchedEffect(lock) {
        lock.onWipe = { logOutAndForget(wiped = true) }
        lock.onWipeData = { uid -> Staff.wipeData(uid) }
        // The hook is added only to an empty list, so composing the gate again does not stack
        // duplicate MyWork.clear hooks; the hook reports 0.
        if (Staff.wipeHooks.isEmpty()) {
            Staff.wipeHooks += { MyWork.clear(); 0 }
        }
    }

    // Read during composition, so a change recomposes the gate and restarts the effect below.
    val wipePending = lock.wipePending.value
    LaunchedEffect(wipePending) {
        // Does nothing while another sign-out is running.
        if (wipePending && !leaving) logOutAndForget(wiped = true)
    }

    // Boots once per process through the static Staff.booted. Errors from currentUid or load are
    // swallowed, so booting always finishes and the gate is not left blank.
    LaunchedEffect(Unit) {
        if (Staff.booted) {
            booted = true
            return@LaunchedEffect
        }
        val uid = try {
            currentUid()
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            null
        }
        if (uid != null) {
            try {
                lock.load(uid, true)
            } catch (e: Throwable) {
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
            }
        }
        Staff.booted = true
        booted = true
    }

    // Reruns when the login uid or booted changes and skips until booting is done. A missing uid
    // unloads a held lock, the same uid is left alone, and any other uid is loaded.
    LaunchedEffect(LoginGate.uid.value, booted) {
        if (!booted) return@LaunchedEffect
        val uid = try {
            currentUid()
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
            null
        }
        if (uid == null) {
            if (lock.uid != null) lock.unload()
            return@LaunchedEffect
        }
        if (uid == lock.uid) return@LaunchedEffect
        try {
            lock.load(uid, false)
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
        }
        // After a load that reports kept items, MyWork is refreshed. It is launched in the gate's
        // scope rather than the effect's, so a later key change does not cancel it.
        if ((lock.resetInfo.value?.kept ?: 0) > 0) {
            scope.launch { MyWork.refresh(MyWork.lastBadge) }
        }
    }

    val resumed = rememberResumed()
    // While the app is resumed and booted, idleCheck runs every 15 seconds. So an idle timeout is
    // noticed up to 15 seconds late, and the loop stops when either key changes.
    LaunchedEffect(resumed, booted) {
        if (!resumed || !booted) return@LaunchedEffect
        while (true) {
            lock.idleCheck()
            delay(15_000L)
        }
    }

    // The activity modifier is on the outer box, so it wraps the PIN screen as well as the
    // content.
    Box(Modifier.fillMaxSize().staffActivity()) {
        if (!booted) {
            // Nothing is shown until the lock state is known.
        } else if (lock.locked.value) {
            // While locked, the content leaves composition, so state it only remembers does not
            // survive a lock.
            PinLockScreen(
                lock = lock,
                leaving = leaving,
                onForgot = { scope.launch { logOutAndForget(wiped = false) } },
            )
        } else {
            // Nested PinLockEntry instances read this to open the gate's shared settings instead
            // of their own dialog.
            CompositionLocalProvider(LocalStaffGate provides true) {
                content()
            }
        }
    }

    // The owner prompt follows lock.asking.
    if (booted && lock.asking.value && !lock.locked.value) {
        OwnerPinDialog(lock)
    }

    // Delegates to the shared Staff.settingsOpen state, so PinLockEntry can open these settings
    // from inside the content.
    var settingsOpen by Staff.settingsOpen
    LaunchedEffect(lock.locked.value) {
        // Closing on lock means the settings do not reappear by themselves after the next unlock.
        if (lock.locked.value) settingsOpen = false
    }

    // The confirm button dismisses the notice and opens the settings. Title and body switch to the
    // wiped texts, with time and kept count, when resetInfo records a wipe.
    if (booted && lock.resetNotice.value && !lock.locked.value) {
        AlertDialog(
            onDismissRequest = { lock.resetNotice.value = false },
            confirmButton = {
                TextButton(onClick = {
                    lock.resetNotice.value = false
                    settingsOpen = true
                }) {
                    Text(StaffText.title())
                }
            },
            dismissButton = {
                TextButton(onClick = { lock.resetNotice.value = false }) {
                    Text(stringResource(android.R.string.ok))
                }
            },
            title = {
                val info = lock.resetInfo.value
                Text(info?.takeIf { it.wiped }?.let { StaffText.wipedTitle() } ?: StaffText.resetTitle())
            },
            text = {
                val info = lock.resetInfo.value
                Text(info?.takeIf { it.wiped }?.let { StaffText.wipedBody(it.at, it.kept) } ?: StaffText.resetBody())
            },
        )
    }

    if (settingsOpen && booted && !lock.locked.value) {
        PinLockSettingsDialog(onDismiss = { settingsOpen = false })
    }
}

/**
 * Each attempt runs lock.unlock on a snapshot of the typed code. The field is cleared whatever the
 * outcome, and busy blocks a second attempt until it returns.
 */
@Composable
fun PinLockScreen(lock: StaffLock, leaving: Boolean, onForgot: () -> Unit) {
    SecureWindow()
    val scope = rememberCoroutineScope()
    var code by remember { mutableStateOf("") }
    var err by remember { mutableStateOf<String?>(null) }
    var busy by remember { mutableStateOf(false) }
    var askForgot by remember { mutableStateOf(false) }
    // Reading until during composition makes a new lockout deadline restart the countdown.
    val wait = rememberWaitUntil(lock.until.longValue)
    val focus = remember { FocusRequester() }

    // Errors from requestFocus are ignored, so focus is simply left unset if it cannot be given.
    LaunchedEffect(Unit) {
        try {
            focus.requestFocus()
        } catch (e: Throwable) {
            if (e is CancellationException && e !is TimeoutCancellationException) throw e
        }
    }

    fun submit() {
        // The same conditions drive the OK button's enabled flag below, so the keyboard Done
        // action and the button accept the same attempts.
        if (busy || code.isEmpty() || wait > 0L || leaving) return
        busy = true
        err = null
        val c = code
        scope.launch {
            val result = try {
                lock.unlock(c)
            } catch (e: Throwable) {
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
                null
            }
            code = ""
            // err is null after Ok, and also when unlock threw, since result is then null.
            err = result?.let { unlockError(it) }
            busy = false
        }
    }

    val cs = MaterialTheme.colorScheme
    Surface(Modifier.fillMaxSize().testTag("pin_lock"), color = cs.background) {
        Column(
            Modifier.fillMaxSize().padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            AppIcon(R.drawable.ic_lock, null, Modifier.size(40.dp), cs.primary)
            Text(StaffText.locked(), style = MaterialTheme.typography.titleLarge)
            Text(
                StaffText.lockHint(),
                color = cs.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
            // A message from the last attempt takes precedence over the countdown text.
            PinField(
                value = code,
                onChange = { code = it },
                label = StaffText.enterPin(),
                modifier = Modifier.focusRequester(focus),
                enabled = !busy && !leaving,
                large = true,
                error = err ?: if (wait > 0L) StaffText.waitPin(wait) else null,
                onDone = { submit() },
            )
            Button(
                onClick = { submit() },
                modifier = Modifier.fillMaxWidth(),
                enabled = !busy && code.isNotEmpty() && wait <= 0L && !leaving,
            ) {
                Text(stringResource(android.R.string.ok))
            }
            // Confirming calls onForgot, which in StaffGate signs out without a wipe.
            TextButton(onClick = { askForgot = true }, enabled = !leaving) {
                Text(StaffText.forgot())
            }
        }
    }

    if (askForgot) {
        AlertDialog(
            onDismissRequest = { askForgot = false },
            confirmButton = {
                TextButton(onClick = {
                    askForgot = false
                    onForgot()
                }) {
                    Text(stringResource(android.R.string.ok))
                }
            },
            dismissButton = {
                TextButton(onClick = { askForgot = false }) {
                    Text(stringResource(android.R.string.cancel))
                }
            },
            title = { Text(StaffText.forgot()) },
            text = { Text(StaffText.forgotNote()) },
        )
    }
}

/**
 * Follows the same submit flow as PinLockScreen but answers the lock's owner prompt through
 * answerOwner. Dismissing or cancelling calls cancelAsk, except while an answer is pending.
 */
@Composable
fun OwnerPinDialog(lock: StaffLock) {
    val scope = rememberCoroutineScope()
    var code by remember { mutableStateOf("") }
    var err by remember { mutableStateOf<String?>(null) }
    var busy by remember { mutableStateOf(false) }
    val wait = rememberWaitUntil(lock.until.longValue)

    fun submit() {
        if (busy || code.isEmpty() || wait > 0L) return
        busy = true
        err = null
        val c = code
        scope.launch {
            val result = try {
                lock.answerOwner(c)
            } catch (e: Throwable) {
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
                null
            }
            code = ""
            err = result?.let { unlockError(it) }
            busy = false
        }
    }

    FormDialog(
        StaffText.currentPinTitle(),
        { if (!busy) lock.cancelAsk() },
        {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Text(StaffText.currentPinBody())
                PinField(
                    value = code,
                    onChange = { code = it },
                    label = StaffText.enterPin(),
                    enabled = !busy,
                    error = err ?: if (wait > 0L) StaffText.waitPin(wait) else null,
                    onDone = { submit() },
                )
            }
        },
        {
            Button(onClick = { submit() }, enabled = !busy && code.isNotEmpty() && wait <= 0L) {
                Text(stringResource(android.R.string.ok))
            }
        },
        {
            TextButton(onClick = { lock.cancelAsk() }, enabled = !busy) {
                Text(stringResource(android.R.string.cancel))
            }
        },
    )
}

/** Digits-only PIN input, capped at six digits. */
@Composable
fun PinField(
    value: String,
    onChange: (String) -> Unit,
    label: String,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    large: Boolean = false,
    imeAction: ImeAction = ImeAction.Done,
    error: String? = null,
    onDone: () -> Unit = {},
) {
    // The filter and take(6) steps turn, for example, '12 34-5678' into '123456'. Typing past six
    // digits is silently truncated.
    OutlinedTextField(
        value = value,
        onValueChange = { v -> onChange(latinDigits(v).filter { it.isDigit() }.take(6)) },
        modifier = modifier.fillMaxWidth(),
        enabled = enabled,
        textStyle = if (large) {
            // The large style centres the masked digits and spaces them out for the lock screen.
            TextStyle(fontSize = 24.sp, letterSpacing = 8.sp, textAlign = TextAlign.Center)
        } else {
            MaterialTheme.typography.bodyLarge
        },
        label = { Text(label) },
        supportingText = error?.let { e -> { Text(e, Modifier.testTag("pin_field_error")) } },
        isError = error != null,
        visualTransformation = PasswordVisualTransformation(),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword, imeAction = imeAction),
        keyboardActions = KeyboardActions(onDone = { onDone() }),
        singleLine = true,
    )
}

/**
 * Shows nothing to guests, or to users with no PIN and no pharmacy, lab or professional work area.
 */
@Composable
fun PinLockEntry(modifier: Modifier = Modifier) {
    if (LoginGate.isGuest()) return
    val context = LocalContext.current
    val lock = remember { Staff.init(context) }
    val on = lock.hasOwner.value
    val work = MyWork.summary.value
    // Only staff with a work area (or an existing PIN) see the entry.
    if (!on && work.pharmacy == null && work.lab == null && work.professional == null) return

    // Inside the gate, a click sets the shared flag that StaffGate observes. Outside it, the entry
    // shows its own dialog, so only one settings dialog is opened for a click.
    val inGate = LocalStaffGate.current
    var open by remember { mutableStateOf(false) }
    val cs = MaterialTheme.colorScheme
    Card(
        onClick = {
            if (inGate) Staff.settingsOpen.value = true else open = true
        },
        modifier = modifier.fillMaxWidth().heightIn(min = 56.dp).testTag("pin_lock_entry"),
        colors = CardDefaults.cardColors(containerColor = cs.surfaceContainerLow),
    ) {
        Row(
            Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AppIcon(R.drawable.ic_lock, null, Modifier.size(22.dp), if (on) cs.primary else cs.onSurfaceVariant)
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                Text(
                    StaffText.title(),
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.titleSmall,
                )
                Text(
                    StaffText.entrySub(on),
                    color = cs.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            AppIcon(R.drawable.ic_chevron_right, null, Modifier.size(20.dp), cs.onSurfaceVariant)
        }
    }

    if (open && !inGate) {
        PinLockSettingsDialog(onDismiss = { open = false })
    }
}

/**
 * Hosts the settings body in a full-screen dialog, passing onDismiss as onLocked so that Lock now
 * also closes the dialog.
 */
@Composable
fun PinLockSettingsDialog(onDismiss: () -> Unit) {
    val context = LocalContext.current
    val lock = remember { Staff.init(context) }
    FullScreenDialog(onDismiss) {
        SecureWindow()
        Column(Modifier.fillMaxSize().testTagsAsIds()) {
            BackTopBar(StaffText.title(), onDismiss)
            PinLockSettingsBody(lock, onDismiss)
        }
    }
}

/**
 * Shows the new-PIN form when no PIN exists or when editing. Otherwise it shows a summary with a
 * change button, plus Lock now and Turn off when a PIN exists.
 */
@Composable
fun PinLockSettingsBody(lock: StaffLock, onLocked: () -> Unit) {
    val scope = rememberCoroutineScope()
    val cs = MaterialTheme.colorScheme
    val hasOwner = lock.hasOwner.value
    // Editing survives recreation through rememberSaveable, but the typed PINs and messages use
    // remember and start empty again.
    var editing by rememberSaveable { mutableStateOf(false) }
    val showForm = editing || !hasOwner
    var p1 by remember { mutableStateOf("") }
    var p2 by remember { mutableStateOf("") }
    var err by remember { mutableStateOf<String?>(null) }
    var info by remember { mutableStateOf<String?>(null) }
    var busy by remember { mutableStateOf(false) }
    var askOff by remember { mutableStateOf(false) }

    // Clears both fields and both messages and sets the editing mode in one step.
    fun reset(edit: Boolean) {
        editing = edit
        p1 = ""
        p2 = ""
        err = null
        info = null
    }

    // Validation runs before any coroutine: first PinHasher.valid on p1, then equality. For
    // example, '1234' against '1243' reports a mismatch if '1234' is valid.
    fun save() {
        err = null
        info = null
        if (!PinHasher.valid(p1)) {
            err = StaffText.pinShort()
            return
        }
        if (p1 != p2) {
            err = StaffText.pinMismatch()
            return
        }
        val pin = p1
        scope.launch {
            busy = true
            // Changing an existing PIN needs the owner's confirmation first.
            if (hasOwner && !lock.requireOwner()) {
                busy = false
                return@launch
            }
            val failure = try {
                lock.setPin(pin)
                null
            } catch (e: Throwable) {
                if (e is CancellationException && e !is TimeoutCancellationException) throw e
                e
            }
            if (failure == null) {
                reset(false)
                info = StaffText.pinSaved()
            } else {
                // PinSetError codes get their own texts; any other failure uses userText.
                err = if (failure is PinSetError) StaffText.setError(failure.code) else failure.userText()
            }
            busy = false
        }
    }

    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp)
            .testTag("pin_settings"),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(StaffText.intro(), style = MaterialTheme.typography.bodyMedium)

        Card(colors = CardDefaults.cardColors(containerColor = cs.surfaceContainerLow)) {
            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                if (showForm) {
                    PinField(
                        value = p1,
                        onChange = { p1 = it },
                        label = StaffText.newPin(),
                        enabled = !busy,
                        imeAction = ImeAction.Next,
                    )
                    PinField(
                        value = p2,
                        onChange = { p2 = it },
                        label = StaffText.againPin(),
                        enabled = !busy,
                        error = err,
                        onDone = { save() },
                    )
                    Button(onClick = { save() }, modifier = Modifier.fillMaxWidth(), enabled = !busy) {
                        Text(stringResource(android.R.string.ok))
                    }
                    if (hasOwner && editing) {
                        TextButton(onClick = { reset(false) }, enabled = !busy) {
                            Text(stringResource(android.R.string.cancel))
                        }
                    }
                } else {
                    Text(StaffText.entrySub(true), color = cs.onSurfaceVariant)
                    TextButton(onClick = { reset(true) }, enabled = !busy) {
                        Text(StaffText.newPin())
                    }
                }
            }
        }

        InfoText(info)

        if (hasOwner) {
            // Locks at once and then calls onLocked, which closes the settings dialog.
            Button(
                onClick = {
                    lock.lock()
                    onLocked()
                },
                modifier = Modifier.fillMaxWidth().testTag("pin_lock_now"),
            ) {
                Text(StaffText.lockNow())
            }
        }

        SmallNote(StaffText.forgotNote())

        if (hasOwner) {
            TextButton(
                onClick = { askOff = true },
                modifier = Modifier.fillMaxWidth().testTag("pin_turn_off"),
                enabled = !busy,
                colors = ButtonDefaults.textButtonColors(contentColor = cs.error),
            ) {
                Text(StaffText.turnOff())
            }
        }
    }

    // Turning off requires owner confirmation. If requireOwner returns false, nothing changes and
    // no message is shown, and busy stays false throughout.
    if (askOff) {
        AlertDialog(
            onDismissRequest = { askOff = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        askOff = false
                        scope.launch {
                            if (lock.requireOwner()) {
                                lock.turnOff()
                                reset(false)
                                info = StaffText.lockState(false)
                            }
                        }
                    },
                    modifier = Modifier.testTagsAsIds().testTag("pin_turn_off_confirm"),
                ) {
                    Text(StaffText.turnOff())
                }
            },
            dismissButton = {
                TextButton(onClick = { askOff = false }) {
                    Text(stringResource(android.R.string.cancel))
                }
            },
            title = { Text(StaffText.turnOff()) },
            text = { Text(StaffText.forgotNote()) },
        )
    }
}
