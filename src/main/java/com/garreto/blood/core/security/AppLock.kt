/*
 * Keeps an app-wide lock flag that covers the app's content until the phone's own credential
 * screen reports success. `AppLock` holds the `enabled` and `locked` Compose states plus volatile
 * flags: `init` restores the saved setting, and `onStopped` followed by `onStarted` locks again
 * after a trip to the background. The `authenticating` flag keeps the credential screen's own stop
 * and start from locking again. `AppLockGate` watches `locked`, launches the system credential
 * intent and draws an opaque lock screen over the hidden content. `AppLockSetting` writes its
 * switch through `setEnabled`, and `enabled` stays false until `init` or `setEnabled` runs.
 */
package com.garreto.blood.core.security

import android.app.Activity
import android.app.KeyguardManager
import android.content.Context
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.AppIcon
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

/**
 * The app lock: when [enabled], the app opens locked and locks again each time it comes back from
 * the background, until the phone's screen lock is passed ([AppLockGate]).
 */
object AppLock {
    /**
     * SharedPreferences file name, read by `init` and written by `setEnabled`; both use the key
     * "on", so they must keep the same name and key.
     */
    private const val FILE = "app_lock"
    /**
     * Compose state, so `AppLockGate` and `AppLockSetting` recompose when this or `locked`
     * changes.
     */
    val enabled = mutableStateOf(false)
    val locked = mutableStateOf(false)

    /** The phone's credential screen is up; its own stop and start of the app don't lock. */
    @Volatile private var authenticating = false
    /**
     * Set by `onStopped` and cleared by `onStarted`, so only a start that follows a stop can lock.
     */
    @Volatile private var stopped = false
    /**
     * After the first `init`, later calls only refresh `enabled`.
     */
    @Volatile private var loaded = false

    fun init(context: Context) {
        // The stored value replaces whatever is in memory on every call.
        enabled.value = context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getBoolean("on", false)
        // Only the process start locks; a recreated activity keeps the current state.
        if (!loaded && enabled.value && deviceSecure(context)) locked.value = true
        loaded = true
    }

    fun onStarted(context: Context) {
        // Example: the user leaves the app, so `onStopped` sets `stopped`; on return, with the
        // lock enabled and the phone secure, `locked` becomes true. While the credential screen is
        // up, `authenticating` blocks that. `stopped` is cleared either way.
        if (stopped && !authenticating && enabled.value && deviceSecure(context)) locked.value = true
        stopped = false
    }

    fun onStopped() { stopped = true }

    fun setAuthenticating(on: Boolean) { authenticating = on }

    /**
     * `authenticating` is cleared as well, since a success ends the credential flow.
     */
    fun unlock() {
        authenticating = false
        locked.value = false
    }

    /** The phone has a PIN, pattern, password or fingerprint. */
    fun deviceSecure(context: Context): Boolean =
        context.getSystemService(KeyguardManager::class.java)?.isDeviceSecure == true

    /**
     * Doesn't touch `locked`. Turning the lock on takes effect at the next return from background
     * or the next process start. `apply` writes to disk asynchronously.
     */
    fun setEnabled(context: Context, on: Boolean) {
        enabled.value = on
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putBoolean("on", on).apply()
    }
}

@Composable
fun AppLockGate(content: @Composable () -> Unit) {
    val context = LocalContext.current
    val locked = AppLock.locked.value
    if (AppLock.enabled.value) RecentsPrivacy()

    // Only RESULT_OK unlocks. A cancel or any other result leaves `locked` true and clears
    // `authenticating`, so the lock screen stays up with its Open button.
    val launcher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) AppLock.unlock()
        else AppLock.setAuthenticating(false)
    }

    // A null service, or a null intent from a phone without a secure lock, ends up unlocking. A
    // failure other than coroutine cancellation is treated as null. Non-timeout cancellation is
    // rethrown.
    fun ask() {
        val intent = runCatching {
            context.getSystemService(KeyguardManager::class.java)
                ?.createConfirmDeviceCredentialIntent(
                    tr("Open Lifolo", "লাইফলো খুলুন"),
                    tr("Use your phone's screen lock", "ফোনের স্ক্রিন লক দিয়ে খুলুন"),
                )
        }.onFailure { if (it is CancellationException && it !is TimeoutCancellationException) throw it }
            .getOrNull()

        if (intent == null) {
            // No screen lock left on the phone → don't trap anyone
            AppLock.unlock()
        } else {
            // Set before launching so that the stop and start caused by the credential activity
            // don't lock again.
            AppLock.setAuthenticating(true)
            runCatching { launcher.launch(intent) }
                .onFailure {
                    if (it is CancellationException && it !is TimeoutCancellationException) throw it
                    // If launching fails, the flag is reset so a later return from background
                    // still locks.
                    AppLock.setAuthenticating(false)
                }
        }
    }

    // Keyed on `locked`: it asks on first composition when locked and each time `locked` turns
    // true again. When the key changes to false, the restarted effect does nothing.
    LaunchedEffect(locked) { if (locked) ask() }

    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        // The content stays composed underneath so its state survives. While locked, its semantics
        // are cleared, which hides it from accessibility services.
        Box(modifier = if (locked) Modifier.fillMaxSize().clearAndSetSemantics { } else Modifier.fillMaxSize()) { content() }

        if (locked) {
            // The opaque background hides the content, and the empty tap handler consumes taps so
            // they don't reach it.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(MaterialTheme.colorScheme.background, RectangleShape)
                    .pointerInput(Unit) { detectTapGestures(onTap = {}) }
                    .padding(32.dp)
                    .testTag("app_lock_screen"),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
            ) {
                AppIcon(
                    R.drawable.ic_lock,
                    null,
                    modifier = Modifier.size(48.dp),
                    tint = MaterialTheme.colorScheme.primary,
                )
                Text(
                    tr("Lifolo is locked", "লাইফলো লক করা আছে"),
                    style = MaterialTheme.typography.titleLarge,
                    textAlign = TextAlign.Center,
                )
                // Lets the user retry after cancelling the credential screen.
                Button(
                    onClick = { ask() },
                    modifier = Modifier.testTag("app_lock_open"),
                ) {
                    Text(tr("Open", "খুলুন"))
                }
            }
        }
    }
}

@Composable
fun AppLockSetting() {
    val context = LocalContext.current
    // Checked on every composition, so it follows a lock that was added or removed on the phone.
    val available = AppLock.deviceSecure(context)
    val on = AppLock.enabled.value

    // Example: the lock is on but the phone's screen lock was removed. The switch shows off yet
    // stays enabled. Tapping it passes true, but `it && available` turns that into false, so the
    // saved setting is cleared.
    ListItem(
        headlineContent = { Text(tr("Lock the app", "অ্যাপ লক করুন")) },
        supportingContent = {
            Text(
                if (available) tr(
                    "Ask for the phone's screen lock when the app opens",
                    "অ্যাপ খুললে ফোনের স্ক্রিন লক চাইবে",
                )
                else tr(
                    "Set a PIN, pattern or fingerprint on your phone first",
                    "আগে ফোনে পিন, প্যাটার্ন বা আঙুলের ছাপ দিন",
                )
            )
        },
        leadingContent = {
            AppIcon(R.drawable.ic_lock, null)
        },
        trailingContent = {
            Switch(
                checked = on && available,
                onCheckedChange = { AppLock.setEnabled(context, it && available) },
                // Keep it operable when the phone's lock was removed but it was on,
                // so the user can still switch it off. Off + no lock stays disabled.
                enabled = available || on,
                modifier = Modifier.testTag("settings_app_lock"),
            )
        },
        colors = ListItemDefaults.colors(containerColor = Color.Transparent),
    )
}
