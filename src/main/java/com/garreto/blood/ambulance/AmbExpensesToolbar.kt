package com.garreto.blood.ambulance

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.garreto.blood.core.ui.SmallNote

/** Тулбар вкладки «Расходы»: фильтры и итог за период. */
@OptIn(ExperimentalLayoutApi::class)
internal fun AmbExpensesToolbar(
    cars: List<Ambulance>,
    filterOpen: MutableState<Boolean>,
    period: MutableState<String>,
    from: MutableState<String>,
    to: MutableState<String>,
    adding: MutableState<Boolean>,
    pageState: MutableState<ExpensePage?>,
): @Composable () -> Unit = {
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // FlowRow wraps the filter controls onto further rows when the width runs out, with 8dp
        // gaps between items and 6dp between rows.
        AmbExpensesToolbarItems(cars, filterOpen, period, from, to, adding)
    }
    // Сумма за период и разбивка по видам.
    pageState.value?.let { page ->
        Card(
            modifier = Modifier.fillMaxWidth().testTag("exp_total"),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceContainerLow),
        ) {
            // When pageState holds null, neither the total card nor the more-records hint is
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
