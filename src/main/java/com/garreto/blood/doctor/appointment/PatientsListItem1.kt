/*
 * Emits a supplied header composable as one lazy list item.
 */
package com.garreto.blood.doctor.appointment

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class PatientsListItem1(private val top: @Composable () -> Unit) {
  @Composable
  operator fun invoke(itemScope: LazyItemScope) {
    top()
  }
}
