/*
 * Renders the editable body of the report-reply dialog. The reason, busy and err states are passed
 * in by the caller, so the surrounding dialog reads the reason and sets busy and err. This body
 * only writes reason and clears err as the user types. The counter reads the same reason state, so
 * it changes on each edit.
 */
package com.garreto.blood.listings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Body of the report-reply dialog: a prompt over a multiline reason field
 * capped at 300 characters, with a live character counter. All state is
 * owned by the caller.
 */
@Composable
internal fun ReportReplyDialogContent(
    reason: MutableState<String>,
    busy: MutableState<Boolean>,
    err: MutableState<String?>,
    scheme: ColorScheme
) {
    // The prompt is also used as the field's content description, so accessibility services
    // announce the same words as the visible heading.
    val prompt = RatingWords.whatHappened()
    Column(
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = prompt,
            style = ratingText(14, 20, FontWeight.SemiBold)
        )
        OutlinedTextField(
            value = reason.value,
            onValueChange = remember(reason) {
                { v: String ->
                    reason.value = v.take(300)
                    // Clearing err on any edit removes a shown error as soon as the user changes
                    // the reason.
                    err.value = null
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .semantics { contentDescription = prompt }
                .testTag("report_reason"),
            enabled = !busy.value,
            textStyle = ratingText(15, 22),
            singleLine = false,
            maxLines = 6,
            minLines = 3,
            shape = RoundedCornerShape(10.dp)
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top
        ) {
            // The counter pairs the current length with the same 300 cap used when trimming input.
            Text(
                text = RatingWords.count(reason.value.length, 300),
                color = scheme.onSurfaceVariant,
                style = ratingText(13, 20)
            )
        }
    }
}
