/*
 * Shows a back top bar titled "Choose patient". Its back action leaves picking mode by setting the
 * shared picking flag to false.
 */
package com.garreto.blood.rx

import androidx.compose.runtime.Composable

import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.BackTopBar

internal class RxDoctorTabBackAction(private val picking: androidx.compose.runtime.MutableState<Boolean>) {
  @Composable
  operator fun invoke() {
    val s = tr("Choose patient", "রোগী বাছুন")
    BackTopBar(s, { picking.value = false })
  }
}
