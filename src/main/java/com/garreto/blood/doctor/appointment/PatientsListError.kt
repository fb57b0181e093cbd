/*
 * Shows the shared error message as one lazy list item.
 */
package com.garreto.blood.doctor.appointment

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.ui.ErrorText

internal class PatientsListError(private val errorMsgState: MutableState<String?>) {
  @Composable
  operator fun invoke(itemScope: LazyItemScope) {
    // Reading value here makes the item recompose whenever the message changes.
    ErrorText(errorMsgState.value)
  }
}
