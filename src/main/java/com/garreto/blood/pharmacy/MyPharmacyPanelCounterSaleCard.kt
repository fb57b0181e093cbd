package com.garreto.blood.pharmacy

import androidx.compose.runtime.Composable
import com.garreto.blood.shop.sale.CounterSaleCard

/**
 * Counter sale card.
 */
fun myPharmacyPanelCounterSaleCard(invPharmacy: Boolean): @Composable () -> Unit = {
    CounterSaleCard(invPharmacy = invPharmacy)
}
