/*
 * Shows the editor's section heading, built with tr from an English and a Bengali string. A count
 * taken from onCount is appended once the row list is non-empty.
 */
package com.garreto.blood.lab

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.num
import com.garreto.blood.core.tr

internal class LabPricesEditorTitle(
    private val onCount: Int,
    private val rows: MutableState<List<PriceRow>>
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        val onCount = onCount
        val rows = rows
        val title = tr("Your tests", "আপনার পরীক্ষা")
        // Number of enabled tests, shown only when there are rows
        val suffix = if (rows.value.isNotEmpty()) {
            " · " + tr("$onCount on", "${num(onCount)}টা চালু")
        } else {
            ""
        }
        Text(
            text = title + suffix,
            modifier = Modifier.padding(top = 4.dp),
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.titleMedium
        )
    }
}
