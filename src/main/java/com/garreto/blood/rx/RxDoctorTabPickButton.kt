/*
 * Draws a full-width button that enters patient-picking mode, with the current error text placed
 * under it.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.garreto.blood.core.ui.ErrorText
import com.garreto.blood.doctor.Practice

internal class RxDoctorTabPickButton(
  private val picking: androidx.compose.runtime.MutableState<Boolean>,
  private val mode: Practice.RxMode,
  private val errorMsg: androidx.compose.runtime.MutableState<String?>
) {
  @Composable
  operator fun invoke(itemScope: LazyItemScope) {
    // The click sets picking to true. RxDoctorTabBackAction sets the same state back to false, so
    // these two classes toggle one flag.
    Button(
      { picking.value = true },
      Modifier.fillMaxWidth().height(48.dp),
      shape = RoundedCornerShape(12.dp)
    ) { RxDoctorTabButtonContent(mode).invoke(this) }
    // This reads errorMsg on each recomposition, so an error set elsewhere shows up directly under
    // the button.
    ErrorText(errorMsg.value)
  }
}
