/*
 * Shows a single-choice list of cars as tappable cards and writes the chosen car id into the
 * shared pick state, which StaffMoveGoButton reads to decide whether it can act. Each entry of
 * cars is an id paired with a display name. The card whose id equals pick.value gets primary
 * colours and a check icon. An optional error message appears below the list.
 */
package com.garreto.blood.work

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garreto.blood.R
import com.garreto.blood.core.ui.AppIcon
import com.garreto.blood.core.ui.ErrorText

@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun StaffMoveForm(
  cars: List<Pair<String, String>>,pick: MutableState<String?>,error: String?,scheme: ColorScheme) {
  // testTagsAsResourceId exposes the test tags below as resource ids, so UI tests outside Compose
  // can find the form and each card.
  Column(
    Modifier
      .semantics(mergeDescendants = false) { testTagsAsResourceId = true }
      .testTag("staff_move_form"),
    verticalArrangement = Arrangement.spacedBy(8.dp),
    horizontalAlignment = Alignment.Start) {
    Text(StaffWords.moveText(), style = MaterialTheme.typography.bodyMedium)
    cars.forEach { (id, name) ->
      val sel = pick.value == id
      val bg = if (sel) scheme.primaryContainer else scheme.surface
      val edge = if (sel) scheme.primary else scheme.outlineVariant
      // Role.RadioButton announces each card as one option of a group; tapping an already selected
      // card sets the same id again, so it cannot be unselected.
      Surface(Modifier.fillMaxWidth().heightIn(min = 56.dp).testTag("staff_move_$id")
        .selectable(sel, role = Role.RadioButton) { pick.value = id },
        RoundedCornerShape(12.dp), bg, border = BorderStroke(1.dp, edge)) {
        Row(Modifier.padding(12.dp, 10.dp), verticalAlignment = Alignment.CenterVertically) {
          AppIcon(
            if (sel) R.drawable.ic_check_circle else R.drawable.ic_ambulance,
            null,Modifier.size(20.dp),if (sel) scheme.primary else scheme.onSurfaceVariant)
          // weight(1f) gives the name all row width left after the 20dp icon.
          Text(name, Modifier.weight(1f).padding(start = 10.dp),
            fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
        }
      }
    }
    ErrorText(error)
  }
}
