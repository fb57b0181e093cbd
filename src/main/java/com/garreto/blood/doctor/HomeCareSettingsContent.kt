/*
 * Renders the two home-care summary rows from a ChamberForm; both rows write true into the
 * caller-owned editingState, the only state this code changes.
 */
package com.garreto.blood.doctor

import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.garreto.blood.doctor.appointment.ChamberForm

/** The two summary rows (where / when); tapping either one switches to editing. */
@Composable
internal fun HomeCareCardContent(f: ChamberForm, editingState: MutableState<Boolean>) {
    val t = HomeSetText
    HomeSetRow(t.whereGo(), homeAreaSummary(f.home), "home_set_where", { editingState.value = true })
    HorizontalDivider(color = MaterialTheme.colorScheme.surfaceVariant)
    // The summary falls back to the free-text timeText when the structured times give an empty or
    // whitespace-only result.
    val whenVal = homeTimesSummary(f.home.times).ifBlank { f.home.timeText }
    HomeSetRow(t.whenGo(), whenVal, "home_set_when", { editingState.value = true })
}
