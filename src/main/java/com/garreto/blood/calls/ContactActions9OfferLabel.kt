/*
 * Shows the content of the fallback call button: a prefix from tr joined to num(tel), with the
 * call icon.
 */
package com.garreto.blood.calls

import androidx.compose.runtime.Composable

import com.garreto.blood.R
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent

/** Label of the phone fallback button, showing the number to be called. */
@Suppress("FunctionName", "LambdaName")
internal class ContactActions9OfferLabel(
    private val tel: String
) {
    @Composable
    operator fun invoke() {
        // The English prefix keeps a trailing space so the word and the number stay apart.
        ButtonContent(false, tr("Call ", "ফোনে কল: ") + num(tel), R.drawable.ic_call)
    }
}
