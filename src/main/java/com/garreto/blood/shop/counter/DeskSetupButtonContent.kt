package com.garreto.blood.shop.counter

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.R
import com.garreto.blood.core.ui.ButtonContent

/**
 * Takes the MutableState rather than a Boolean, so busy.value is read inside this button content.
 */
@Composable
internal fun RowScope.SetupBtnContent(busy: MutableState<Boolean>) {
    // Storefront icon with the "go" label; shows progress while busy.
    ButtonContent(busy.value, DeskSetupText.go(), R.drawable.ic_storefront)
}
