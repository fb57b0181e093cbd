package com.garreto.blood.core.security

import android.app.Activity
import android.os.Build
import android.view.Window
import android.view.WindowManager
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.window.DialogWindowProvider
import com.garreto.blood.calls.findActivity
import java.util.WeakHashMap

/** FLAG_SECURE (no screenshots, blank in recents) on a window while any composable asks for it. */
object SecureFlags {
    private val counts = WeakHashMap<Window, Int>()

    fun add(window: Window) {
        val n = (counts[window] ?: 0) + 1
        counts[window] = n
        if (n == 1) window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
    }

    fun remove(window: Window) {
        val n = (counts[window] ?: return) - 1
        if (n > 0) counts[window] = n
        else {
            counts.remove(window)
            window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        }
    }
}

/** No screenshot of the activity in the recent apps list while any composable asks (Android 13+). */
object RecentsFlags {
    private val counts = WeakHashMap<Activity, Int>()

    fun add(activity: Activity) {
        val n = (counts[activity] ?: 0) + 1
        counts[activity] = n
        if (n == 1 && Build.VERSION.SDK_INT >= 33) activity.setRecentsScreenshotEnabled(false)
    }

    fun remove(activity: Activity) {
        val n = (counts[activity] ?: return) - 1
        if (n > 0) counts[activity] = n
        else {
            counts.remove(activity)
            if (Build.VERSION.SDK_INT >= 33) activity.setRecentsScreenshotEnabled(true)
        }
    }
}

/**
 * Syncs [SecureFlags] with the window that is *actually displaying* this composition — no matter
 * which [LocalContext] it was resolved from.
 *
 * Resolution order:
 * 1. `LocalView` is a [DialogWindowProvider] → the dialog/popup's own window.
 * 2. `LocalView`'s parent (the popup content root) is a [DialogWindowProvider] → its window.
 * 3. Fall back to the context-walking Activity lookup (main UI).
 */
@Composable
fun SecureWindow() {
    val view = LocalView.current
    val context = LocalContext.current
    val window: Window? =
        (view as? DialogWindowProvider)?.window
            ?: ((view.parent as? DialogWindowProvider)?.window)
            ?: context.findActivity()?.window
    // Keyed on the resolved window, so if it changes the old window is removed before the new one
    // is added, and each add is paired with exactly one remove.
    DisposableEffect(window) {
        // With no dialog window and no activity found, nothing is registered and dispose does
        // nothing.
        if (window != null) SecureFlags.add(window)
        onDispose { if (window != null) SecureFlags.remove(window) }
    }
}

/**
 * Registers the activity with [RecentsFlags] for as long as this is composed, and removes it again
 * on dispose.
 */
@Composable
fun RecentsPrivacy() {
    val context = LocalContext.current
    val activity: Activity? = context.findActivity()
    // Keyed on the activity so a different activity is unregistered before the next registers.
    DisposableEffect(activity) {
        if (activity != null) RecentsFlags.add(activity)
        onDispose { if (activity != null) RecentsFlags.remove(activity) }
    }
}
