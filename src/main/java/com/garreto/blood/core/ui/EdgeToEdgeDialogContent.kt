package com.garreto.blood.core.ui

import android.os.Build
import android.view.ViewGroup
import android.view.Window
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.DialogWindowProvider
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.garreto.blood.shop.counter.staffActivity

/**
 * Edge-to-edge body of a full-screen dialog: force the dialog window to
 * fill the whole screen and set the bar icon colors to match the theme.
 */
internal class EdgeToEdgeDialogContent(
    private val lightStatusBar: Boolean?,
    private val content: @Composable () -> Unit,
) {
    @Composable
    operator fun invoke() {
        val view = LocalView.current
        // Null when this view is not hosted in a dialog window; the window is then left unchanged
        // but the content is still drawn.
        val window = (view.parent as? DialogWindowProvider)?.window
        // Light bar icons when the theme's background is light.
        val lightBars =
            MaterialTheme.colorScheme.background.luminance() >= 0.5f
        // Fill the screen as soon as the window is known.
        DisposableEffect(window) {
            if (window != null) fillScreenEdgeToEdge(window)
            // Nothing is restored on dispose, so the window keeps the full-screen size.
            onDispose {}
        }
        // Re-assert the full-screen size and the bar icon colors after
        // every recomposition.
        SideEffect {
            if (window != null) {
                // -1 is MATCH_PARENT, so the fill runs again only if either dimension was changed
                // away from it.
                if (window.attributes.width != -1 || window.attributes.height != -1) {
                    fillScreenEdgeToEdge(window)
                }
                val controller = WindowInsetsControllerCompat(window, view)
                controller.isAppearanceLightNavigationBars = lightBars
                // A null lightStatusBar leaves the status bar icon appearance unchanged, while the
                // navigation bars always follow lightBars.
                if (lightStatusBar != null) {
                    controller.isAppearanceLightStatusBars = lightStatusBar
                }
            }
        }
        Box(
            modifier = Modifier.staffActivity(),
            content = { content() },
            contentAlignment = Alignment.TopStart,
        )
    }
}

/**
 * A dialog whose window fills the screen, content drawn edge to edge; [lightStatusBar] as in
 * [EdgeToEdgeDialogContent].
 */
@Composable
fun EdgeToEdgeDialog(
    onDismiss: () -> Unit,
    dismissOnClickOutside: Boolean,
    lightStatusBar: Boolean?,
    content: @Composable () -> Unit,
) {
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            dismissOnClickOutside = dismissOnClickOutside,
            usePlatformDefaultWidth = false,
            decorFitsSystemWindows = false,
        ),
    ) { EdgeToEdgeDialogContent(lightStatusBar, content)() }
}

/** Makes the dialog window full screen, laid out under the system bars. */
internal fun fillScreenEdgeToEdge(window: Window) {
    window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    WindowCompat.setDecorFitsSystemWindows(window, false)
    if (Build.VERSION.SDK_INT >= 30) {
        val params = window.attributes
        params.fitInsetsTypes = 0
        params.fitInsetsSides = 0
        window.attributes = params
    }
    if (Build.VERSION.SDK_INT >= 29) window.isNavigationBarContrastEnforced = false
}
