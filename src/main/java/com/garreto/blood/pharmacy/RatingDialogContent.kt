/*
 * Renders the body of a rating dialog: a note on what is being rated, then, for each aspect in
 * shown, a label and a row of five star buttons, then a comment field and an error line. All input
 * lives in MutableState owned by the caller, so taps and typing write straight into the stars map
 * and comment text that RatingSubmit later reads, while errorMsg is only displayed here.
 */
package com.garreto.blood.pharmacy

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ErrorText

@Composable
internal fun RatingDialogContent(
    shown: List<String>,
    stars: MutableState<Map<String, Int>>,
    comment: MutableState<String>,
    errorMsg: MutableState<String?>,
) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text(
            tr(
                "About the shop's service — not how well the medicine worked",
                "\u09a6\u09cb\u0995\u09be\u09a8\u09c7\u09b0 \u09b8\u09c7\u09ac\u09be \u09a8\u09bf\u09af\u09bc\u09c7 \u2014 \u0993\u09b7\u09c1\u09a7 \u0995\u09c7\u09ae\u09a8 \u0995\u09be\u099c \u0995\u09b0\u09b2 \u09a4\u09be \u09a8\u09af\u09bc",
            ),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // The label column and the star row are separate children of the outer Column, so the 10dp
        // spacing also falls between them.
        shown.forEach { aspect ->
            Column {
                Text(aspectLabel(aspect), style = MaterialTheme.typography.labelLarge)
                // The price aspect gets an extra hint explaining what it rates.
                if (aspect == "price") Text(
                    tr(
                        "Gave what the prescription said, charged a fair price",
                        "\u09aa\u09cd\u09b0\u09c7\u09b8\u0995\u09cd\u09b0\u09bf\u09aa\u09b6\u09a8\u09c7 \u09af\u09be \u09b2\u09c7\u0996\u09be \u09a4\u09be-\u0987 \u09a6\u09bf\u09af\u09bc\u09c7\u099b\u09c7, \u09a6\u09be\u09ae \u09a0\u09bf\u0995 \u09a8\u09bf\u09af\u09bc\u09c7\u099b\u09c7",
                    ),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // An aspect with no entry reads as 0, below every value a button can set. Each tap
            // replaces the map with a copy holding (aspect to v) and overwrites any earlier
            // rating, so tapping 4 then 2 leaves 2, and no tap returns an aspect to 0.
            Row(verticalAlignment = Alignment.Top) {
                val current = stars.value[aspect] ?: 0
                (1..5).forEach { v ->
                    IconButton(onClick = { stars.value = stars.value + (aspect to v) }) { RatingStar(v, current, aspect)() }
                }
            }
        }
        // Input longer than 300 characters is cut to its first 300; trimming is left to
        // RatingSubmit.
        OutlinedTextField(
            value = comment.value, onValueChange = { comment.value = it.take(300) },
            label = { Text(tr("Comment (optional)", "মন্তব্য (ঐচ্ছিক)")) },
            modifier = Modifier.fillMaxWidth(),
            minLines = 2,
        )
        ErrorText(errorMsg.value)
    }
}
