/*
 * Shows a payment method's display name from PayText in semibold text.
 */
package com.garreto.blood.pay

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

@Composable
fun PayMethodLabel(method: PayMethod) {
    Text(
        PayText.method(method.method),
        fontWeight = FontWeight.SemiBold,
    )
}
