/*
 * Shows a confirmation card for a destructive action: CardDialog holds a padded column with the
 * title, the caller's body slot, an error line and two full-width buttons. The busy flag controls
 * every way out of the card. While it is true, both buttons are disabled and dismissal is ignored,
 * so the caller must set busy back to false, and may pass an error, once the confirmed work ends.
 * Test tags for the buttons are built from tag with the suffixes _go and _keep.
 */
package com.garreto.blood.core.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Card dialog asking for confirmation before a destructive action.
 * Layout: title → [body] slot → inline error → destructive CTA → keep button.
 *
 * [tag] is the test tag of the card root; the buttons are tagged
 * <tag>_go and <tag>_keep.
 *
 * The destructive button uses the error / onError colors of the scheme.
 */
@Composable
fun AskFirstDialog(
    title: String,
    confirm: String,
    keep: String,
    busy: Boolean,
    error: String?,
    tag: String,
    onConfirm: () -> Unit,
    onKeep: () -> Unit,
    titleTag: String? = null,
    body: @Composable ColumnScope.() -> Unit = {}
) {
    // Short alias for the scheme, used for the card background, the destructive button's error and
    // onError colors and the outlined button's border.
    val c = MaterialTheme.colorScheme
    // Dismissing the card is ignored while busy
    val keepAct = remember(onKeep, busy) { { if (!busy) onKeep() } }
    // onDismiss gets keepAct rather than onKeep, so dismissing the card does nothing while busy.
    // remember is keyed on both onKeep and busy, so a change of busy builds a new lambda instead
    // of keeping an old busy value.
    CardDialog(
        onDismiss = keepAct,
        containerColor = c.surfaceContainerLowest,
        tag = tag
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 22.dp, top = 24.dp, end = 22.dp, bottom = 20.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // Heading semantics mark the title for accessibility navigation. When titleTag is
            // null, the empty Modifier leaves the chain unchanged, so no tag is added.
            Text(
                title,
                style = MaterialTheme.typography.titleLarge.copy(fontSize = 19.sp, lineHeight = 27.sp),
                fontWeight = FontWeight.Bold,
                modifier = Modifier
                    .semantics { heading() }
                    .then(
                        if (titleTag != null)
                            Modifier.testTag(titleTag) else Modifier
                    )
            )
            // The body runs in ColumnScope, so whatever it emits gets the same 14.dp spacing as
            // the title and the error.
            body()
            ErrorText(error)
            // The 6.dp top padding plus the outer 14.dp spacing puts 20.dp between the error and
            // the confirm button, while the two buttons sit 10.dp apart.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 6.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // With tag "del", this button is tagged "del_go". heightIn sets a 48.dp minimum
                // height and still lets a long label grow the button. busy is passed to
                // ButtonContent as well as to enabled.
                Button(
                    onClick = onConfirm,
                    enabled = !busy,
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 48.dp)
                        .testTag(tag + "_go"),
                    shape = RoundedCornerShape(24.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = c.error,
                        contentColor = c.onError
                    )
                ) { ButtonContent(busy = busy, label = confirm) }
                // onKeep is passed directly, not keepAct, because enabled = !busy already blocks
                // clicks while the work runs.
                OutlinedButton(
                    onClick = onKeep,
                    enabled = !busy,
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 48.dp)
                        .testTag(tag + "_keep"),
                    shape = RoundedCornerShape(24.dp),
                    border = BorderStroke(
                        1.dp,
                        c.outline
                    )
                ) { Text(keep) }
            }
        }
    }
}
