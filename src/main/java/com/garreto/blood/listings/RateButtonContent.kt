package com.garreto.blood.listings

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.garreto.blood.core.ui.ButtonContent

/** Content of the rate button, worded for a first rating or for a change. */
@Composable
internal fun RateButtonContent(change: Boolean, busy: MutableState<Boolean>) {
  // Reading busy.value here makes the button recompose when a submit starts or ends.
  ButtonContent(busy.value, if (change) RatingWords.change() else RatingWords.rate())
}
