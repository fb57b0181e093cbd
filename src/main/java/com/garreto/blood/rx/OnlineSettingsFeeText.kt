package com.garreto.blood.rx

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** Free-delivery-note line, swapping in [feeErr] when it is set. */
@Composable
internal fun OnlineSettingsFeeText(h: PharmacyHome, feeErr: MutableState<String?>) {
    // A non-null error replaces the fee hint; null shows the hint.
    val s = feeErr.value
    Text(
        s ?: DeliveryText.feeHint(h.freeDeliveryOver),
    )
}
