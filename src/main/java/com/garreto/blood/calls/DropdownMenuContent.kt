/*
 * Builds one menu row per entry in options, in list order, each with its label, leading icon, test
 * tag and, for the phone row only, a trailing number. Clicking a row first closes the menu by
 * clearing the shared menu flag. It then passes the chosen option and all captured call context to
 * runContactAction, along with the busy, failure and asking states.
 */
package com.garreto.blood.calls

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import kotlinx.coroutines.CoroutineScope

/** Overlay `DropdownMenu` content: one row per call option. */
internal class DropdownMenuContent(
    private val options: List<CallOption>,
    private val tel: String?,
    private val dial: () -> Unit,
    private val context: Context,
    private val scope: CoroutineScope,
    private val ctx: String,
    private val refId: String,
    private val peerUid: String?,
    private val peerName: String,
    private val cs: ColorScheme,
    private val phoneCallLabel: String,
    private val appCallLabel: String,
    private val videoLabel: String,
    private val menu: MutableState<Boolean>,
    private val busy: MutableState<CallOption?>,
    private val failure: MutableState<String?>,
    private val asking: MutableState<CallOption?>,
) {
    /**
     * The ColumnScope parameter is never read; the suppression silences the unused warning.
     */
    @Suppress("UNUSED_PARAMETER")
    @Composable
    operator fun invoke(menuScope: ColumnScope) {
        // An empty options list gives an empty menu. Duplicate options give duplicate rows that
        // share a test tag.
        for (opt in options) {
            // Only the phone row shows the number, and only when there is one.
            val trailing: (@Composable () -> Unit)? =
                if (opt == CallOption.PHONE && tel != null) {
                    { ContactActions4_1_4_1_1(tel, cs)() }
                } else {
                    null
                }
            // This when has no else branch, so adding a CallOption value fails to compile until it
            // gets a tag here.
            val testTag = when (opt) {
                CallOption.PHONE -> "contact_phone"
                CallOption.APP -> "app_call_audio"
                CallOption.VIDEO -> "app_call_video"
            }
            // For example, opt = APP with tel set gets the tag app_call_audio and no trailing
            // number.
            DropdownMenuItem(
                text = { ContactActions4_1_4_1_2(opt, phoneCallLabel, appCallLabel, videoLabel)() },
                onClick = {
                    menu.value = false
                    runContactAction(dial, context, scope, busy, ctx, refId, peerUid, peerName, failure, asking, opt)
                },
                modifier = Modifier.testTag(testTag),
                leadingIcon = { ContactActions4_1_4_1_4(opt, cs)() },
                trailingIcon = trailing,
            )
        }
    }
}
