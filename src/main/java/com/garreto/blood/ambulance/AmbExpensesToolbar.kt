package com.garreto.blood.ambulance

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.core.ui.Button
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.FilledTonalButton
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.shop.accounts.ShopAccounts

/** Тулбар вкладки «Расходы»: фильтры и итог за период. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun CarFilterToolbar(
    cars: List<Ambulance>,
    preset: String,
    customFrom: Long?,
    customUntil: Long?,
    page: ExpensePage?,
    onFilter: () -> Unit,
    onAdd: () -> Unit,
) {
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // FlowRow wraps the filter controls onto further rows when the width runs out, with 8dp
        // gaps between items and 6dp between rows.
        // This minimum height is shared by both buttons, and the exp_period and exp_add test tags
        // let UI tests find each one.
        val minHeight = 48.dp
        FilledTonalButton(onFilter, Modifier.heightIn(min = minHeight).testTag("exp_period")) {
            ButtonContent(false, ShopAccounts.rangeText(preset, customFrom, customUntil), R.drawable.ic_calendar_month)
        }
        // With no cars, the add button is disabled. The cars list is read only here.
        val hasCars = cars.isNotEmpty()
        Button(onAdd, Modifier.heightIn(min = minHeight).testTag("exp_add"), hasCars) {
            ButtonContent(false, ExpenseText.add(), R.drawable.ic_add)
        }
    }
    // Сумма за период и разбивка по видам.
    page?.let { page ->
        Card(
            modifier = Modifier.fillMaxWidth().testTag("exp_total"),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainerLow),
        ) {
            // When page is null, neither the total card nor the more-records hint is
            // drawn, so only the filters are shown.
            Column(Modifier.fillMaxWidth().padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                // The label and the formatted total are joined with one space into a single bold
                // text.
                Text(
                    ExpenseText.total() + " " + ExpenseText.money(page.total),
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold,
                )
                // The per-kind breakdown is left out entirely when its text is blank, rather than
                // leaving an empty note.
                ExpenseText.kinds(page.byKind).takeIf { it.isNotBlank() }?.let { SmallNote(it) }
            }
        }
        // Подсказка, что есть ещё записи.
        if (page.more) SmallNote(ExpenseText.more())
    }
}
