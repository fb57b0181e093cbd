/*
 * Labels a shop's filter chip with just its name.
 */
package com.garreto.blood.shop.stock

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun StockTransferShopChip(shop: OtherShop) {
      Text(shop.name)
}
