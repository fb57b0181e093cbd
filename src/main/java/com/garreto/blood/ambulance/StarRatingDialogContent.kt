/*
 * Lays out a rating dialog body: a row of five tappable stars, a comment field, an optional
 * caller-supplied slot and an error line. The caller owns all the state holders; this composable
 * writes only stars and comment, and only displays errorMsg.
 */
package com.garreto.blood.ambulance

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.core.num
import com.garreto.blood.core.ui.AppIcon
import com.garreto.blood.core.ui.ErrorText

@Composable
fun StarRatingDialogContent(
    stars: MutableIntState,
    comment: MutableState<String>,
    errorMsg: MutableState<String?>,
    extra: (@Composable () -> Unit)? = null,
) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.Start) {
        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            // Tapping star i sets the rating to i. A star is filled when its index is at most the
            // rating, so a rating of 3 fills stars 1–3 and outlines 4–5, and 0 outlines all.
            for (i in 1..5) {
                IconButton(onClick = { stars.intValue = i }) {
                    AppIcon(
                        if (i <= stars.intValue) R.drawable.ic_star_fill else R.drawable.ic_star,
                        num(i),
                        Modifier.size(32.dp),
                        MaterialTheme.colorScheme.tertiary,
                    )
                }
            }
        }
        OutlinedTextField(
            value = comment.value,
            onValueChange = { comment.value = it.take(300) },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Comment (optional)") },
            minLines = 2,
        )
        extra?.invoke()
        ErrorText(errorMsg.value)
    }
}
