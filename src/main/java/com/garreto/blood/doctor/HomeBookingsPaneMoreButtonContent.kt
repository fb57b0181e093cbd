package com.garreto.blood.doctor

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.core.ui.ButtonContent

/** The load-more button's label; busy while a page load is in flight. */
@Composable
internal fun HomeBookingsPaneMoreButtonContent(moreBusy: MutableState<Boolean>) {
    ButtonContent(moreBusy.value, HomeBookText.more())
}
