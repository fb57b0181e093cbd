/*
 * Renders a link block inside a column: an optional semibold title, the link as full-width
 * selectable text, and a row of copy and share buttons that pass the stored context and link to
 * copyText and shareText.
 */
package com.garreto.blood.doctor

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garreto.blood.core.ui.OutlinedButton

private class SafetyLinkBoxLambda(
    private val title: String?,
    private val link: String,
    private val context: Context,
) {
  @Composable
  operator fun invoke(it: ColumnScope) {
    // A null title skips the heading entirely, so the block starts directly with the link text.
    if (title != null) {
      Text(
        title,
        fontSize = 15.sp,
        fontWeight = FontWeight.SemiBold,
      )
    }
    // SelectionContainer lets the user select the link text by hand, separately from the copy
    // button below.
    SelectionContainer { Text(link, modifier = Modifier.fillMaxWidth()) }
    Row(
      horizontalArrangement = Arrangement.spacedBy(8.dp),
      verticalAlignment = Alignment.Top,
    ) {
      // Both buttons keep a 48dp minimum height and carry their own test tag.
      OutlinedButton(
        onClick = { copyText(context, link) },
        modifier = Modifier.heightIn(min = 48.dp).testTag("safety_copy"),
      ) { Text(SafetyText.copy()) }
      OutlinedButton(
        onClick = { shareText(context, link) },
        modifier = Modifier.heightIn(min = 48.dp).testTag("safety_share"),
      ) { Text(SafetyText.share()) }
    }
  }
}
