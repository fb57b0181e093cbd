/*
 * Renders a filter chip in a flow row for each ambulance and marks the chip whose id equals the
 * captured id as selected. Each chip's click handler is remembered for that ambulance and is
 * rebuilt only when the pick state or that ambulance changes. pickAmbulance writes an
 * ambulance's id into the pick state.
 */
package com.garreto.blood.ambulance

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** One filter chip per ambulance; tapping a chip selects that ambulance. */
internal class AmbReceiptChips(
  private val cars: List<Ambulance>,
  private val id: String,
  private val pick: MutableState<String?>
) {
  @Composable
  operator fun invoke(scope: FlowRowScope) {
      for (c in cars) {
        val selected = id == c.id
        // The cached handler is reused across recompositions unless the pick state or this
        // ambulance instance differs from the last pass.
        val it = remember(pick, c) { { pickAmbulance(c, pick) } }
        FilterChip(
          selected = selected,
          onClick = it,
          label = {
            Text(text = listOf(c.name, c.vehicleNo).filter() {
                  it.isNotBlank()
                }.joinToString(separator = " · "))
          },
          modifier = Modifier.heightIn(min = 48.dp)
        )
      }
  }

  companion object {
    fun pickAmbulance(c: Ambulance, pick: MutableState<String?>) {
      pick.value = c.id
    }
  }
}
