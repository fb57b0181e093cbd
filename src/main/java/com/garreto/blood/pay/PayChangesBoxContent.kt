package com.garreto.blood.pay

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.columnMeasurePolicy
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.LocalTypography
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.materializeModifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.OutlinedButton

// Column with the recent payment-method changes, a hint and the freeze button.
internal class PayChangesBoxContent (
    private val recent: List<PayMethodChange>,
    private val cs: ColorScheme,
    private val asking: MutableState<Boolean>
) : Function2<Composer, Int, Unit> {

    /**
     * Only sets asking to true. Nothing is frozen in this method.
     */
    private fun askFreeze(asking: MutableState<Boolean>) {
        asking.value = true
    }

    public override fun invoke(composer: Composer, changedFlags: Int) {
        // When no input changed and skipping is allowed, the previous column is kept as it is.
        if ((changedFlags and 3) == 2) {
            if (composer.skipping) {
                composer.skipToGroupEnd()
                return
            }
        }
        val modifier = Modifier.padding(12.dp)
        val spacing = 4.dp
        val arrangementHorizontalOrVertical = Arrangement.spacedBy(spacing)
        val alignment = Alignment.Start
        val columnMeasurePolicy =
            columnMeasurePolicy(arrangementHorizontalOrVertical, alignment, composer, 6)
        val keyHash = composer.compoundKeyHash
        val localMap = composer.currentCompositionLocalMap
        val materializeModifier = composer.materializeModifier(
            modifier
        )
        val constructor = ComposeUiNode.Constructor
        val applier = composer.applier
        // Opens the column node. It is closed by the endNode at the end of invoke.
        composer.startReusableNode()
        if (composer.inserting) {
            composer.createNode(constructor)
        } else {
            composer.useNode()
        }
        Updater<ComposeUiNode>(composer).set(
            columnMeasurePolicy,
            ComposeUiNode.SetMeasurePolicy
        )
        Updater<ComposeUiNode>(composer).set(
            localMap,
            ComposeUiNode.SetResolvedCompositionLocals
        )
        val setCompositeKeyHash = ComposeUiNode.SetCompositeKeyHash
        if (composer.inserting || composer.rememberedValue() != keyHash) {
            composer.updateRememberedValue(keyHash)
            composer.apply(
                keyHash,
                setCompositeKeyHash
            )
        }
        Updater<ComposeUiNode>(composer).set(materializeModifier, ComposeUiNode.SetModifier)

        // The replace group wraps the conditional block. When the list switches between empty and
        // non-empty, only this block's slots are replaced, and the hint and button after it are
        // left alone.
        composer.startReplaceGroup(-1102543046)
        // With an empty list neither the header nor any rows are drawn, but the hint and the
        // freeze button still are.
        if (!recent.isEmpty()) {
            Text(
                tr("Recent changes", "সাম্প্রতিক বদল"),
                null as Modifier?,
                0L,
                0L,
                null as FontStyle?,
                FontWeight.SemiBold,
                null as FontFamily?,
                0L,
                null as TextDecoration?,
                null as TextAlign?,
                0L,
                0,
                false,
                0,
                0,
                null as Function1<TextLayoutResult, Unit>?,
                composer.consume(LocalTypography).titleSmall,
                composer,
                196608,
                0,
                65502
            )
            // Emits one Text per change, in list order. The rows carry no keys, so recomposition
            // matches them by position.
            val it = recent.iterator()
            while (it.hasNext()) {
                val text = PayBiz.changeText(it.next())
                val typography = composer.consume(LocalTypography)
                Text(
                    text,
                    null as Modifier?,
                    0L,
                    0L,
                    null as FontStyle?,
                    null as FontWeight?,
                    null as FontFamily?,
                    0L,
                    null as TextDecoration?,
                    null as TextAlign?,
                    0L,
                    0,
                    false,
                    0,
                    0,
                    null as Function1<TextLayoutResult, Unit>?,
                    typography.bodySmall,
                    composer,
                    0,
                    0,
                    65534
                )
            }
        }
        composer.endReplaceGroup()
        // tr chooses between the English and Bengali strings.
        val freezeHint =
            tr("Didn't make a change? Freeze the numbers at once.", "কোনো বদল আপনি করেননি? সাথে সাথে নম্বর আটকে দিন।")
        val color = cs.onSurfaceVariant
        val typography2 = composer.consume(LocalTypography)
        Text(
            freezeHint,
            null as Modifier?,
            color,
            0L,
            null as FontStyle?,
            null as FontWeight?,
            null as FontFamily?,
            0L,
            null as TextDecoration?,
            null as TextAlign?,
            0L,
            0,
            false,
            0,
            0,
            null as Function1<TextLayoutResult, Unit>?,
            typography2.bodySmall,
            composer,
            0,
            0,
            65530
        )
        val asking = asking
        composer.startReplaceGroup(-1102526456)
        // There is no change check here. The lambda built on first composition stays for the life
        // of this slot and keeps the asking state captured at that time.
        var askRemembered = composer.rememberedValue()
        if (askRemembered === Composer.Companion.Empty) {
            val askAction = { askFreeze(asking) }
            composer.updateRememberedValue(askAction)
            askRemembered = askAction
        }
        val onFreeze = askRemembered as Function0<Unit>
        composer.endReplaceGroup()
        // Tests find the freeze button by the "pay_freeze" tag.
        val modifier2 = Modifier.fillMaxWidth(1.0f).testTag("pay_freeze")
        OutlinedButton(
            onFreeze,
            modifier2,
            false,
            null,
            null,
            null,
            null,
            null,
            null,
            rememberComposableLambda(-810444817, true, FreezeLabelContent(cs), composer),
            composer,
            805306422,
            508
        )
        // Closes the column.
        composer.endNode()
    }
}
