/*
 * Draws a text button whose click handler is kept across recompositions and, when pressed, runs
 * onDone and then opens the invoice for the finished trip through openIssuedInvoice. The handler
 * is built once and stored in the composer, then handed to TextButton.
 */
package com.garreto.blood.invoice

import androidx.compose.runtime.Composer
import com.garreto.blood.core.ui.TextButton

internal class InvoiceFormsKtAmbFinishDialog13(
    val onDone: () -> Unit,
    val done: AmbFinished,
) : (Composer, Int) -> Unit {

    override fun invoke(composer: Composer, changed: Int) {
        // When the low two bits of changed equal 2 and the composer reports it may skip, all work
        // is skipped and the earlier output stays in place.
        if ((changed and 3) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        composer.startReplaceGroup(-120686038)
        val invalid = composer.changed(onDone) or composer.changedInstance(done)
        var remembered = composer.rememberedValue()
        // The click lambda is rebuilt only when onDone or done changed, or when nothing was stored
        // yet; otherwise TextButton gets the same stored instance.
        if (invalid || remembered == Composer.Empty) {
            // classId 1 sends the click to openIssuedInvoice, not to dismissAmbFinished.
            remembered = InvoiceFormsKtExternalSyntheticLambda14(onDone, done, 1)
            composer.updateRememberedValue(remembered)
        }
        @Suppress("UNCHECKED_CAST")
        val onClick = remembered as () -> Unit
        composer.endReplaceGroup()
        TextButton(onClick, null, false, null, null, null, null, null, null,
            ComposableSingletonsInvoiceFormsKt.lambda12, composer, 805306368, 510)
    }

    companion object {
        // Closes the dialog, then opens the invoice that was issued for the finished trip.
        fun openIssuedInvoice(onDone: () -> Unit, finished: AmbFinished) {
            onDone()
            InvoiceNav.issued(finished.invoice)
        }
    }
}
