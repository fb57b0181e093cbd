package com.garreto.blood.invoice

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.columnMeasurePolicy
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LocalTypography
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.Updater
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.materializeModifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.ambulance.taka
import com.garreto.blood.core.tr

internal class InvoiceFormsKtAmbFinishDialog3111(val af: Int) : (ColumnScope, Composer, Int) -> Unit {

    override fun invoke(scope: ColumnScope, composer: Composer, changed: Int) {
        // When the changed mask shows nothing new and the composer is skipping, the earlier column
        // content stays.
        if ((changed and 0x11) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        // Full width, with 12 dp of padding on every side.
        val modifier = Modifier.fillMaxWidth(1.0f).padding(12.dp)
        val fare = af
        // Column node: measure policy, composition locals, key hash and modifier, then the children.
        val policy = columnMeasurePolicy(Arrangement.Top, Alignment.Start, composer, 0)
        val compoundKeyHash = composer.compoundKeyHash
        val localMap = composer.currentCompositionLocalMap
        val materialized = materializeModifier(composer, modifier)
        val factory = ComposeUiNode.Constructor
        composer.startReusableNode()
        // A node is created only while inserting; on recomposition the existing node is reused.
        if (composer.inserting) {
            composer.createNode(factory)
        } else {
            composer.useNode()
        }
        Updater<ComposeUiNode>(composer).set(policy, ComposeUiNode.SetMeasurePolicy)
        Updater<ComposeUiNode>(composer).set(localMap, ComposeUiNode.SetResolvedCompositionLocals)
        val setKeyHash = ComposeUiNode.SetCompositeKeyHash
        // The key hash is applied only on insert or when it differs from the remembered value, so
        // an unchanged hash causes no write.
        if (composer.inserting || composer.rememberedValue() != compoundKeyHash) {
            composer.updateRememberedValue(compoundKeyHash)
            composer.apply(compoundKeyHash, setKeyHash)
        }
        Updater<ComposeUiNode>(composer).set(materialized, ComposeUiNode.SetModifier)
        // tr takes the English text first and the alternative-language text second.
        val label = tr("Agreed fare",
            "\u09a0\u09bf\u0995 \u09b9\u0993\u09af\u09bc\u09be \u09ad\u09be\u09a1\u09bc\u09be")
        val typography = LocalTypography
        Text(label, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
            composer.consume(typography).labelLarge, composer, 0, 0, 65534)
        // The fare passes through taka before being shown in bold headlineSmall.
        val amount = taka(fare)
        val headlineSmall = composer.consume(typography).headlineSmall
        Text(amount, null, 0L, 0L, null, FontWeight.Bold, null, 0L, null, null, 0L, 0, false, 0, 0, null,
            headlineSmall, composer, 196608, 0, 65502)
        Text(tr("The receipt is checked against this. The patient can report if charged more.",
                "\u09b0\u09b8\u09bf\u09a6\u09c7\u09b0 \u09ad\u09be\u09a1\u09bc\u09be \u098f\u09b0 \u09b8\u09be\u09a5\u09c7 \u09ae\u09c7\u09b2\u09be\u09a8\u09cb \u09b9\u09af\u09bc\u0964 \u09ac\u09c7\u09b6\u09bf \u09a8\u09bf\u09b2\u09c7 \u09b0\u09cb\u0997\u09c0 \u099c\u09be\u09a8\u09be\u09a4\u09c7 \u09aa\u09be\u09b0\u09ac\u09c7\u09a8\u0964"),
            null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
            composer.consume(typography).bodySmall, composer, 0, 0, 65534)
        // This closes the node opened by startReusableNode; the three Text calls above are its
        // children, in order.
        composer.endNode()
    }
}
