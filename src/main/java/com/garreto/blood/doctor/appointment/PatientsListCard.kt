/*
 * Draws one patient row with the name, the visit count and last visit date, and a call action
 * shown only when a phone number exists.
 */
package com.garreto.blood.doctor.appointment

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.core.Rules
import com.garreto.blood.core.num
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.SmallAction
import com.garreto.blood.core.ui.callPhone

internal class PatientsListCard(private val pat: Pat, private val context: Context) {
  @Composable
  operator fun invoke(cardScope: ColumnScope) {
    Row(Modifier.padding(14.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
      // Weight 1 lets the text column fill the leftover width, which pushes the call action to the
      // row's end.
      Column(Modifier.weight(1.0f)) {
        // A blank name falls back to the deleted-account label.
        Text(
          (pat.name.ifBlank { tr("Deleted account", "মুছে ফেলা অ্যাকাউন্ট") }),
          fontWeight = FontWeight.SemiBold,
          style = MaterialTheme.typography.titleMedium
        )
        // The English string uses the raw count, while the Bengali one passes it through num. For
        // example, a count of 3 gives "3 visit(s) · last " followed by Rules.formatDate(pat.last).
        Text(
          (tr("${pat.count} visit(s) · last ", "${num(pat.count)} বার · শেষ ") + Rules.formatDate(pat.last)),
          color = MaterialTheme.colorScheme.onSurfaceVariant,
          style = MaterialTheme.typography.bodySmall
        )
      }
      // A blank phone hides the button; a tap hands the stored number and context to callPhone.
      if (pat.phone.isNotBlank()) SmallAction(
        tr("Call", "ফোন"),
        R.drawable.ic_call,
        { callPhone(context, pat.phone) }
      )
    }
  }
}
