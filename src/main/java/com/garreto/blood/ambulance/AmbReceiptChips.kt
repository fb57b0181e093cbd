/*
 * Renders a filter chip in a flow row for each ambulance and marks the chip whose id equals the
 * captured id as selected. Each chip's click handler is cached in the composer for that ambulance
 * and is rebuilt only when the pick state or that ambulance changes. pickAmbulance writes an
 * ambulance's id into the pick state.
 */
package com.garreto.blood.ambulance

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** One filter chip per ambulance; tapping a chip selects that ambulance. */
internal class AmbReceiptChips(
  private val `$cars`: List<Ambulance>,
  private val `$id`: String,
  private val `$pick`: MutableState<String?>
) : Function3<FlowRowScope, Composer, Int, Unit> {
  @Suppress("UNCHECKED_CAST")
  override fun invoke(scope: FlowRowScope, composer: Composer, changed: Int) {
    // With changed 16 and a skipping composer, the whole body is skipped; changed 17, or any value
    // whose masked bits differ from 16, makes it run.
    if (changed and 17 != 16 || !composer.skipping) {
      for (c in `$cars`) {
        val selected = `$id` == c.id
        composer.startReplaceGroup(-84524166)
        // The cached handler is reused across recompositions unless the pick state or this
        // ambulance instance differs from the last pass.
        val invalid = composer.changed(`$pick`) or  composer.changedInstance(c)
        var it = composer.rememberedValue()
        if (invalid || it == Composer.Empty) {
          it = AmbulanceFinderLambda3(c, `$pick`, 2)
          composer.updateRememberedValue(it)
        }
        composer.endReplaceGroup()
        FilterChip(
          selected = selected,
          onClick = it as () -> Unit,
          label = {
            Text(text = listOf(c.name, c.vehicleNo).filter() {
                  it.isNotBlank()
                }.joinToString(separator = " · "))
          },
          modifier = Modifier.heightIn(min = 48.dp)
        )
      }
    } else {
      composer.skipToGroupEnd()
    }
  }

  companion object {
    fun pickAmbulance(c: Ambulance, pick: MutableState<String?>) {
      pick.value = c.id
    }
  }
}
