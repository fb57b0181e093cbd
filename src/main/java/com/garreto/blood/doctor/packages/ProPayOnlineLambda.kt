/*
 * Builds the online-consult card inside the caller's column, as a header, a fee field and a
 * refund-cutoff picker. It reads and writes two MutableState holders it does not own, so the text
 * and the chosen hours persist across recompositions and are visible to whoever created them. The
 * fee is kept as raw text, and the refund hours may be null.
 */
package com.garreto.blood.doctor.packages

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.pay.PaySettings

/**
 * Online-consult card content: the online fee (capped at 7 characters) and its cancel-refund cutoff.
 */
internal class ProPayOnlineLambda(
    private val onlineFeeState: MutableState<String>,
    private val settings: PaySettings,
    private val onlineHoursState: MutableState<Int?>,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = PkgText.onlineHead(),
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold,
            )
            Muted(PkgText.onlineSub())
        }
        Column(
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            FieldLabel(PkgText.onlineFee())
            val value = onlineFeeState.value
            // Input is cut to 7 characters before it is stored, so "12345678" is saved as
            // "1234567". Remembering on the state keeps one lambda while the same holder is passed
            // in.
            val onValueChange =
                remember(onlineFeeState) {
                    { raw: String -> onlineFeeState.value = raw.take(7) }
                }
            val modifier = Modifier.fillMaxWidth().testTag("pro_pay_online_fee")
            val placeholder = PkgText.onlineFee()
            // value, callback and modifier are passed by position, so PkgField's first three
            // parameters must stay in that order.
            PkgField(
                value,
                onValueChange,
                modifier,
                numeric = true,
                suffix = "৳",
                placeholder = placeholder,
            )
        }
        Column(
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            FieldLabel(PkgText.onlineBack())
            val pb = PkgText.onlineBack()
            // A missing or non-positive configured refund window counts as unset.
            val pkgl =
                ProPay.onlineHours(
                    settings.onlineRefundHours?.takeIf { it > 0 },
                )
            // The type is Int? so null can be offered, shown and stored as a choice, and the state
            // starts from whatever the caller put in it.
            PkgSelect<Int?>(
                options = pkgl,
                value = onlineHoursState.value,
                onSelect =
                    remember(onlineHoursState) {
                        { h: Int? -> onlineHoursState.value = h }
                    },
                label = pb,
                tag = "pro_pay_online_back",
            )
        }
    }
}
