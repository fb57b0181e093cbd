/*
 * Renders the body of a dialog listing blocked callers, with a loading note, an empty message or
 * one row per blocked entry. The caller owns all four states: error and items decide which branch
 * shows, and busy holds the uid of the entry being unblocked. Tapping a row's button sets busy,
 * then launches unblockCall on the given scope with the same states so it can update them.
 */
package com.garreto.blood.calls

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.Rules
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.core.ui.TextButton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class CallBlocksDialogContent(
  private val error: MutableState<String?>,
  private val items: MutableState<List<CallBlocked>?>,
  private val scope: CoroutineScope,
  private val busy: MutableState<String?>,
) {
  @Composable
  operator fun invoke() {
    Column(Modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(6.dp)) {
      ErrorText(error.value)
      val rows = items.value
      // The loading note shows only while items is null and no error is set; after a failed load
      // only the error text appears, because the else branch iterates nothing for a null list.
      if (rows == null && error.value == null) {
        SmallNote(tr("Loading…", "লোড হচ্ছে…"))
      } else if (rows != null && rows.isEmpty()) {
        Text(CallBlockText.none(), Modifier.testTag("calls_blocked_none"), color = MaterialTheme.colorScheme.onSurfaceVariant)
      } else {
        rows?.forEach { blocked ->
          Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
              // A blank name falls back to a deleted-account label, so the row never shows an
              // empty title.
              val nm = blocked.name.ifBlank { tr("Deleted account", "মুছে ফেলা অ্যাকাউন্ট") }
              Text(nm, style = MaterialTheme.typography.titleSmall)
              // A blockedAt of zero or less counts as no timestamp, so no date line is shown.
              if (blocked.blockedAt > 0L) {
                val `when` = Rules.formatDate(blocked.blockedAt)
                SmallNote(`when`)
              }
            }
            TextButton(
              onClick = {
                busy.value = blocked.uid
                scope.launch { unblockCall(blocked, items, error, busy) }
              },
              enabled = busy.value == null,
            ) {
              // Only the row whose uid matches busy shows the busy state; the others stay disabled
              // with the plain label.
              val isBusy = busy.value == blocked.uid
              ButtonContent(isBusy, tr("Allow again", "আবার চালু করুন"))
            }
          }
        }
      }
    }
  }

}
