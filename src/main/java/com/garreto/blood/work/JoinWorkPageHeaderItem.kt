/*
 * Renders the heading block of the join page: a bold headline from WorkText.join() above an
 * explanatory paragraph, stacked in a Column with 4 dp between them. The paragraph takes its color
 * from the passed-in color scheme's onSurfaceVariant, so it reads as secondary to the headline.
 */
package com.garreto.blood.work

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.tr

internal class JoinWorkPageHeaderItem(
    private val cs: ColorScheme,
) {
    @Composable
fun LazyItemScope.Content() {
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(WorkText.join(), style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
            // The paragraph is given to tr as an English and a Bengali version; its typography
            // still comes from MaterialTheme, while only its color comes from cs.
            Text(
                tr(
                    "Do you serve patients? Join Lifolo so patients nearby can find you, and run your daily work here.",
                    "আপনি কি রোগীদের সেবা দেন? Lifolo-তে যোগ দিলে আশেপাশের রোগীরা আপনাকে খুঁজে পাবেন, আর রোজকার কাজ এখান থেকেই করবেন।"
                ),
                color = cs.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}
