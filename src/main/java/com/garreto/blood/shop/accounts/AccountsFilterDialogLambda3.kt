/*
 * Renders the body of the accounts filter dialog: a labelled row of period chips and, only while
 * the chosen period kind is "custom", two date buttons and an error line. All state lives in
 * MutableState holders passed in by the caller, so reading their values here recomposes the body
 * when they change. Chips report a choice through onApply. The date buttons only write 1 or 2 into
 * the picking state and leave date entry to whatever observes that state.
 */
package com.garreto.blood.shop.accounts

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.OutlinedButton
import java.text.DateFormat
import java.util.Date

internal class AccountsFilterDialogLambda3(
    private val custom: Boolean,
    private val onApply: (Long?, Long?, AccountsPeriod?) -> Unit,
    private val today: Long,
    private val pickDelegate: MutableState<String>,
    private val errDelegate: MutableState<String>,
    private val aDelegate: MutableState<Long?>,
    private val bDelegate: MutableState<Long?>,
    private val pickingDelegate: MutableIntState,
) {
    @OptIn(ExperimentalLayoutApi::class, ExperimentalMaterial3Api::class)
    @Composable
    operator fun invoke() {
        Column(
            modifier = Modifier.testTag("acct_filter_dialog"),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text(
                text = tr("Period", "সময়"),
                style = MaterialTheme.typography.labelLarge,
            )
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                // Every AccountsPeriod entry gets a chip, shown as selected when its kind equals
                // the current pick. Clicking a chip hands that period to onApply with both dates
                // null; the pick itself is not changed here.
                for (p in AccountsPeriod.entries) {
                    FilterChip(
                        selected = pickDelegate.value == p.kind,
                        onClick = { onApply(null, null, p) },
                        label = { Text(p.label) },
                    )
                }
            }
            // From/to buttons only appear for a custom period
            if (pickDelegate.value == "custom") {
                // Sets the picking state to 1, marking the from bound; the button label shows the
                // first stored date.
                OutlinedButton(
                    onClick = { pickOne(pickingDelegate) },
                    modifier = Modifier.testTag("acct_from").fillMaxWidth(1.0f),
                ) {
                    Text(
                        text = formatDay(aDelegate.value)
                    )
                }
                // Sets the picking state to 2, marking the to bound; the button label shows the
                // second stored date.
                OutlinedButton(
                    onClick = { pickTwo(pickingDelegate) },
                    modifier = Modifier.testTag("acct_to").fillMaxWidth(1.0f),
                ) {
                    Text(
                        text = formatDay(bDelegate.value)
                    )
                }
                ErrorText(errDelegate.value)
            }
        }
    }

    companion object {
        private fun pickOne(state: MutableIntState) {
            state.intValue = 1
        }

        private fun pickTwo(state: MutableIntState) {
            state.intValue = 2
        }

        /**
         * Formats epoch milliseconds with the default locale's default date style. Null gives an
         * empty string, so a bound not yet chosen leaves its button label blank.
         */
        private fun formatDay(millis: Long?): String =
            millis?.let { DateFormat.getDateInstance().format(Date(it)) } ?: ""
    }
}
