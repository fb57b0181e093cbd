/*
 * Renders one safety contact's row: a letter avatar, the contact's name, a status line and a
 * remove button. The status is chosen in a fixed order: link mode first, then a pending invite,
 * and otherwise the date the contact agreed. The remove button does not remove anything itself. It
 * only writes to the two shared MutableStates, clearing saveErr and setting removing to true, so
 * whatever observes those states must carry out the removal.
 */
package com.garreto.blood.doctor

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.width
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garreto.blood.core.ui.OutlinedButton

private class SafetySetupPartLambda(
    private val shown: String?,
    private val contact: SafetyContact,
    private val saveErr: MutableState<String?>,
    private val removing: MutableState<Boolean>,
) {
  @Composable
  operator fun invoke(it: ColumnScope) {
    Row(verticalAlignment = Alignment.CenterVertically) {
      // shown must be non-null when this runs, since the !! throws otherwise. After this line
      // shown is smart-cast to String, so the Text below uses it directly.
      LetterAvatar(shown!!, 44.dp)
      Spacer(Modifier.width(12.dp))
      // weight(1f) gives the name column the leftover width, which keeps the remove button at the
      // row's end.
      Column(modifier = Modifier.weight(1f)) {
        Text(shown, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
        // Link mode is checked before pending, so a link contact shows the link text even when
        // pending is true.
        if (contact.mode == "link") {
          Text(
            SafetyText.linkEachLine(),
            fontSize = 13.sp,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
          )
        } else if (contact.pending) {
          Text(
            SafetyText.invitePending(),
            fontSize = 13.sp,
            color = homeTone("warn").first,
            fontWeight = FontWeight.SemiBold,
          )
        } else {
          // contact.since goes through HomeWhen.dayOf and then HomeWhen.date before being placed
          // in the agreed-since text.
          Text(
            SafetyText.agreedSince(HomeWhen.date(HomeWhen.dayOf(contact.since))),
            fontSize = 13.sp,
            color = homeTone("good").first,
            fontWeight = FontWeight.SemiBold,
          )
        }
      }
      // The click clears saveErr before setting removing to true. The button's text and border
      // both use the theme's error colour.
      OutlinedButton(
        onClick = {
          saveErr.value = null
          removing.value = true
        },
        modifier =
          Modifier.heightIn(min = 48.dp).testTag("safety_remove"),
        colors =
          ButtonDefaults.outlinedButtonColors(
            contentColor = MaterialTheme.colorScheme.error,
          ),
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.error),
      ) { Text(SafetyText.remove()) }
    }
  }
}
