/*
 * Fills a row with button content for calling a car, labelled with a call prefix plus
 * phoneText(car.phone), and shows the call icon.
 */
package com.garreto.blood.ambulance

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.garreto.blood.R
import com.garreto.blood.core.tr
import com.garreto.blood.core.ui.ButtonContent
import com.garreto.blood.work.phoneText

@Composable
fun RowScope.CallCarContent(car: AmbCar) {
    ButtonContent(false, "${tr("Call ", "ফোন: ")}${phoneText(car.phone)}", R.drawable.ic_call)
}
