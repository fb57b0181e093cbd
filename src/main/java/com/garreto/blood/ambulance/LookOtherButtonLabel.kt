package com.garreto.blood.ambulance

import androidx.compose.runtime.Composable

import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent

/**
 * Same label and icon as the button in LookOtherSection; change both together.
 */
@Composable
private fun LookOtherButtonLabel(lookingOther: Boolean) = ButtonContent(
    busy = lookingOther,
    label = tr("Look for another ambulance", "অন্য গাড়ি খুঁজুন"),
    icon = R.drawable.ic_refresh
)
