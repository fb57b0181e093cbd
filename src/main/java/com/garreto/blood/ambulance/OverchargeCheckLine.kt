/*
 * Draws a check line whose checked state mirrors over.value. Each toggle writes the new value back
 * to over, and taka formats the agreed fare inside the label.
 */
package com.garreto.blood.ambulance

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garreto.blood.ambulance.CheckLine
import com.garreto.blood.core.tr

@Composable
fun OverchargeCheckLine(fare: Int, over: MutableState<Boolean>) {
    CheckLine(over.value, tr("Charged more than the agreed fare (${taka(fare)})", "বলা ভাড়ার চেয়ে বেশি নিয়েছে (${taka(fare)})"), "amb_overcharged") { over.value = it }
}
