/*
 * Draws the body of one prescription card: the doctor's name, the day it was created, then a
 * comma-joined list. The list holds the tests or the medicine names, chosen by forLab.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.Rules
import com.garreto.blood.core.tr

@Composable
private fun RxPickCard(rx: Rx, cs: ColorScheme, forLab: Boolean) {
    Column(
        Modifier.fillMaxWidth().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // A blank or whitespace-only doctorName falls back to a generic label given in English and
        // Bengali.
        val doc = rx.doctorName.ifBlank { tr("Doctor", "ডাক্তার") }
        Text(doc, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
        Text(Rules.formatDayDhaka(rx.createdAt), color = cs.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium)
        // Tests are joined as they are, while medicines are reduced to their names first. For
        // example, two medicines named A and B give "A, B". An empty list shows an empty line.
        val lines = if (forLab) rx.tests.joinToString(", ")
        else rx.medicines.joinToString(", ", transform = RxMedNameSelector)
        Text(lines, style = MaterialTheme.typography.bodyMedium)
    }
}
