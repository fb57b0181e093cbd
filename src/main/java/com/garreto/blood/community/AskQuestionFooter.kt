/*
 * Renders one row under the question box, with a bilingual disclaimer on the left and a character
 * counter on the right that updates whenever text changes.
 */
package com.garreto.blood.community

import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.garreto.blood.core.num
import com.garreto.blood.core.tr

/** One footer row: reminder and the character count against the 1000 cap. */
@Composable
internal fun AskQuestionFooter(text: MutableState<String>) {
    // Top alignment keeps the counter level with the disclaimer's first line when that text wraps.
    Row(verticalAlignment = Alignment.Top) {
        Text(
            tr("Answers are general advice, not a diagnosis.", "উত্তর সাধারণ পরামর্শ, রোগ নির্ণয় নয়।"),
            modifier = Modifier.weight(1f)
        )
        // Counts the untrimmed text, so "  hi " shows 5, and both numbers are formatted through
        // num.
        Text(
            "${num(text.value.length)}/${num(1000)}"
        )
    }
}
