/*
 * Renders a button labelled by StaffText.cancel() that sets the askOff flag to false when clicked.
 */
package com.garreto.blood.shop.counter

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.garreto.blood.core.ui.TextButton

@Composable
fun AskOffButton(askOff: MutableState<Boolean>) {
    TextButton({ askOff.value = false }) { Text(StaffText.cancel()) }
}
