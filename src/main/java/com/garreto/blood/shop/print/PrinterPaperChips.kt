/*
 * Draws one filter chip per paper width, "58" and "80". The chip whose code equals choice.paper
 * shows as selected, and a tap hands onChange a copy of the choice with only that paper code
 * changed.
 */
package com.garreto.blood.shop.print

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.tr

internal class PrinterPaperChips(
    private val choice: PrinterChoice,
    private val onChange: (PrinterChoice) -> Unit
) {
    @Composable
    fun FlowRowScope.Content() {

        // Each pair is the stored paper code and its label. The code also forms the test tag, for
        // example printer_paper_58.
        listOf("58" to tr("58 mm (small)", "৫৮ মিমি (ছোট)"), "80" to tr("80 mm (large)", "৮০ মিমি (বড়)")).forEach { (p, label) ->
            FilterChip(selected = choice.paper == p, onClick = { onChange(choice.copy(paper = p)) }, label = { Text(label) }, modifier = Modifier.heightIn(min = 48.dp).testTag("printer_paper_$p"))
        }
    }
}
