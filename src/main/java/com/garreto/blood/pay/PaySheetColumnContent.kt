/*
 * Shows the error-coloured card for a pay request whose other side says the money never arrived.
 * The card stacks, in order, a headline, the claimed TrxID and method when the request carries a
 * claim, guidance text in both languages, and a full-width dispute button. All text uses the
 * scheme's onErrorContainer colour so it reads against an error-container background. The only
 * state it touches is the caller's reporting holder, which it writes when the dispute button is
 * pressed.
 */
package com.garreto.blood.pay

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.OutlinedButton

/**
 * Kept as a top-level value, so every composition passes the same lambda object to the button.
 */
private val PayDisputeButton: @Composable (RowScope.() -> Unit) = {
    Text(tr("Money didn't arrive", "টাকা পাননি"))
}

/**
 * Holds the inputs for one render; reporting is owned by the caller and is only ever written here,
 * never read.
 */
internal class PaySheetColumnContent(
    private val request: PayRequest,
    private val scheme: ColorScheme,
    private val reporting: MutableState<String?>,
) {
    @Composable
    fun Content() {
        val text = PayText
        // The three parts are joined with no separator added, so the phrase carries its own
        // leading space and who must supply the subject, as in who + " says the money didn't
        // arrive" + suffix.
        val headline =
            text.who(request.kind) +
                tr(" says the money didn't arrive", " বলছেন টাকা পাননি") +
                text.rejectSuffix(request)
        Column(modifier = Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(
                headline,
                color = scheme.onErrorContainer,
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.SemiBold,
            )
            // With no claim on the request, the TrxID line is skipped and the column holds only
            // the headline, the guidance text and the button.
            request.claim?.let {
                Text(
                    "TrxID ${it.trxId} (${text.method(it.method)})",
                    color = scheme.onErrorContainer,
                    fontFamily = FontFamily.Monospace,
                )
            }
            Text(
                tr(
                    "If you really sent it, don't send the money again — report it and Hemora will look into it. " +
                        "Typed a wrong TrxID? Fix it below.",
                    "সত্যিই পাঠিয়ে থাকলে আবার টাকা পাঠাবেন না — রিপোর্ট করুন, Hemora দেখবে। " +
                        "TrxID ভুল লিখে থাকলে নিচে ঠিক করে দিন।",
                ),
                color = scheme.onErrorContainer,
                style = MaterialTheme.typography.bodyMedium,
            )
            // Pressing the button sends no network call; it only stores "not_confirmed" in
            // reporting, and the caller decides what to do with it.
            OutlinedButton(
                onClick = { reporting.value = "not_confirmed" },
                modifier = Modifier.fillMaxWidth().testTag("pay_dispute"),
                content = PayDisputeButton,
            )
        }
    }
}
