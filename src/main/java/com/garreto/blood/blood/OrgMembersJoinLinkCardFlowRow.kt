package com.garreto.blood.blood

import android.content.Context
import android.content.Intent
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.heightIn
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.rememberComposableLambda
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

/**
 * Draws the copy, share and renew buttons for the join link inside a flow row.
 */
internal class OrgMembersJoinLinkCardFlowRow(
    clipboardManager: ClipboardManager,
    url: String,
    context: Context,
    busyState: MutableState<Boolean>,
    askingState: MutableState<Boolean>
) : Function3<FlowRowScope, Composer, Int, Unit> {
    internal val askingState: MutableState<Boolean> = askingState
    internal val clip: ClipboardManager = clipboardManager
    internal val context: Context = context
    internal val busyState: MutableState<Boolean> = busyState
    internal val url: String = url

    @Suppress("UNCHECKED_CAST")
    override fun invoke(flowRowScope: FlowRowScope, composer: Composer, i: Int) {
        var changed = i
        // Mask 6 holds the scope's change state. When neither bit is set, the composer is asked: 4
        // means changed, 2 means unchanged.
        if ((changed and 6) == 0) {
            changed = changed or if (composer.changed(flowRowScope)) 4 else 2
        }
        // Skips only if the scope is unchanged (value 2), value 16 is set, value 1 is clear and
        // the composer allows skipping. For example, 18 and 19 gives 18 and skips, while 20 and 19
        // gives 16 and redraws.
        if ((changed and 19) == 18 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            // Copy button: click handler remembered while clip and url stay the same
            composer.startReplaceGroup(1382272764)
            val copyChanged = composer.changedInstance(clip) or composer.changed(url)
            var copyClick = composer.rememberedValue()
            // Composer.Empty marks the first pass through this group. A new handler is also built
            // when clip or url changes, so copy never uses a stale link.
            if (copyChanged || copyClick === Composer.Empty) {
                copyClick = MyRequestUiKtExternalSyntheticLambda9(url, 3, clip)
                composer.updateRememberedValue(copyClick)
            }
            composer.endReplaceGroup()
            val copyModifier = Modifier.heightIn(min = 48.dp).testTag("join_copy")
            OutlinedButton(copyClick as () -> Unit, copyModifier, false, null, null, null, null, null, null, `ComposableSingletons$OrgMembersKt`.`lambda-8`, composer, 805306416, 508)

            // Share button: remembered per scope, url and context
            composer.startReplaceGroup(1382281762)
            // A result of 4 under mask 0x0E means the scope was reported changed this pass, which
            // also forces a new share handler.
            val shareChanged = ((changed and 0x0E) == 4) or composer.changed(url) or composer.changedInstance(context)
            var shareClick = composer.rememberedValue()
            if (shareChanged || shareClick === Composer.Empty) {
                shareClick = BloodBankKtExternalSyntheticLambda15(flowRowScope, url, context, 2)
                composer.updateRememberedValue(shareClick)
            }
            composer.endReplaceGroup()
            OutlinedButton(shareClick as () -> Unit, Modifier.heightIn(min = 48.dp).testTag("join_share"), false, null, null, null, null, null, null, `ComposableSingletons$OrgMembersKt`.`lambda-9`, composer, 805306416, 508)

            // Renew button: disabled while a request is running
            val enabled = !joinLinkBusy(busyState)
            val renewModifier = Modifier.heightIn(min = 48.dp).testTag("join_renew")
            composer.startReplaceGroup(1382295687)
            var renewClick = composer.rememberedValue()
            // This handler captures only askingState, so it is built once and kept for the life of
            // the group.
            if (renewClick === Composer.Empty) {
                renewClick = CampsKtCampDetail4ExternalSyntheticLambda0(19, askingState)
                composer.updateRememberedValue(renewClick)
            }
            composer.endReplaceGroup()
            TextButton(renewClick as () -> Unit, renewModifier, enabled, null, null, null, null, null, null, rememberComposableLambda(1301066841, true, object : Function3<RowScope, Composer, Int, Unit> {
                override fun invoke(rowScope: RowScope, composer: Composer, changed: Int) {
                    if ((changed and 0x11) == 16 && composer.skipping) {
                        composer.skipToGroupEnd()
                        return
                    }
                    // busyState is read here and for enabled, so the button content and its
                    // enabled state follow the same flag.
                    ButtonContent(joinLinkBusy(busyState), OrgText.newLink(), R.drawable.ic_refresh, composer, 0, 0)
                }
            }, composer), composer, 805306422, 504)
        }
    }

    companion object {
        @JvmStatic
        fun setClipText(clip: ClipboardManager, text: String) {
            val annotatedString = AnnotatedString(text)
            clip.setText(annotatedString)
        }

        @JvmStatic
        fun shareText(scope: FlowRowScope, text: String, context: Context) {
            val intent = Intent("android.intent.action.SEND")
            intent.setType("text/plain")
            intent.putExtra("android.intent.extra.TEXT", text)
            // Any failure to start the chooser is caught, so a failed share does not propagate out
            // of the click.
            try {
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
            // Only ever sets asking to true. Clearing it is left to other code.
            setJoinLinkAsking(askingState, true)
        }
    }
}
