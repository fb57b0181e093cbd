/*
 * Draws the body of the withdraw dialog: when photo is false it asks why, offering a single choice
 * between two reasons, and it always shows the current error text below. The choice lives in the
 * shared notAvailable state, which WithdrawDialogJob reads when the withdrawal runs.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.core.ui.SmallNote
import com.garreto.blood.settings.ChipRows

internal class WithdrawDialogBody(
  private val photo: Boolean,
  private val notAvailable: MutableState<Boolean>,
  private val errorMsg: MutableState<String?>,
) {
  /**
   * Only "na" maps to the not-available label; any other key, including "other", gets "Another
   * reason".
   */
  private fun reasonLabel(it: String): String = if (it == "na") tr("They don't have the medicines", "ওদের কাছে ওষুধ নেই") else tr("Another reason", "অন্য কারণ")

  private fun selectReason(
    state: MutableState<Boolean>,
    it: String,
  ) { state.value = it == "na" }

  @Composable
  operator fun invoke() {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
      if (!photo) {
        Text(tr("Why?", "কেন?"), style = MaterialTheme.typography.labelLarge)
        // Exactly one chip is selected at a time: true selects "na" and false selects "other", and
        // a tap sets the flag to whether the tapped key is "na", so tapping the selected chip
        // again leaves it selected.
        ChipRows(
          options = listOf("na", "other"),
          selected = if (notAvailable.value) setOf("na") else setOf("other"),
          maxPerRow = 1,
          label = { it -> reasonLabel(it) },
          onToggle = { it -> selectReason(notAvailable, it) },
        )
        SmallNote(tr("Medicines not bought yet stay on the prescription — send it to another shop.", "যে ওষুধ কেনা বাকি, তা প্রেসক্রিপশনে থাকবে — অন্য দোকানে পাঠান।"))
      }
      ErrorText(errorMsg.value)
    }
  }
}
