/*
 * Draws one chip for each code in shown, in list order, and highlights the chip equal to selected.
 */
package com.garreto.blood.doctor.appointment

import androidx.compose.runtime.Composable
import com.garreto.blood.doctor.Specialties
import com.garreto.blood.listings.SheetChip

// One chip per specialty; tapping the selected chip clears the selection.
internal class SpecialtyChoiceChips(private val shown: List<String>, private val selected: String?, private val onSelect: (String?) -> Unit) {
  @Composable
  operator fun invoke() {
        shown.forEach { code ->
          SheetChip(label = Specialties.label(code), selected = selected == code, testTag = "specialty_$code", onClick = { onSelect(if (selected == code) null else code) })
        }
  }
}
