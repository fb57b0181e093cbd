/*
 * Draws the three buttons of a join-link card inside a flow row: one copies the url to the
 * clipboard, one opens the system share chooser with it, and one asks for a new link by setting
 * askingState to true. The stored clipboard, url, context and states are read each time invoke
 * runs. busyState is only read here, disabling the renew button and feeding its content, while the
 * click work lives in static companion helpers.
 */
package com.garreto.blood.blood

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.OutlinedButton
import com.garreto.blood.core.ui.TextButton
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

internal class OrgMembersJoinLinkCardFlowRow(
    clipboardManager: ClipboardManager,
    url: String,
    context: Context,
    busyState: MutableState<Boolean>,
    askingState: MutableState<Boolean>
) {
    /**
     * These hold the caller's own MutableState objects, so setting askingState here is seen by any
     * code reading the same state.
     */
    internal val askingState: MutableState<Boolean> = askingState
    internal val clip: ClipboardManager = clipboardManager
    internal val context: Context = context
    internal val busyState: MutableState<Boolean> = busyState
    internal val url: String = url

    @Composable
    operator fun FlowRowScope.invoke() {
        // Copy button: click handler remembered while clip and url stay the same
        OutlinedButton(remember(clip, url) { { setClipText(clip, url) } }, Modifier.heightIn(min = 48.dp).testTag("join_copy")) {
            Text(OrgText.copy())
        }
        // Share button
        val scope = this
        // This handler is not remembered, so a new lambda is built on each composition.
        OutlinedButton({ shareText(scope, url, context) }, Modifier.heightIn(min = 48.dp).testTag("join_share")) {
            Text(OrgText.share())
        }
        // Renew button: disabled while a request is running; busyState is read here and for
        // enabled, so the button content and its enabled state follow the same flag.
        TextButton({ showAsk(askingState) }, Modifier.heightIn(min = 48.dp).testTag("join_renew"), !busyState.value) {
            ButtonContent(busyState.value, OrgText.newLink(), R.drawable.ic_refresh)
        }
    }

    companion object {
        @JvmStatic
        fun setClipText(clip: ClipboardManager, text: String) {
            // The plain url becomes an AnnotatedString with no styling, the type that
            // ClipboardManager.setText takes.
            val annotatedString = AnnotatedString(text)
            clip.setText(annotatedString)
        }

        @JvmStatic
        fun shareText(scope: FlowRowScope, text: String, context: Context) {
            val intent = Intent("android.intent.action.SEND")
            intent.setType("text/plain")
            intent.putExtra("android.intent.extra.TEXT", text)
            try {
                // The chooser, titled with the share text, lets the user pick the target app each
                // time.
                context.startActivity(Intent.createChooser(intent, OrgText.share()))
            } catch (e: Throwable) {
                // Cancellation is passed on, other failures are ignored
                if (e is CancellationException && e !is TimeoutCancellationException) {
                    throw e
                }
                Result.failure<Unit>(e)
            }
        }

        @JvmStatic
        fun showAsk(askingState: MutableState<Boolean>) {
            // Only raises the flag; nothing in this class sets it back to false.
            askingState.value = true
        }
    }
}
