package com.garreto.blood.invoice

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.ui.OutlinedButton

/**
 * Card body as a ColumnScope lambda. back counts days before today: 0 is today and gets the count
 * entry; any other value is labelled yesterday.
 */
internal class CashDayCardContent(
    private val back: Int,
    private val kind: String,
    private val bizId: String,
    private val openState: MutableState<Boolean>,
    private val roundState: MutableIntState,
) {

    /**
     * The day card body. Today gets the count entry (the open form, or the
     * button that opens it); both today and yesterday list the day's counts.
     */
    @Composable
    operator fun invoke(cardScope: ColumnScope) {
        Column(
            Modifier.fillMaxWidth().padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Text(
                CashText.card(), style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold,
            )
            // The count entry belongs to today only.
            if (back == 0) {
                // openState comes from outside this card; only the button sets it true here, and
                // nothing in this card sets it false.
                if (openState.value) {
                    // Keyed on the round so each opening starts a fresh form.
                    key(roundState.intValue) {
                        CashCountForm(kind, bizId, cashScopeOfDay())
                    }
                } else {
                    OutlinedButton(
                        {
                            // Bump the round before opening so the form's key differs from every
                            // earlier opening and no old entries carry over.
                            roundState.intValue = roundState.intValue + 1
                            openState.value = true
                        },
                        Modifier.fillMaxWidth().heightIn(min = 48.dp)
                            .testTag("day_cash_count_open"),
                    ) { Text(CashText.countNow()) }
                }
            }
            // Both today and yesterday list the day's counts.
            CashCountList(kind, bizId, DayEndApi.dayKey(back),
                if (back == 0) CashText.today() else CashText.yesterday())
        }
    }
}
