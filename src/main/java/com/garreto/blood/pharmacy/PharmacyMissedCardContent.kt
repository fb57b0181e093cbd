/*
 * Draws a padded, full-width column with one outlined button that sets the caller's missedOpen
 * flag to true, so code reading that state can react.
 */
package com.garreto.blood.pharmacy

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.OutlinedButton

/**
 * The caller supplies and owns missedOpen. This class only ever writes true to it, so resetting it
 * to false happens outside this code.
 */
private class PharmacyMissedCardContent(
    private val missedOpen: MutableState<Boolean>
) {
  @Composable
  operator fun invoke(cardScope: ColumnScope) {
    Column(
        modifier = Modifier.fillMaxWidth(fraction = 1f).padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
      // The testTag gives UI tests a stable handle on this button that does not depend on the
      // displayed text.
      OutlinedButton(
          onClick = { missedOpen.value = true },
          modifier = Modifier.fillMaxWidth(fraction = 1f).testTag("pharm_missed"),
      ) {
        Text(tr("Missed doses — Customer's Order", "মিসড ডোজ — গ্রাহকের অর্ডার"))
      }
    }
  }
}
