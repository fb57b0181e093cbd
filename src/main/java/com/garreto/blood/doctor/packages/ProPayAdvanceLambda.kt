/*
 * Builds the advance-payment card inside the caller's column, as a header block, an amount field
 * and a refund-cutoff picker. Nothing is stored here: typed amounts go into adv and chosen hours
 * into advHours, both keyed by advance.chamberKey, so each chamber keeps its own edits. The shown
 * text and the numeric value v come in from the caller, so the hint only updates once the caller
 * recomposes with new values.
 */
package com.garreto.blood.doctor.packages

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.pay.ChamberAdvance

/**
 * Advance-payment card content: the partial advance amount for a chamber (capped at 7 characters)
 * and the refund-back cutoff picked from the chamber's hours.
 */
internal class ProPayAdvanceLambda(
    private val advance: ChamberAdvance,
    private val fee: Double,
    private val text: String,
    private val adv: SnapshotStateMap<String, String>,
    private val v: Double?,
    private val advHours: SnapshotStateMap<String, Int>,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        // The three Columns are emitted straight into the caller's ColumnScope, so their spacing
        // against each other comes from that parent.
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = PkgText.advHead(),
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold,
            )
            // The subtitle shows the chamber label next to the full fee, formatted by
            // PkgLogic.money.
            Muted(PkgText.advSub(advance.label, PkgLogic.money(fee)))
        }
        Column(
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            FieldLabel(PkgText.advance())
            PkgField(
                value = text,
                onChange =
                    remember(adv, advance) {
                        { raw: String -> adv[advance.chamberKey] = raw.take(7) }
                    },
                modifier = Modifier.fillMaxWidth().testTag("pro_pay_adv_amount"),
                numeric = true,
                suffix = "৳",
                placeholder = PkgText.advance(),
            )
            // The remaining-balance hint only shows for an advance within (0, fee].
            Muted(
                if (v != null && v > 0.0 && v <= fee) {
                    // The hint shows fee minus advance: with fee 1000 and v 300 it formats 700,
                    // and v equal to fee gives 0.
                    PkgText.advHint(PkgLogic.money(fee - v))
                } else {
                    // Null, zero, negative or above-fee values all fall back to the empty hint.
                    PkgText.advHintEmpty()
                },
            )
        }
        Column(
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            FieldLabel(PkgText.advBack())
            val pb = PkgText.advBack()
            // The picker options come from the chamber's own refundableUntilHoursBefore value.
            val pkgl = ProPay.advanceHours(advance.refundableUntilHoursBefore)
            // The chamber's stored default stays selected until a pick for that chamberKey is
            // written to advHours.
            PkgSelect<Int>(
                options = pkgl,
                value = advHours[advance.chamberKey] ?: advance.refundableUntilHoursBefore,
                onSelect =
                    remember(advHours, advance) {
                        { h: Int -> advHours[advance.chamberKey] = h }
                    },
                label = pb,
                tag = "pro_pay_adv_back",
            )
        }
    }
}
