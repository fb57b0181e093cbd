/*
 * Draws the pick button's content. The label comes from RxTplText.newOf for the current mode, and
 * the icon is always the edit-note drawable.
 */
package com.garreto.blood.rx

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

import com.garreto.blood.R
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.doctor.Practice

internal class RxDoctorTabButtonContent(private val mode: Practice.RxMode) {
  @Composable
  operator fun invoke(itemScope: RowScope) {
    ButtonContent(false, RxTplText.newOf(mode), R.drawable.ic_edit_note)
  }
}
