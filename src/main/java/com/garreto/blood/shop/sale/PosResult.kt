/*
 * Bundles a sale's outcome: nullable invoice and net, a stock-short flag, and a near-expiry flag
 * defaulting to false.
 */
package com.garreto.blood.shop.sale

import com.garreto.blood.invoice.Invoice

data class PosResult(
    val invoice: Invoice?,
    val net: Double?,
    val stockShort: Boolean,
    val nearExpiry: Boolean = false,
)
